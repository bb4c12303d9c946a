/*
 * Parses one consultation-room entry from a JSON object into strings, taking the room id from
 * "room_id", or from "id" when that is missing. parseConsultationListData walks the "items" array
 * of a reply and builds one object per entry, leaving out entries that are not JSON objects.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 咨询室列表项，对应 2561 回复 "items" 中的一项:
 * {"room_id":"..","patient_id":"..","patient_name":"..","patient_avatar_url":"..",
 * "content":"..","created_time":".."}
 */
public class ConsultationListData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mRoomID;
	private String mPatientID;
	private String mPatientName;
	private String mPatientAvatarUrl;
	private String mContent;
	private String mCreatedTime;

	public ConsultationListData(JSONObject json) {
		mRoomID = JsonUtils.getStr(json, "room_id");
		// Fallback example: {"id":"7"} with no "room_id" gives room id "7".
		if (mRoomID == null) {
			mRoomID = JsonUtils.getStr(json, "id");
		}
		mPatientID = JsonUtils.getStr(json, "patient_id");
		mPatientName = JsonUtils.getStr(json, "patient_name");
		mPatientAvatarUrl = JsonUtils.getStr(json, "patient_avatar_url");
		mContent = JsonUtils.getStr(json, "content");
		mCreatedTime = JsonUtils.getStr(json, "created_time");
	}

	public String getRoomID() {
		return mRoomID;
	}

	public String getPatientID() {
		return mPatientID;
	}

	public String getPatientName() {
		return mPatientName;
	}

	public String getPatientAvatarUrl() {
		return mPatientAvatarUrl;
	}

	public String getContent() {
		return mContent;
	}

	public String getCreatedTime() {
		return mCreatedTime;
	}

	/** The rooms under "items" of a 2561 reply; empty when there are none. */
	public static List<ConsultationListData> parseConsultationListData(JSONObject json) {
		List<ConsultationListData> list = new ArrayList<ConsultationListData>();
		JSONArray items = JsonUtils.getJsonArray(json, "items");
		// No "items" array gives an empty list, never null.
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				// Entries that are not objects are skipped, so list indexes may differ from items
				// indexes.
				if (item != null) {
					list.add(new ConsultationListData(item));
				}
			}
		}
		return list;
	}
}
