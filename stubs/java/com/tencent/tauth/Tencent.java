// Stand-in for the QQ Connect SDK (com.tencent.tauth), written for this project (the real SDK is
// in no Maven registry). Only what src/main/java uses.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain stand-in for the QQ Connect entry point. There is no QQ app or QQ server behind it:
 * login authorises at once and answers with an openid and a token. The openid is made from the
 * app id and this device's ANDROID_ID, so the same app on the same device always signs in as the
 * same QQ user; the token is new at each login. The session lives in memory until logout.
 */
public class Tencent {

	private final String mAppId;
	private final Context mContext;
	private String mAccessToken = null;

	private Tencent(String appId, Context context) {
		mAppId = appId;
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Tencent createInstance(String appId, Context context) {
		if (appId == null || context == null) {
			return null;
		}
		return new Tencent(appId, context);
	}

	/** True after a login, until logout. */
	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	public void logout(Context context) {
		mAccessToken = null;
	}

	/**
	 * Answers listener.onComplete, posted on the main looper as the real SDK answers after its
	 * authorisation screen, with {"openid":..,"access_token":..,"expires_in":7776000}
	 * (the app signs in by QQ only with an expires_in). scope is accepted and not checked.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		String deviceId = deviceId(activity != null ? activity : mContext);
		String openId = hex(UUID.nameUUIDFromBytes((mAppId + ":" + deviceId).getBytes(StandardCharsets.UTF_8)));
		mAccessToken = hex(UUID.randomUUID());

		final JSONObject response = new JSONObject();
		try {
			response.put("openid", openId);
			response.put("access_token", mAccessToken);
			response.put("expires_in", 7776000L);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(response);
				}
			});
		}
	}

	/** The real SDK finishes login here; this stand-in answered in login already. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** ANDROID_ID, or the build fingerprint where there is none (e.g. on a test host). */
	private static String deviceId(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id == null || id.length() == 0) {
			id = Build.FINGERPRINT;
		}
		return id;
	}

	/** 32 upper-case hex digits, the shape of a QQ openid. */
	private static String hex(UUID id) {
		return id.toString().replace("-", "").toUpperCase();
	}
}
