/*
 * Maps one schedule slot (date, weekday, shift, cost, remaining count and status) from JSON, and
 * back with toJson under the same keys.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排班数据，对应Json:
 * {"id":"0","date":"20130630","day":"周日","shift":0,"cost":0,"remain":0,
 * "status":0}
 * 
 */
public class ScheduleData implements Serializable {

	private static final long serialVersionUID = -9021197825911646206L;

	private String ID = null;
	private String date = null;
	private String day = null;
	private int shift = 0;
	private float cost = 0;
	private int remain = 0;
	private int status = 0;

	/**
	 * Every key is read from the top level with no nesting, unlike RegisterData, where date, day
	 * and shift sit inside "expect".
	 */
	public ScheduleData(JSONObject json_data) {
		ID = JsonUtils.getStr(json_data, "id");
		date = JsonUtils.getStr(json_data, "date");

		day = JsonUtils.getStr(json_data, "day");
		shift = JsonUtils.getInt(json_data, "shift");
		cost = JsonUtils.getFloat(json_data, "cost");
		remain = JsonUtils.getInt(json_data, "remain");
		status = JsonUtils.getInt(json_data, "status");
	}

	public JSONObject toJson() {
		JSONObject json_data = new JSONObject();

		try {
			json_data.put("id", ID);
			json_data.put("date", date);
			json_data.put("day", day);
			json_data.put("shift", shift);
			json_data.put("cost", cost);
			json_data.put("remain", remain);
			json_data.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json_data;
	}

	public String getID() {
		return ID;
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

	public float getCost() {
		return cost;
	}

	public int getRemain() {
		return remain;
	}

	/**
	 * Returns the value read from "status", though the getter's name differs from the JSON key.
	 */
	public int getState() {
		return status;
	}
}
