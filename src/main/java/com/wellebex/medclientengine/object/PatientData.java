/*
 * Maps a patient JSON object to fields and back with toJson under the same keys, keeping sex as
 * the raw integer.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病患模型，对应Json:
 * {"id":"0","name":"0","card":"0","phone":"0","sex":0}
 * 
 */
public class PatientData implements Serializable {

	private static final long serialVersionUID = -2563592208727199154L;

	private String ID;
	private String name;
	private String card;
	private String phone;
	/**
	 * Stored as the raw code; only getSex turns it into text.
	 */
	private int sex;

	public PatientData(JSONObject json_data) {
		ID = JsonUtils.getStr(json_data, "id");
		name = JsonUtils.getStr(json_data, "name");
		card = JsonUtils.getStr(json_data, "card");
		phone = JsonUtils.getStr(json_data, "phone");
		sex = JsonUtils.getInt(json_data, "sex");
	}

	public JSONObject toJson() {
		JSONObject json_data = new JSONObject();

		try {
			json_data.put("id", ID);
			json_data.put("name", name);
			json_data.put("card", card);
			json_data.put("phone", phone);
			json_data.put("sex", sex);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json_data;
	}

	public String getID() {
		return ID;
	}

	public String getName() {
		return name;
	}

	public String getCard() {
		return card;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Only 0 maps to "女", and any other code, such as 1 or 2, gives "男". toJson still writes the
	 * raw number.
	 */
	public String getSex() {
		return sex == 0 ? "女" : "男";
	}
}
