package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料模型，对应json (516/517 /my, 也是517的请求体):
 * {"nickname":"0","sex":0,"phone":"0","address":"0","company":"0"}
 * sex: 0 = 女, any other value = 男 (as PatientData and RegisterData).
 */
public class PersonalData {

	private String nickname = null;
	private int sex = 0;
	private String phone = null;
	private String address = null;
	private String company = null;

	/** A null or partial object leaves the missing fields null (sex 0). */
	public PersonalData(JSONObject json_data) {
		nickname = JsonUtils.getStr(json_data, "nickname");
		sex = JsonUtils.getInt(json_data, "sex");
		phone = JsonUtils.getStr(json_data, "phone");
		address = JsonUtils.getStr(json_data, "address");
		company = JsonUtils.getStr(json_data, "company");
	}

	/** A copy, so edits can be sent before the shown record is replaced. */
	public PersonalData(PersonalData data) {
		nickname = data.nickname;
		sex = data.sex;
		phone = data.phone;
		address = data.address;
		company = data.company;
	}

	/** Writes the keys the constructor reads; a null field is left out. */
	public JSONObject toJson() {
		JSONObject json_data = new JSONObject();

		try {
			json_data.put("nickname", nickname);
			json_data.put("sex", sex);
			json_data.put("phone", phone);
			json_data.put("address", address);
			json_data.put("company", company);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json_data;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSexString() {
		return sex == 0 ? "女" : "男";
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}
}
