/*
 * Parses a department from JSON into read-only fields and turns its optional "time" object into
 * one display string during construction. parseDepartmentListData builds one object per element of
 * an "items" array. toJson writes the plain fields and the image back under their JSON keys, but
 * not the schedule text.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科室模型，对应Json
 * {"id":"0","name":"0","address":"0","description":"0","image":{"url":"0"},"time":{"am":["09:30","11:30"],"pm":["14:00","17:00"]}}
 * ，最后一个字段time是可选
 * 
 */
public class DepartmentData implements Serializable {

	private static final long serialVersionUID = -7484284654543249387L;

	private String ID = null;
	private String name = null;
	private String address = null;
	private String detail = null;
	private String image = null;
	/**
	 * Holds display text built in the constructor, not the raw JSON times.
	 */
	private String time = null;

	public DepartmentData(JSONObject json_data) {
		ID = JsonUtils.getStr(json_data, "id");
		name = JsonUtils.getStr(json_data, "name");
		address = JsonUtils.getStr(json_data, "address");
		detail = JsonUtils.getStr(json_data, "description");

		JSONObject json_image = JsonUtils.getJson(json_data, "image");
		if (json_image != null) {
			image = JsonUtils.getStr(json_image, "url");
		}

		// The label always comes first. With a "time" object, each half-day needs at least two
		// entries, giving for example "[门诊时间]\r\n上午 09:30-11:30\r\n下午 14:00-17:00". A half-day
		// with fewer entries is left out, so if both are short the string is only the label.
		// Without "time", the default text is appended directly, with no line break.
		time = "[门诊时间]";
		JSONObject json_time = JsonUtils.getJson(json_data, "time");
		if (json_time != null) {
			JSONArray json_time_am = JsonUtils.getJsonArray(json_time, "am");
			if (json_time_am != null && json_time_am.length() > 1) {
				time += "\r\n" + "上午 ";
				time += (String) json_time_am.opt(0);
				time += "-";
				time += (String) json_time_am.opt(1);
			}

			JSONArray json_time_pm = JsonUtils.getJsonArray(json_time, "pm");
			if (json_time_pm != null && json_time_pm.length() > 1) {
				time += "\r\n" + "下午 ";
				time += (String) json_time_pm.opt(0);
				time += "-";
				time += (String) json_time_pm.opt(1);
			}
		} else {
			time += "周一至周日";
		}
	}
	
	public String getScheduleTime() {
		return time;
	}

	public JSONObject toJson() {
		JSONObject json_data = new JSONObject();

		try {
			json_data.put("id", ID);
			json_data.put("name", name);
			json_data.put("address", address);
			json_data.put("description", detail);

			JSONObject json_image = new JSONObject();
			json_image.put("url", image);
			json_data.put("image", json_image);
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

	public String getAddress() {
		return address;
	}

	public String getDetail() {
		return detail;
	}

	public String getImage() {
		return image;
	}

	/**
	 * A missing "items" array gives an empty list rather than null. Each element is cast to
	 * JSONObject, so each must be an object, and the array order is kept.
	 */
	public static List<DepartmentData> parseDepartmentListData(
			JSONObject json_data) {
		List<DepartmentData> listDepartment = new ArrayList<DepartmentData>();

		JSONArray json_array = JsonUtils.getJsonArray(json_data, "items");
		if (json_array != null) {
			for (int index = 0; index < json_array.length(); ++index) {
				JSONObject json_object = (JSONObject) json_array.opt(index);
				DepartmentData department_data = new DepartmentData(json_object);

				listDepartment.add(department_data);
			}
		}

		return listDepartment;
	}
}
