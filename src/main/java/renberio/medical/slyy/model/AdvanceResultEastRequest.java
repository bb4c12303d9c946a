/*
 * Request bean with the patient and department details for a booking: uk, sic, name, ID card,
 * contact, gender, address, region code, department code, changeflg and tn, all strings. It
 * extends BaseBean, so the same object also carries the operation type and the result code and
 * message.
 */
package renberio.medical.slyy.model;

/**
 * Unlike AdvanceResultRequest, it has no doctor id, schedule date or time fields, and it is not
 * Serializable.
 */
public class AdvanceResultEastRequest extends BaseBean {
	private String uk;// 用户UK
	private String sic;// 科室ID
	private String realname;// 姓名
	private String id_card;// 身份证
	private String txttele;// 联系方式
	private String gender;// 性别
	private String addr;// 住址
	private String region_code;// 区系
	private String department_code;// 科室
	private String changeflg;// 是否更换医生
	private String tn;
	
	public String getUk() {
		return uk;
	}
	public void setUk(String uk) {
		this.uk = uk;
	}
	public String getSic() {
		return sic;
	}
	public void setSic(String sic) {
		this.sic = sic;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getId_card() {
		return id_card;
	}
	public void setId_card(String id_card) {
		this.id_card = id_card;
	}
	public String getTxttele() {
		return txttele;
	}
	public void setTxttele(String txttele) {
		this.txttele = txttele;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getRegion_code() {
		return region_code;
	}
	public void setRegion_code(String region_code) {
		this.region_code = region_code;
	}
	public String getChangeflg() {
		return changeflg;
	}
	public void setChangeflg(String changeflg) {
		this.changeflg = changeflg;
	}
	public String getDepartment_code() {
		return department_code;
	}
	public void setDepartment_code(String department_code) {
		this.department_code = department_code;
	}
	public String getTn() {
		return tn;
	}
	public void setTn(String tn) {
		this.tn = tn;
	}
}
