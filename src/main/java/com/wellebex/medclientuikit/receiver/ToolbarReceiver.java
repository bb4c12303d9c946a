/*
 * Passes message-count broadcasts to the context that received them. onReceive ignores any intent
 * whose action differs from the package-specific one built by getAction, and any intent without
 * the "json" extra. It then hands the string on only when that context implements
 * IMessageListener. A sender must use the same action and extra key.
 */
package com.wellebex.medclientuikit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellebex.medclientuikit.listener.IMessageListener;

/**
 * 消息数广播接收器。界面在 onResume 注册、onPause 注销；收到 ToolUtils.sendMessageBroadcast
 * 发出的广播后，把其中的 JSON 交给注册它的界面（须实现 IMessageListener）。
 */
public class ToolbarReceiver extends BroadcastReceiver {

    public static final String EXTRA_JSON = "json";
    public static final String KEY_COUNT = "count";
    public static final String KEY_PUSHDATA = "pushdata";

    private static final String ACTION_SUFFIX = ".action.TOOLBAR_MESSAGE";

    public ToolbarReceiver() {
    }

    /** The broadcast action, made from the app's package name. */
    public static String getAction(Context context) {
        // For example, package "a.b" gives "a.b.action.TOOLBAR_MESSAGE". Another app's package
        // name gives a different action, which onReceive rejects.
        return context.getPackageName() + ACTION_SUFFIX;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !getAction(context).equals(intent.getAction())) {
            return;
        }
        String json = intent.getStringExtra(EXTRA_JSON);
        if (json == null) {
            return;
        }
        // When the context does not implement IMessageListener, the broadcast is silently dropped.
        if (context instanceof IMessageListener) {
            ((IMessageListener) context).updateMessageInfo(json);
        }
    }
}
