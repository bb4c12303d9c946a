/*
 * Serializable mutable record of one person entry with nine string fields and two int fields, each
 * exposed through a get/set pair. Strings start as "" and the ints UserId and UDefaultFlag start
 * at -9999, so an int that was never set reads as -9999 rather than 0.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class UserRatten extends BaseBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across recompiles while the
	 * fields stay compatible; change it only when breaking that form.
	 */
	private static final long serialVersionUID = 2192381938229941763L;
	/**
	 * Primitive int cannot hold null; code that treats -9999 as unset must test for that value
	 * explicitly.
	 */
	private int UserId = -9999;
	private String UParentId = "";
	private String URealNm = "";
	private String USex = "";
	private String UIdCard = "";
	private String UAddress = "";
	private String UPostCode = "";
	private String UMobile = "";
	private String UBlackList = "";
	private String UAreaCode = "";
	private int UDefaultFlag = -9999;

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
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

	public String getUAreaCode() {
		return UAreaCode;
	}

	public void setUAreaCode(String uAreaCode) {
		UAreaCode = uAreaCode;
	}

	public int getUDefaultFlag() {
		return UDefaultFlag;
	}

	public void setUDefaultFlag(int uDefaultFlag) {
		UDefaultFlag = uDefaultFlag;
	}

}
