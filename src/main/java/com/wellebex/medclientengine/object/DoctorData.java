/*
 * Maps a doctor JSON object, with an optional nested department and image, onto read-only fields
 * and back again. The constructor flattens the department id and name into depId and depName, and
 * the image into its URL. toJson rebuilds the nested objects. parseDoctorListData turns an "items"
 * array into a list, one object per element, in order.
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
 * 医生模型，对应json:
 * {"id":"0","name":"0","department":{"id":"0","name":"0"},"title":"0"
 * ,"description"
 * :"0","image":{"url":"0"}}，字段department是可选的
 * 
 */
public class DoctorData implements Serializable {

	private static final long serialVersionUID = -7429153587394612364L;

	private String ID = null;
	private String name = null;
	private String depId = null;
	private String depName = null;
	private String title = null;
	private String detail = null;
	private String image = null;

	public DoctorData(JSONObject json_data) {
		ID = JsonUtils.getStr(json_data, "id");
		name = JsonUtils.getStr(json_data, "name");

		// Without a "department" object, depId and depName both stay null.
		JSONObject json_department = JsonUtils.getJson(json_data, "department");
		if (json_department != null) {
			depId = JsonUtils.getStr(json_department, "id");
			depName = JsonUtils.getStr(json_department, "name");
		}

		title = JsonUtils.getStr(json_data, "title");
		detail = JsonUtils.getStr(json_data, "description");

		JSONObject json_image = JsonUtils.getJson(json_data, "image");
		if (json_image != null) {
			image = JsonUtils.getStr(json_image, "url");
		}
	}

	/**
	 * The department and image objects are always written, even when all their fields are null.
	 * org.json's put drops null values, so a doctor parsed without a department comes back as
	 * "department":{} instead of leaving the key out.
	 */
	public JSONObject toJson() {
		JSONObject json_data = new JSONObject();

		try {
			json_data.put("id", ID);
			json_data.put("name", name);

			JSONObject json_department = new JSONObject();
			json_department.put("id", depId);
			json_department.put("name", depName);
			json_data.put("department", json_department);

			json_data.put("title", title);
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

	public String getDepId() {
		return depId;
	}

	public String getDepName() {
		return depName;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public String getImage() {
		return image;
	}

	public static List<DoctorData> parseDoctorListData(JSONObject json_data) {
		List<DoctorData> listDoctor = new ArrayList<DoctorData>();

		// An absent "items" array gives an empty list. Elements are cast to JSONObject, so each
		// must be an object.
		JSONArray json_array = JsonUtils.getJsonArray(json_data, "items");
		if (json_array != null) {
			for (int index = 0; index < json_array.length(); ++index) {
				JSONObject json_object = (JSONObject) json_array.opt(index);
				DoctorData doctor_data = new DoctorData(json_object);

				listDoctor.add(doctor_data);
			}
		}

		return listDoctor;
	}
}
