/*
 * Holds one article's full content, read once from JSON: title, creation time, link, body, image
 * URL and a format code. There is no setter or writer, so the object stays as the constructor
 * filled it.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 健康文章详细内容<br/>
 *
 */
public class MediaArticleDetailData implements Serializable {

	private static final long serialVersionUID = 4326019326841496128L;
	
	/**
	 * Names the format codes 0, 1 and 2 for text, JSON and HTML content, against which the value
	 * from getArticleFormat can be compared.
	 */
	public static final int MEDIA_FORMAT_TEXT = 0;
	public static final int MEDIA_FORMAT_JSON = 1;
	public static final int MEDIA_FORMAT_HTML = 2;

	private String mArticleTitle;
	private String mArticleCreatedTime;
	private String mArticleLink;
	private String mArticleContent;
	private String mArticleImageUrl;
	private int mArticleFormat;

	public MediaArticleDetailData(JSONObject json_data) {
		mArticleTitle = JsonUtils.getStr(json_data, "title");
		mArticleCreatedTime = JsonUtils.getStr(json_data, "created");
		mArticleLink = JsonUtils.getStr(json_data, "link");
		mArticleContent = JsonUtils.getStr(json_data, "content");

		// The image URL stays null when there is no "image" object.
		JSONObject json_image = JsonUtils.getJson(json_data, "image");
		if (json_image != null) {
			mArticleImageUrl = JsonUtils.getStr(json_image, "url");
		}
		
		mArticleFormat = JsonUtils.getInt(json_data, "format");
	}

	public String getTitle() {
		return mArticleTitle;
	}
	
	public String getCreatedTime() {
		return mArticleCreatedTime;
	}

	public String getLink() {
		return mArticleLink;
	}

	public String getContent() {
		return mArticleContent;
	}

	public String getImageUrl() {
		return mArticleImageUrl;
	}
	
	public int getArticleFormat() {
		return mArticleFormat;
	}
}
