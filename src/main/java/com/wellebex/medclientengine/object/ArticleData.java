package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 知识库文章模型，对应json:
 * {"id":"0","boardId":"0","board":{"id":"0"},"pageUrl":"http://..."}
 * Every field is optional. The nested board wins over the flat boardId where both are given
 * (the callers decide that). pageUrl is a full URL, used as-is for 1283/1284.
 */
public class ArticleData {

	private String ID = null;
	private String boardId = null;
	private String pageUrl = null;
	private Board board = null;

	public ArticleData(JSONObject json_data) {
		ID = JsonUtils.getStr(json_data, "id");
		boardId = JsonUtils.getStr(json_data, "boardId");
		pageUrl = JsonUtils.getStr(json_data, "pageUrl");

		JSONObject json_board = JsonUtils.getJson(json_data, "board");
		if (json_board != null) {
			board = new Board(json_board);
		}
	}

	public String getId() {
		return ID;
	}

	public String getBoardId() {
		return boardId;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	/** Null when the JSON has no "board" object. */
	public Board getBoard() {
		return board;
	}

	/** 文章所属的专栏: {"id":"0"}. */
	public static class Board {
		private String ID = null;

		public Board(JSONObject json_board) {
			ID = JsonUtils.getStr(json_board, "id");
		}

		public String getId() {
			return ID;
		}
	}
}
