/*
 * Carries one report entry as six strings: check code, sequence, result, advice, doctor and date,
 * each set and read back as given with nothing checked or converted.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class ExamRepRItem extends BaseBean implements Serializable {
    
    
	private static final long serialVersionUID = 1L;
	private String CheckCode; //检查代码
    public String getCheckCode() {
		return CheckCode;
	}
	public void setCheckCode(String checkCode) {
		CheckCode = checkCode;
	}
	public String getSeq() {
		return Seq;
	}
	public void setSeq(String seq) {
		Seq = seq;
	}
	public String getHResult() {
		return HResult;
	}
	public void setHResult(String hResult) {
		HResult = hResult;
	}
	public String getHAdvice() {
		return HAdvice;
	}
	public void setHAdvice(String hAdvice) {
		HAdvice = hAdvice;
	}
	public String getCheckDoc() {
		return CheckDoc;
	}
	public void setCheckDoc(String checkDoc) {
		CheckDoc = checkDoc;
	}
	public String getCheckDate() {
		return CheckDate;
	}
	public void setCheckDate(String checkDate) {
		CheckDate = checkDate;
	}
	/**
	 * Seq is a String, so sorting by it compares text, and "10" sorts before "9" unless the value
	 * is parsed first.
	 */
	private String Seq; // 序号
    private String HResult; // 结果
    private String HAdvice; // 建议
    private String CheckDoc; //检查医生
    /**
     * Every field in this class is null until its setter runs, since none is given a default.
     */
    private String CheckDate;// 检查时间

}
