/*
 * Holds the summary fields of one article as shown in a list: ID, title, image URL, summary and
 * creation time, all read once from JSON. parseMediaArticleListData turns the "items" array of a
 * list response into these objects in array order. No setter or writer changes them later.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康文章列表数据对象<br/>
 *
 */
public class MediaArticleListData implements Serializable {

	private static final long serialVersionUID = 9193206124712140311L;

	private String mID;
	private String mTitle;
	private String mImageUrl;
	private String mSummary;
	private String mCreatedTime;

	public MediaArticleListData(JSONObject json_data) {
		mID = JsonUtils.getStr(json_data, "id");
		mTitle = JsonUtils.getStr(json_data, "title");

		// The nested "image" object is optional, and without it mImageUrl stays null.
		JSONObject json_image = JsonUtils.getJson(json_data, "image");
		if (json_image != null) {
			mImageUrl = JsonUtils.getStr(json_image, "url");
		}

		mSummary = JsonUtils.getStr(json_data, "summary");
		mCreatedTime = JsonUtils.getStr(json_data, "created");
	}

	public String getID() {
		return mID;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getSummary() {
		return mSummary;
	}

	public String getCreatedTime() {
		return mCreatedTime;
	}

	/**
	 * With no "items" array this returns an empty list, not null. Each element is cast to
	 * JSONObject, so an element that is not an object throws ClassCastException.
	 */
	public static List<MediaArticleListData> parseMediaArticleListData(
			JSONObject json_data) {
		List<MediaArticleListData> listMediaArticle = new ArrayList<MediaArticleListData>();
		JSONArray json_array = JsonUtils.getJsonArray(json_data, "items");

		if (json_array != null) {
			for (int index = 0; index < json_array.length(); ++index) {
				JSONObject json_object = (JSONObject) json_array.opt(index);
				MediaArticleListData media_article_data = new MediaArticleListData(
						json_object);

				listMediaArticle.add(media_article_data);
			}
		}

		return listMediaArticle;
	}
}
