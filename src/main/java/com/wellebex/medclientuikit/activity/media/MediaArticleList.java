/*
 * Shows a list of media articles for the column named in the launch data and opens one article in
 * a dialog when its row is tapped. renderContentView builds the list, turns the data's media_name
 * into a list request through getMediaName and getRequestType, and sends that request. The reply
 * goes to showArticles, which replaces the adapter and toggles the empty view; a failure or an
 * unknown column sends null instead. A row tap sends an article request through requestArticle,
 * and its reply is drawn by showArticle.
 */
package com.wellebex.medclientuikit.activity.media;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.MediaArticleDetailData;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体文章列表（如医院动态）。data 为 {"media_name":n}；n 决定请求的栏目，目前只有
 * 16（医院动态，请求 3074）。列表只取第一页；点一条取回文章（3073）并显示。
 */
public class MediaArticleList extends BaseActivity {

    /** media_name of the hospital news column. */
    public static final int MEDIA_HOSPITAL_NEWS = 16;

    private static final int REQUEST_HOSPITAL_NEWS = RequestConstants.REQUEST_MEDIA_HOSPITALNEWS_LIST;
    private static final int REQUEST_ARTICLE = RequestConstants.REQUEST_MEDIA_ARTICLE_DETAIL;

    private ListView mListView;
    private TextView mEmptyView;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject args) {
        addMainView(R.layout.uikit_media_article_list);
        mListView = (ListView) findViewById(R.id.uikit_media_article_listview);
        mEmptyView = (TextView) findViewById(R.id.uikit_media_article_empty);
        // ArticleAdapter.getItem returns null for a position outside the list, so such a tap sends
        // no request.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaArticleListData article = (MediaArticleListData) parent.getAdapter().getItem(position);
                if (article != null) {
                    requestArticle(article.getID());
                }
            }
        });

        // A missing or unparsable data string gives media_name 0. Any column other than 16 also
        // gives request type 0; for example {"media_name":5} takes this path. The empty view is
        // then shown and no request is sent.
        int requestType = getRequestType(getMediaName(args));
        if (requestType == 0) {
            showArticles(null);
            return;
        }

        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", requestType);
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // parseMediaArticleListData may return null or an empty list; showArticles
                    // treats both as an empty result.
                    showArticles(MediaArticleListData.parseMediaArticleListData(json));
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    // The list is cleared to its empty state before the server's "msg" is shown. A
                    // null reply passes null to showMessage.
                    showArticles(null);
                    MessageUtils.showMessage(mThis, json == null ? null : json.optString("msg", null));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 3073: one article, shown in a dialog (an HTML article as styled text). */
    private void requestArticle(String archiveId) {
        try {
            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("archive_id", archiveId);
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", REQUEST_ARTICLE);
            jsonReq.put("request_entity", jsonEntity);
            // Only onSuccess is overridden here. A failed article request opens no dialog from
            // this class.
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    showArticle(new MediaArticleDetailData(json));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is the created time, a blank line, the body, a blank line and then the link. A
     * missing part is dropped together with its separator. For example, created "T", content
     * "Body" and no link give "T\n\nBody".
     */
    private void showArticle(MediaArticleDetailData article) {
        String content = article.getContent() == null ? "" : article.getContent();
        // Only the HTML format is parsed into styled text. Any other format shows the content as
        // is, tags included.
        CharSequence text = article.getArticleFormat() == MediaArticleDetailData.MEDIA_FORMAT_HTML
                ? Html.fromHtml(content) : content;
        String created = article.getCreatedTime() == null ? "" : article.getCreatedTime() + "\n\n";
        String link = article.getLink() == null ? "" : "\n\n" + article.getLink();
        // TextUtils.concat keeps the spans from Html.fromHtml; joining with + would turn the
        // styled body back into plain text.
        new AlertDialog.Builder(this).setTitle(article.getTitle())
                .setMessage(TextUtils.concat(created, text, link)).setPositiveButton("关闭", null).show();
    }

    /** media_name from the data string, or 0 when it is missing. */
    private static int getMediaName(JSONObject args) {
        // The data value is itself a JSON string, so it is parsed a second time here. optInt also
        // accepts a numeric string, so {"media_name":"16"} gives 16 as well.
        String data = args == null ? null : args.optString(KEY_DATA, null);
        if (data == null) {
            return 0;
        }
        try {
            return new JSONObject(data).optInt("media_name", 0);
        } catch (JSONException e) {
            // Malformed data falls back to 0, so the screen shows the empty view instead of
            // failing.
            return 0;
        }
    }

    /** The list request for a media_name, or 0 when none is known. */
    private static int getRequestType(int mediaName) {
        switch (mediaName) {
            case MEDIA_HOSPITAL_NEWS:
                return REQUEST_HOSPITAL_NEWS;
            default:
                return 0;
        }
    }

    /**
     * A new adapter is built on each call. CustomListAdapter replaces a null list with an empty
     * one, so getCount is 0 and the empty view covers both null and empty.
     */
    private void showArticles(List<MediaArticleListData> articles) {
        mListView.setAdapter(new ArticleAdapter(this, articles));
        boolean empty = articles == null || articles.isEmpty();
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private static class ArticleAdapter extends CustomListAdapter<MediaArticleListData> {

        ArticleAdapter(Context context, List<MediaArticleListData> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so every field below must be set on each call, or an old
            // row's text would remain.
            if (convertView == null) {
                convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            MediaArticleListData article = getItem(position);
            TextView txtTitle = (TextView) convertView.findViewById(android.R.id.text1);
            TextView txtInfo = (TextView) convertView.findViewById(android.R.id.text2);
            txtTitle.setText(article == null ? "" : nonNull(article.getTitle()));
            String info = "";
            // The info line joins the created time and the summary with two spaces, and shows
            // either one alone when the other is empty. For example, "A" and "B" give "A  B", and
            // a null time with summary "B" gives "B".
            if (article != null) {
                info = nonNull(article.getCreatedTime());
                if (article.getSummary() != null && article.getSummary().length() > 0) {
                    info = info.length() > 0 ? info + "  " + article.getSummary() : article.getSummary();
                }
            }
            txtInfo.setText(info);
            return convertView;
        }

        private static String nonNull(String s) {
            return s == null ? "" : s;
        }
    }
}
