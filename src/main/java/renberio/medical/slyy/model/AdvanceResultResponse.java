/*
 * Serializable response bean for a booking result. It holds an ErrorData object under PHPReturn
 * plus the doctor name, department name, RTime, ID card, patient name and phone number as strings.
 * Because it extends BaseBean, it carries both BaseBean's result code and message and the separate
 * PHPReturn object.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class AdvanceResultResponse extends BaseBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private ErrorData PHPReturn;
	private String DoctorName;
	private String DeptName;
	private String RTime;
	private String IDCard;
	private String PatiName;
	private String TelNum;
	
	public ErrorData getPHPReturn() {
		return PHPReturn;
	}
	public void setPHPReturn(ErrorData pHPReturn) {
		PHPReturn = pHPReturn;
	}
	public String getDoctorName() {
		return DoctorName;
	}
	public void setDoctorName(String doctorName) {
		DoctorName = doctorName;
	}
	public String getDeptName() {
		return DeptName;
	}
	public void setDeptName(String deptName) {
		DeptName = deptName;
	}
	public String getRTime() {
		return RTime;
	}
	public void setRTime(String rTime) {
		RTime = rTime;
	}
	public String getIDCard() {
		return IDCard;
	}
	public void setIDCard(String iDCard) {
		IDCard = iDCard;
	}
	public String getPatiName() {
		return PatiName;
	}
	public void setPatiName(String patiName) {
		PatiName = patiName;
	}
	public String getTelNum() {
		return TelNum;
	}
	public void setTelNum(String telNum) {
		TelNum = telNum;
	}
}
