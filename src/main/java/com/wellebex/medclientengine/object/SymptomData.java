package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 症状模型，对应json: {"id":"0"}. Only the id is read (sent as the page parameter of 1536).
 */
public class SymptomData {

	public String ID = null;

	public SymptomData(JSONObject json_data) {
		ID = JsonUtils.getStr(json_data, "id");
	}
}
