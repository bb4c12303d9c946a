/*
 * Pairs a check code with an exam type code and its name, three strings that are stored and
 * returned unchanged.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class ExamTypeRItem extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String CheckCode; //检查代码
    /**
     * The request class LisMedicalDetailRequest has a field of the same name and type, so a value
     * read here can be set there directly.
     */
    private String ExamTypeCode; // 检查项目
    private String ExamTypeName; // 检查名称
    public String getCheckCode() {
		return CheckCode;
	}
	public void setCheckCode(String checkCode) {
		CheckCode = checkCode;
	}
	public String getExamTypeCode() {
		return ExamTypeCode;
	}
	public void setExamTypeCode(String examTypeCode) {
		ExamTypeCode = examTypeCode;
	}
	public String getExamTypeName() {
		return ExamTypeName;
	}
	public void setExamTypeName(String examTypeName) {
		ExamTypeName = examTypeName;
	}

}
