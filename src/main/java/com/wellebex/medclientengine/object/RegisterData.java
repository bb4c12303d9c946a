/*
 * Maps a registration record from JSON, flattening the optional expect, patient, doctor and
 * department objects into one set of fields. toJson nests them again under the same keys. A
 * missing nested object leaves its String fields null and its int fields at 0. The getters expose
 * the flat fields, and getSex turns the patient's code into text.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂号模型，对应Json:
 * {"id":"0","password":"0","status":1,"expect":{"date":"20130630"
 * ,"day":"周日","shift":0},
 * "patient":{"name":"0","phone":"0","card":"0","sex":0},
 * "doctor":{"id":"0","name":"0"},"department":{"id":"0","name":"0"}};
 * expect,patient,doctor,department为可选字段
 * 
 */
public class RegisterData implements Serializable {

	private static final long serialVersionUID = 286483215292451498L;

	private String ID;
	private String password;
	private int status = 0;
	/**
	 * date, day and shift come from "expect". The sample JSON shows date as "20130630" and day as
	 * "周日".
	 */
	private String date;
	private String day;
	private int shift = 0;
	private String name;
	private String phone;
	private String card;
	private int sex;
	private String drID;
	private String drName;
	private String depID;
	private String depName;

	public RegisterData(JSONObject json_data) {
		ID = JsonUtils.getStr(json_data, "id");
		password = JsonUtils.getStr(json_data, "password");
		status = JsonUtils.getInt(json_data, "status");

		JSONObject json_expect = JsonUtils.getJson(json_data, "expect");
		if (json_expect != null) {
			date = JsonUtils.getStr(json_expect, "date");
			day = JsonUtils.getStr(json_expect, "day");
			shift = JsonUtils.getInt(json_expect, "shift");
		}

		JSONObject json_patient = JsonUtils.getJson(json_data, "patient");
		if (json_patient != null) {
			name = JsonUtils.getStr(json_patient, "name");
			phone = JsonUtils.getStr(json_patient, "phone");
			card = JsonUtils.getStr(json_patient, "card");
			sex = JsonUtils.getInt(json_patient, "sex");
		}

		JSONObject json_dr = JsonUtils.getJson(json_data, "doctor");
		if (json_dr != null) {
			drID = JsonUtils.getStr(json_dr, "id");
			drName = JsonUtils.getStr(json_dr, "name");
		}

		JSONObject json_dep = JsonUtils.getJson(json_data, "department");
		if (json_dep != null) {
			depID = JsonUtils.getStr(json_dep, "id");
			depName = JsonUtils.getStr(json_dep, "name");
		}
	}

	/**
	 * All four nested objects are written even when the source lacked them. org.json's put drops
	 * null values, so a record parsed without "doctor" gives "doctor":{}, while "expect" still
	 * carries "shift":0 and "patient" carries "sex":0. The password is included as it was read.
	 */
	public JSONObject toJson() {
		JSONObject json_data = new JSONObject();

		try {
			json_data.put("id", ID);
			json_data.put("password", password);
			json_data.put("status", status);

			JSONObject json_expect = new JSONObject();
			json_expect.put("date", date);
			json_expect.put("day", day);
			json_expect.put("shift", shift);
			json_data.put("expect", json_expect);

			JSONObject json_patient = new JSONObject();
			json_patient.put("name", name);
			json_patient.put("phone", phone);
			json_patient.put("card", card);
			json_patient.put("sex", sex);
			json_data.put("patient", json_patient);

			JSONObject json_dr = new JSONObject();
			json_dr.put("id", drID);
			json_dr.put("name", drName);
			json_data.put("doctor", json_dr);

			JSONObject json_dep = new JSONObject();
			json_dep.put("id", depID);
			json_dep.put("name", depName);
			json_data.put("department", json_dep);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json_data;
	}

	public String getID() {
		return ID;
	}

	public String getPassword() {
		return password;
	}

	public String getDate() {
		return date;
	}

	public String getDay() {
		return day;
	}

	public int getShift() {
		return shift;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getCard() {
		return card;
	}

	/**
	 * Only 0 gives "女", so with no "patient" object, sex stays 0 and this still returns "女".
	 */
	public String getSex() {
		return sex == 0 ? "女" : "男";
	}

	public String getDrID() {
		return drID;
	}

	public String getDrName() {
		return drName;
	}

	public String getDepID() {
		return depID;
	}

	public String getDepName() {
		return depName;
	}

	public int getStatus() {
		return status;
	}

}
