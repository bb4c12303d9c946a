/*
 * Plain holder for a patient's details: user id, parent id, real name, sex, ID card number,
 * address, postcode, mobile and a blacklist value, all kept as strings. Unlike the request beans
 * it does not extend BaseBean and is not Serializable, so it carries no operation type or result
 * code.
 */
package renberio.medical.slyy.model;

public class AdvancePatient {
	private String UserId;
	private String UParentId;
	private String URealNm;
	private String USex;
	private String UIdCard;
	private String UAddress;
	private String UPostCode;
	private String UMobile;
	/**
	 * UBlackList is a string, not a boolean, so callers have to compare its text value.
	 */
	private String UBlackList;
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getUParentId() {
		return UParentId;
	}
	public void setUParentId(String uParentId) {
		UParentId = uParentId;
	}
	public String getURealNm() {
		return URealNm;
	}
	public void setURealNm(String uRealNm) {
		URealNm = uRealNm;
	}
	public String getUSex() {
		return USex;
	}
	public void setUSex(String uSex) {
		USex = uSex;
	}
	public String getUIdCard() {
		return UIdCard;
	}
	public void setUIdCard(String uIdCard) {
		UIdCard = uIdCard;
	}
	public String getUAddress() {
		return UAddress;
	}
	public void setUAddress(String uAddress) {
		UAddress = uAddress;
	}
	public String getUPostCode() {
		return UPostCode;
	}
	public void setUPostCode(String uPostCode) {
		UPostCode = uPostCode;
	}
	public String getUMobile() {
		return UMobile;
	}
	public void setUMobile(String uMobile) {
		UMobile = uMobile;
	}
	public String getUBlackList() {
		return UBlackList;
	}
	public void setUBlackList(String uBlackList) {
		UBlackList = uBlackList;
	}
}
