/*
 * Entry screen with three tappable rows that open the hospital news list, the message tab of
 * StartActivity, and the consultation list. The consultation row is hidden when AppConfig reports
 * consultation as disabled. The screen also keeps a badge with the unread message count. onResume
 * reads that count from the local database for a signed-in user, and updateMessageInfo takes a
 * count from a JSON string. The ToolbarReceiver is registered in onResume and unregistered in
 * onPause, so those two calls must stay paired.
 */
package com.wellebex.hospitalcloudclientlib.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.activity.media.MediaArticleList;
import com.wellebex.medclientuikit.listener.IConsultationListener;
import com.wellebex.medclientuikit.listener.IMessageListener;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 医院动态、我的消息、我的咨询入口 Activity
 */
public class DynamicMessageActivity extends BaseActivity implements IMessageListener, IConsultationListener {

    /**
     * updateMessageBadge dereferences both views, so they must be looked up in renderContentView
     * before any badge update.
     */
    private View mMessageBadge;
    private TextView mMessageBadgeNum;

    /**
     * Created once per activity; this same instance is registered in onResume and unregistered in
     * onPause.
     */
    private ToolbarReceiver mReceiver = new ToolbarReceiver();

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject extendedParameters) {

        // Applies the shared uikit content margins to all four sides, in left, top, right, bottom
        // order.
        addMainView(
                R.layout.activity_dynamicmessage,
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_left),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_top),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_right),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_bottom));

        //医院动态
        View viewHospitalNews = findViewById(R.id.dynamicmessage_hospitalnews);
        viewHospitalNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored when ToolUtils reports a fast double click.
                if (!ToolUtils.isFastDoubleClick()) {

                    JSONObject jsonData = new JSONObject();
                    try {
                        // media_name is sent as a number. If building the JSON or opening the
                        // list throws, the tap is silently ignored.
                        jsonData.put("media_name", MediaArticleList.MEDIA_HOSPITAL_NEWS);

                        openActivity(makeStyle(MediaArticleList.class, 0, "医院动态", "back", "返回", null, null), jsonData.toString());
                    } catch (Exception e) {

                    }
                }
            }
        });

        //我的消息
        View viewMyMessage = findViewById(R.id.dynamicmessage_mymessage);
        viewMyMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!ToolUtils.isFastDoubleClick()) {
                    // StartActivity reads SELECT_FRAGMENT from the intent extras to choose its
                    // tab, and FRAGMENT_TAG_MESSAGE makes it show the message list.
                    HashMap<String, String> intentExtrasMap = new HashMap<String, String>();
                    intentExtrasMap.put(StartActivity.SELECT_FRAGMENT, StartActivity.FRAGMENT_TAG_MESSAGE);

                    openActivity(makeStyle(StartActivity.class, 0, "我的消息", "back", "返回", null, null), null, intentExtrasMap);
                }
            }
        });

        mMessageBadge = findViewById(R.id.dynamicmessage_mymessage_badge);
        mMessageBadgeNum = (TextView) findViewById(R.id.dynamicmessage_mymessage_badge_number);

        //我的咨询
        View viewMyConsultation = findViewById(R.id.dynamicmessage_myconsultation);
        viewMyConsultation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.isFastDoubleClick()) {
                    if (!ToolUtils.isFastDoubleClick()) {
                        openActivity(makeStyle(MyConsultationListActivity.class, 0, "我的咨询", "back", "返回", null, null), null);
                    }
                }
            }
        });

        // Only the row is hidden; its click listener stays set, but a view that is GONE receives
        // no taps.
        if (!AppConfig.isConsultationEnabled(this))
            viewMyConsultation.setVisibility(View.GONE);
    }

    /**
     * Required by IConsultationListener; does nothing on this screen.
     */
    @Override
    public void updateConsultationInfo(String jsonString) {

    }

    /**
     * Parses jsonString and reads its integer "count". For example, {"count":3} shows the badge
     * with 3. A malformed string throws inside the try and leaves the badge as it was.
     */
    @Override
    public void updateMessageInfo(String jsonString) {
        try {

            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject != null) {
                updateMessageBadge(JsonUtils.getInt(jsonObject, "count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMessageBadge(int nMessages) {

        // Zero or a negative count hides the whole badge rather than showing 0.
        if (nMessages > 0) {
            mMessageBadge.setVisibility(View.VISIBLE);
            mMessageBadgeNum.setText(String.valueOf(nMessages));
        } else {
            mMessageBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // A signed-out user always gets 0 here, which hides the badge.
        int nCount = 0;
        if (UserManager.isSignin(this)) {
            nCount = DBManager.getInstance().getMsgPushNoReadCount(this);
        }
        updateMessageBadge(nCount);

        // The action comes from ToolbarReceiver.getAction for this context, so only broadcasts
        // with that action reach the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ToolbarReceiver.getAction(this));
        registerReceiver(mReceiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Balances the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
        super.onPause();
    }
}
