package com.wellebex.medclientengine.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts for the user.
 */
public class MessageUtils {

	/**
	 * Shows msg as a short toast. A null context or a null or empty msg shows nothing. Called off
	 * the main thread, the toast is posted to the main looper.
	 */
	public static void showMessage(final Context context, final String msg) {
		if (context == null || msg == null || msg.length() == 0) {
			return;
		}

		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
