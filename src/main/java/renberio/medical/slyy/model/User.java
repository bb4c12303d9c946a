/*
 * Mutable record for one account, holding login, contact, membership and linked patient data as
 * properties reached through get/set pairs. Every string starts as "", and the one boolean,
 * isBind, starts false, so a new object returns null from no getter unless a setter was given
 * null. Nothing here validates, trims or links fields, so callers must keep related values
 * consistent themselves.
 */
package renberio.medical.slyy.model;

public class User extends BaseBean {
	/**
	 * UserId is a String here, while UserRatten keeps its UserId as an int defaulting to -9999, so
	 * values must be converted when moving between the two types.
	 */
	private String UserId = "";
	private String URealNm = "";
	private String UPass = "";
	private String UIdCard = "";
	private String UAdress = "";
	private String USex = "";
	private String UBirthday = "";
	private String UTel = "";
	private String UEamil = "";
	private String Uqq = "";
	private String Umsn = "";
	private String RegisterTime = "";
	private String LoginTime = "";
	private String UpdateTime = "";
	private String OnLineF = "";
	private String oldPass = "";// 更新密码时的原始密码
	/**
	 * Primitive boolean, so it cannot be unset: it reads false both before any setter call and
	 * after setBind(false).
	 */
	private boolean isBind;
	private String imei = "";
	
	/**
	 * PatiID, OutPatiID and EastOutPatiID are separate strings with independent setters; setting
	 * one never changes the others.
	 */
	private String PatiID = "";
	private String OutPatiID = "";
	private String hash = "";
	
	private String MembCode = "";
	private String MembPass = "";
	private String AppExamPW = "";

	private String PatiName = "";
	private String PatiSex = "";
	private String PatiAge = "";
	private String PatiCom = "";
	
	private String Seq = "";
	
	private String CheckCode = "";
	
	/**注册号*/
	private String EastRegNo="";
	/**就诊编码  编码，门诊号、病历号等*/
	private String EastOutPatiID="";
	/**基卫委人员统一标识码*/
	private String UHSID="";

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getURealNm() {
		return URealNm;
	}

	public void setURealNm(String uRealNm) {
		URealNm = uRealNm;
	}

	public String getUPass() {
		return UPass;
	}

	public void setUPass(String uPass) {
		UPass = uPass;
	}

	public String getUIdCard() {
		return UIdCard;
	}

	public void setUIdCard(String uIdCard) {
		UIdCard = uIdCard;
	}

	public String getUAdress() {
		return UAdress;
	}

	public void setUAdress(String uAdress) {
		UAdress = uAdress;
	}

	public String getUSex() {
		return USex;
	}

	public void setUSex(String uSex) {
		USex = uSex;
	}

	public String getUBirthday() {
		return UBirthday;
	}

	public void setUBirthday(String uBirthday) {
		UBirthday = uBirthday;
	}

	public String getUTel() {
		return UTel;
	}

	public void setUTel(String uTel) {
		UTel = uTel;
	}

	public String getUEamil() {
		return UEamil;
	}

	public void setUEamil(String uEamil) {
		UEamil = uEamil;
	}

	public String getUqq() {
		return Uqq;
	}

	public void setUqq(String uqq) {
		Uqq = uqq;
	}

	public String getUmsn() {
		return Umsn;
	}

	public void setUmsn(String umsn) {
		Umsn = umsn;
	}

	public String getRegisterTime() {
		return RegisterTime;
	}

	public void setRegisterTime(String registerTime) {
		RegisterTime = registerTime;
	}

	public String getLoginTime() {
		return LoginTime;
	}

	public void setLoginTime(String loginTime) {
		LoginTime = loginTime;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public String getOnLineF() {
		return OnLineF;
	}

	public void setOnLineF(String onLineF) {
		OnLineF = onLineF;
	}

	public String getOldPass() {
		return oldPass;
	}

	public void setOldPass(String oldPass) {
		this.oldPass = oldPass;
	}

	/**
	 * Named isBind rather than getIsBind, so under JavaBeans naming the property is "bind",
	 * matching setBind.
	 */
	public boolean isBind() {
		return isBind;
	}

	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getPatiID() {
		return PatiID;
	}

	public void setPatiID(String patiID) {
		PatiID = patiID;
	}

	public String getOutPatiID() {
		return OutPatiID;
	}

	public void setOutPatiID(String outPatiID) {
		OutPatiID = outPatiID;
	}

	public String getMembCode() {
		return MembCode;
	}

	public void setMembCode(String membCode) {
		MembCode = membCode;
	}

	public String getMembPass() {
		return MembPass;
	}

	public void setMembPass(String membPass) {
		MembPass = membPass;
	}

	public String getAppExamPW() {
		return AppExamPW;
	}

	public void setAppExamPW(String appExamPW) {
		AppExamPW = appExamPW;
	}

	public String getPatiName() {
		return PatiName;
	}

	public void setPatiName(String patiName) {
		PatiName = patiName;
	}

	public String getPatiSex() {
		return PatiSex;
	}

	public void setPatiSex(String patiSex) {
		PatiSex = patiSex;
	}

	public String getPatiAge() {
		return PatiAge;
	}

	public void setPatiAge(String patiAge) {
		PatiAge = patiAge;
	}

	public String getPatiCom() {
		return PatiCom;
	}

	public void setPatiCom(String patiCom) {
		PatiCom = patiCom;
	}

	public String getSeq() {
		return Seq;
	}

	public void setSeq(String seq) {
		Seq = seq;
	}

	public String getCheckCode() {
		return CheckCode;
	}

	public void setCheckCode(String checkCode) {
		CheckCode = checkCode;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * Reads EastRegNo although the accessor is named getRegNo, so the bean property exposed for
	 * this field is "regNo"; code looking for "eastRegNo" finds no accessor.
	 */
	public String getRegNo(){
		return EastRegNo;
	}

	/**
	 * Writes the same EastRegNo field that getRegNo reads.
	 */
	public void setRegNo(String regNo){
		this.EastRegNo=regNo;
	}

	public String getEastOutPatiID(){
		return EastOutPatiID;
	}

	public void setEastOutPatiID(String eastOutPatiID){
		this.EastOutPatiID=eastOutPatiID;
	}

	public String getUHSID(){
		return UHSID;
	}

	/**
	 * The parameter shares the field's name, so the this. prefix is what makes the assignment
	 * reach the field rather than the parameter itself.
	 */
	public void setUHSID(String UHSID){
		this.UHSID=UHSID;
	}
}
