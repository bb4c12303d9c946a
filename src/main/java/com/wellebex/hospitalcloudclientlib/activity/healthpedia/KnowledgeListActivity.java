/*
 * Browses a knowledge base on three levels with one list and one text view: the boards from the
 * launch data, a board's articles, then one article's text. Boards and articles are kept in
 * separate lists. showingArticles says which of the two the list shows, and onItemClick uses it to
 * pick where the tapped row comes from and which request to send. Replies swap what is visible,
 * and onBackPressed steps back one level at a time.
 */
package com.wellebex.hospitalcloudclientlib.activity.healthpedia;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康百科：1280 应答的栏目列表；选中栏目列出其文章（1282），选中文章显示全文（1285）
 */
public class KnowledgeListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView articleView;
	/**
	 * Read once from the launch data and kept, so going back from the articles rebuilds the board
	 * list without a request.
	 */
	private final List<JSONObject> boards = new ArrayList<JSONObject>();
	private final List<JSONObject> articles = new ArrayList<JSONObject>();
	/**
	 * True while the list shows articles; onItemClick and onBackPressed both branch on it. It
	 * stays true while an article is open.
	 */
	private boolean showingArticles;

	public void renderContentView(Bundle savedInstanceState, JSONObject extendedParameters) {

		addMainView(R.layout.activity_knowledge_list);

		listView = (ListView) findViewById(R.id.knowledge_list_view);
		articleView = (TextView) findViewById(R.id.knowledge_article_text);
		listView.setOnItemClickListener(this);

		try {
			// Missing or unparsable data is swallowed, which leaves boards empty and the list
			// blank.
			fill(boards, JsonUtils.getJsonArray(new JSONObject(JsonUtils.getStr(extendedParameters, "data")), "items"));
		} catch (JSONException e) {
		} catch (NullPointerException e) {
		}
		showBoards();
	}

	private static void fill(List<JSONObject> list, JSONArray items) {
		list.clear();
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject o = items.optJSONObject(i);
			if (o != null) {
				list.add(o);
			}
		}
	}

	private void showList(List<JSONObject> list, String key) {
		List<String> names = new ArrayList<String>();
		for (JSONObject o : list) {
			names.add(JsonUtils.getStr(o, key));
		}
		// A new adapter each time, with rows in the same order as list, which onItemClick needs to
		// map a position back to its object.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setVisibility(View.VISIBLE);
		articleView.setVisibility(View.GONE);
	}

	private void showBoards() {
		showingArticles = false;
		showList(boards, "name");
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (showingArticles) {
			// The article row's own JSON object is sent as the entity, unchanged.
			request(RequestConstants.REQUEST_KB_ARTICLE_DETAIL, articles.get(position));
		} else {
			JSONObject entity = new JSONObject();
			try {
				// A board request carries only the board's id; if the put fails, the entity goes
				// out empty.
				entity.put("id", JsonUtils.getStr(boards.get(position), "id"));
			} catch (JSONException e) {
			}
			request(RequestConstants.REQUEST_KB_ARTICLE_LIST, entity);
		}
	}

	private void request(final int type, JSONObject entity) {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", type);
			jsonReq.put("request_entity", entity);
			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					// type is captured as final, so each reply is handled according to what was
					// asked, not according to the screen's state when it arrives.
					if (type == RequestConstants.REQUEST_KB_ARTICLE_LIST) {
						fill(articles, JsonUtils.getJsonArray(json, "items"));
						showingArticles = true;
						showList(articles, "title");
					} else {
						String content = JsonUtils.getStr(json, "content");
						// Title and content are joined with a line break and rendered as HTML; a
						// missing content becomes empty text.
						articleView.setText(Html.fromHtml(JsonUtils.getStr(json, "title") + "<br/>" + (content == null ? "" : content)));
						articleView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
				}
			});
		} catch (JSONException e) {
		}
	}

	@Override
	public void onBackPressed() {
		// An open article closes back to the article list first. showingArticles is still true
		// then, so a second back returns to the boards.
		if (articleView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.VISIBLE);
			articleView.setVisibility(View.GONE);
		} else if (showingArticles) {
			showBoards();
		} else {
			super.onBackPressed();
		}
	}
}
