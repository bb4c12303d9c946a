/*
 * Serializable request bean for submitting a booking. It names the doctor, department id, visit
 * date, time slot and visit time, followed by the patient's identity and contact details and a
 * free-text note. Every value is a string stored unchanged, so any formatting of dates or times is
 * left to whoever fills the bean. Extending BaseBean lets the same object carry the operation type
 * and the result code and message.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class AdvanceResultRequest extends BaseBean implements Serializable{

	/**
	 * A fixed serial version keeps serialized instances readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String uk;// 用户UK
	private String did;// 医生ID
	private String ctrl_id;// 科室ID
	private String schdate;// 出诊日期
	private String schtime;// 时段
	private String ordertime;// 出诊时间
	
	private String realname;// 姓名
	private String id_card;// 身份证
	private String txttele;// 联系方式
	private String gender;// 性别
	private String addr;// 住址
	private String region_code;// 区系
	private String txtmem;// 备注信息
	
	public String getUk() {
		return uk;
	}
	public void setUk(String uk) {
		this.uk = uk;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getCtrl_id() {
		return ctrl_id;
	}
	public void setCtrl_id(String ctrl_id) {
		this.ctrl_id = ctrl_id;
	}
	public String getSchdate() {
		return schdate;
	}
	public void setSchdate(String schdate) {
		this.schdate = schdate;
	}
	public String getSchtime() {
		return schtime;
	}
	public void setSchtime(String schtime) {
		this.schtime = schtime;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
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
	public String getTxtmem() {
		return txtmem;
	}
	public void setTxtmem(String txtmem) {
		this.txtmem = txtmem;
	}
	
}
