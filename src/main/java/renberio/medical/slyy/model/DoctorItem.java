/*
 * Serializable description of one doctor: PID, doctor code, name, gender, department id and name,
 * title, specialty, introduction, avatar address and group name, all strings defaulting to empty.
 * It extends BaseBean, so each item also carries an operation type and result fields. Because
 * every field starts as an empty string, a field that is never set reads back as empty rather than
 * null.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class DoctorItem extends BaseBean implements Serializable {
	/**
	 * A fixed serial version keeps previously serialized items readable only while the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 9107502707970645415L;
	private String PID = "";
	private String Doctor_ID = "";// 医生编码
	private String Subject = "";// 医生姓名
	private String Gender = "";
	private String Dept_id = "";// 科室id
	private String Profession = "";// 职称
	private String Skill = "";// 擅长
	private String Introduce = "";// 简介
	private String Thumb = "";// 头像地址
	private String Dept_Name = "";// 科室名称
	private String PSubject = "";// 医生分组名称

	public String getDoctor_ID() {
		return Doctor_ID;
	}

	public void setDoctor_ID(String doctor_ID) {
		Doctor_ID = doctor_ID;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getDept_id() {
		return Dept_id;
	}

	public void setDept_id(String dept_id) {
		Dept_id = dept_id;
	}

	public String getProfession() {
		return Profession;
	}

	public void setProfession(String profession) {
		Profession = profession;
	}

	public String getSkill() {
		return Skill;
	}

	public void setSkill(String skill) {
		Skill = skill;
	}

	public String getIntroduce() {
		return Introduce;
	}

	public void setIntroduce(String introduce) {
		Introduce = introduce;
	}

	public String getThumb() {
		return Thumb;
	}

	public void setThumb(String thumb) {
		Thumb = thumb;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String pID) {
		PID = pID;
	}

	public String getDept_Name() {
		return Dept_Name;
	}

	public void setDept_Name(String dept_Name) {
		Dept_Name = dept_Name;
	}

	public String getPSubject() {
		return PSubject;
	}

	public void setPSubject(String pSubject) {
		PSubject = pSubject;
	}

}
