/*
 * Base of LisMedicalCodeRequest, LisMedicalDetailRequest and LisMedicalTypeRequest, holding
 * MembCode, AppExamPW and UserId, each starting as the empty string so getters return "" rather
 * than null until set.
 */
package renberio.medical.slyy.model;

public class MedicalVerifyRequest extends BaseBean{
	
	private String MembCode="";
	private String AppExamPW = "";
	private String UserId="";
	public String getMembCode() {
		return MembCode;
	}
	public void setMembCode(String membCode) {
		MembCode = membCode;
	}
	public String getAppExamPW() {
		return AppExamPW;
	}
	public void setAppExamPW(String appExamPW) {
		AppExamPW = appExamPW;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	
}
