package com.wellebex.medclientuikit.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.wellebex.medclientuikit.receiver.ToolbarReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面工具方法。
 */
public class ToolUtils {

    /** Two calls closer than this (ms) make the second a fast double click. */
    public static final long DOUBLE_CLICK_INTERVAL = 500;

    private static long sLastClickTime = -1;

    /**
     * True when the previous call was less than DOUBLE_CLICK_INTERVAL ms ago. Calls in the same
     * millisecond do not count, so checking twice for one tap still lets the tap through.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        long interval = now - sLastClickTime;
        if (sLastClickTime >= 0 && interval > 0 && interval < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * Tells the open screens (through ToolbarReceiver) the unread message count and, when not
     * null, the pushed messages. The extra "json" holds {"count":n,"pushdata":[...]}.
     */
    public static void sendMessageBroadcast(Context context, int count, JSONArray pushdata) {
        JSONObject json = new JSONObject();
        try {
            json.put(ToolbarReceiver.KEY_COUNT, count);
            if (pushdata != null) {
                json.put(ToolbarReceiver.KEY_PUSHDATA, pushdata);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(ToolbarReceiver.getAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra(ToolbarReceiver.EXTRA_JSON, json.toString());
        context.sendBroadcast(intent);
    }
}
