/*
 * Fills the hospital introduction screen's text views from the hospital object in the launch data,
 * one view per key.
 */
package com.wellebex.hospitalcloudclientlib.activity.hospital;

import android.os.Bundle;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院介绍：显示 769 应答所描述的医院
 */
public class HospitalIntroActivity extends BaseActivity {

	public void renderContentView(Bundle savedInstanceState, JSONObject extendedParameters) {

		addMainView(R.layout.activity_hospital_intro);

		// Missing or unparsable data falls back to an empty object, so every lookup below runs
		// against it and the screen still opens.
		JSONObject hospital;
		try {
			hospital = new JSONObject(JsonUtils.getStr(extendedParameters, "data"));
		} catch (JSONException e) {
			hospital = new JSONObject();
		} catch (NullPointerException e) {
			hospital = new JSONObject();
		}

		show(R.id.hospital_intro_name, JsonUtils.getStr(hospital, "name"));
		show(R.id.hospital_intro_level, JsonUtils.getStr(hospital, "level"));
		show(R.id.hospital_intro_address, JsonUtils.getStr(hospital, "address"));
		show(R.id.hospital_intro_tel, JsonUtils.getStr(hospital, "tel"));
		show(R.id.hospital_intro_hours, JsonUtils.getStr(hospital, "hours"));
		show(R.id.hospital_intro_traffic, JsonUtils.getStr(hospital, "traffic"));
		show(R.id.hospital_intro_description, JsonUtils.getStr(hospital, "description"));
	}

	/**
	 * Maps a null value to empty text, so a key missing from the hospital object shows as an empty
	 * field.
	 */
	private void show(int id, String text) {
		((TextView) findViewById(id)).setText(text == null ? "" : text);
	}
}
