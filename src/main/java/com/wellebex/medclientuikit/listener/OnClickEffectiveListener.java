package com.wellebex.medclientuikit.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击的点击监听：与上一次有效点击间隔不足 {@link #MIN_CLICK_INTERVAL} 毫秒的点击被忽略。
 */
public abstract class OnClickEffectiveListener implements View.OnClickListener {

    public static final long MIN_CLICK_INTERVAL = 500;

    private long mLastClickTime = -1;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        long interval = now - mLastClickTime;
        // Taps in the same millisecond as the last one count, like ToolUtils.isFastDoubleClick.
        if (mLastClickTime >= 0 && interval > 0 && interval < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onClickEffective(v);
    }

    /** Called for a tap that is not a quick repeat of the previous one. */
    public abstract void onClickEffective(View v);
}
