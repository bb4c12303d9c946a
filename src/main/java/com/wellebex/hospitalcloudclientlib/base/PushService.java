package com.wellebex.hospitalcloudclientlib.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送服务：登录后由 OnlineReceiver 启动（action
 * "com.wellebex.hospitalcloudclientlib.base.PushService"），退出登录时由 OfflineReceiver 停止。
 * While it runs it fetches the signed-in user's pushes (CloudUtils.getPushData) at once and then
 * every POLL_MS; new ones are kept (DBManager.addPush), reported as received (postPushData) and
 * the unread count goes to the screens that show it (ToolUtils.sendMessageBroadcast, with the new
 * pushes as "pushdata").
 */
public class PushService extends Service {

    /** How often the pushes are fetched while the service runs. */
    public static final long POLL_MS = 60 * 1000;

    private final Handler mHandler = new Handler();
    private boolean mPolling = false;

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            fetchPushes();
            mHandler.postDelayed(this, POLL_MS);
        }
    };

    /** Kept here: JsonResultHandler holds its callback only weakly. */
    private final JsonResultHandler mPushHandler = new JsonResultHandler() {
        @Override
        protected void onSuccess(int statusCode, JSONObject json) {
            onPushes(JsonUtils.getJsonArray(json, "items"));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mPolling) {
            mPolling = true;
            mHandler.post(mPoll);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mPolling = false;
        mHandler.removeCallbacks(mPoll);
        super.onDestroy();
    }

    private void fetchPushes() {
        CloudUtils.getPushData(this, mPushHandler);
    }

    private void onPushes(JSONArray items) {
        if (!mPolling || items == null || items.length() == 0) {
            return;
        }
        ArrayList<PushData> pushes = new ArrayList<PushData>();
        JSONArray ids = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                pushes.add(new PushData(item));
                ids.put(JsonUtils.getStr(item, "id"));
            }
        }
        DBManager.getInstance().addPush(this, pushes);
        try {
            CloudUtils.postPushData(this, new JSONObject().put("ids", ids));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToolUtils.sendMessageBroadcast(this, DBManager.getInstance().getMsgPushNoReadCount(this), items);
    }
}
