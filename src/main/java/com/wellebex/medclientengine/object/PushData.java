/*
 * Holds one pushed message that comes either from a database row or from push JSON. The Cursor
 * constructor reads columns under their own names (push_id, time, content, image), where the JSON
 * uses sendTime, msgContent and imgUrl. It is also the only source of ID, since the JSON
 * constructor leaves ID at 0. toJson writes the JSON key names. Read state lives in status and is
 * changed through setRead.
 */
package com.wellebex.medclientengine.object;

import android.database.Cursor;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息模型，对应Json:
 * {"title":"12","sendTime":12341234,"msgContent":"12","imgUrl":"12","status":1,
 * "httpsUrl":"12","taskType":0,"showTime":"12"}
 * 
 */
public class PushData implements Serializable {

	private static final long serialVersionUID = -7701201688616337950L;

	private int ID;
	private String title;
	private long time;
	private String content;
	private String image;
	/**
	 * Read state: 1 means read, and any other value counts as unread.
	 */
	private int status = 0;
	private String mUrl;
	private int mMsgType;
	private String mShowTime;

	public PushData(Cursor cursor) {
		// Each column is looked up by name, so the query behind the cursor must select all nine
		// columns.
		ID = cursor.getInt(cursor.getColumnIndex("push_id"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		time = cursor.getLong(cursor.getColumnIndex("time"));
		content = cursor.getString(cursor.getColumnIndex("content"));
		image = cursor.getString(cursor.getColumnIndex("image"));
		status = cursor.getInt(cursor.getColumnIndex("status"));
		mUrl = cursor.getString(cursor.getColumnIndex("httpsUrl"));
		mMsgType = cursor.getInt(cursor.getColumnIndex("taskType"));
		mShowTime = cursor.getString(cursor.getColumnIndex("showTime"));
	}

	public PushData(JSONObject json_data) {
		title = JsonUtils.getStr(json_data, "title");
		time = JsonUtils.getLong(json_data, "sendTime");
		content = JsonUtils.getStr(json_data, "msgContent");
		image = JsonUtils.getStr(json_data, "imgUrl");
		status = JsonUtils.getInt(json_data, "status");
		mUrl = JsonUtils.getStr(json_data, "httpsUrl");
		mMsgType = JsonUtils.getInt(json_data, "taskType");
		mShowTime = JsonUtils.getStr(json_data, "showTime");
	}

	/**
	 * ID is not written. The keys are those the JSON constructor reads.
	 */
	public JSONObject toJson() {
		JSONObject json_data = new JSONObject();

		try {
			json_data.put("title", title);
			json_data.put("sendTime", time);
			json_data.put("msgContent", content);
			json_data.put("imgUrl", image);
			json_data.put("status", status);
			json_data.put("httpsUrl", mUrl);
			json_data.put("taskType", mMsgType);
			json_data.put("showTime", mShowTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json_data;
	}

	public int getId() {
		return ID;
	}

	public String getTitle() {
		return title;
	}

	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Overwrites whatever code was stored, so a status other than 0 or 1 is lost once this is
	 * called.
	 */
	public void setRead(boolean isRead) {
		status = isRead ? 1 : 0;
	}

	public boolean isRead() {
		return 1 == status;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getMsgType() {
		return mMsgType;
	}
	
	public String getShowTime() {
		return mShowTime;
	}
}
