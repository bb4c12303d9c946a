/*
 * Extends MedicalVerifyRequest with CheckCode and ExamTypeCode; these two start as null, while the
 * inherited fields start as the empty string.
 */
package renberio.medical.slyy.model;

public class LisMedicalDetailRequest extends MedicalVerifyRequest{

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

	private String CheckCode;
     private String ExamTypeCode;

}
