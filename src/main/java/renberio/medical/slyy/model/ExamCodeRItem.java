/*
 * Holds one record of three strings, a check code, a member code and a check date, each stored and
 * returned exactly as set with no parsing or validation.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class ExamCodeRItem extends BaseBean implements Serializable {
    
    
	private static final long serialVersionUID = 1L;
	private String CheckCode; //检查代码
    public String getCheckCode() {
		return CheckCode;
	}
	public void setCheckCode(String checkCode) {
		CheckCode = checkCode;
	}
	public String getMembCode() {
		return MembCode;
	}
	public void setMembCode(String membCode) {
		MembCode = membCode;
	}
	public String getCheckDate() {
		return CheckDate;
	}
	public void setCheckDate(String checkDate) {
		CheckDate = checkDate;
	}
	private String MembCode; //账号
    /**
     * All three fields are null until set, and the date stays text, so any format passes through
     * unchanged.
     */
    private String CheckDate; // 检查时间

}
