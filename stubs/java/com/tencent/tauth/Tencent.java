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
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain stand-in for the QQ Connect entry point. There is no QQ app or QQ server behind it:
 * login authorises at once. The openid is derived from the app id and this device's ANDROID_ID,
 * so the same app on the same device always signs in as the same QQ user:
 * openid = MD5("openid:" + appId + ":" + ANDROID_ID), and
 * access_token = MD5("access_token:" + appId + ":" + openid), both upper-case hex, so a server
 * that knows the app id can check a token against its openid. The session lives in memory until
 * logout.
 */
public class Tencent {

	/** Seconds a token is valid for (90 days, what QQ grants). */
	private static final long EXPIRES_IN = 7776000L;

	private final String mAppId;
	private final Context mContext;
	private String mOpenId = null;
	private String mAccessToken = null;
	private long mExpiresAt = 0L;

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

	/** True after a login whose token has not yet expired, until logout. */
	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mExpiresAt;
	}

	public void logout(Context context) {
		mOpenId = null;
		mAccessToken = null;
		mExpiresAt = 0L;
	}

	/**
	 * Answers listener.onComplete, posted on the main looper as the real SDK answers after its
	 * authorisation screen, with {"ret":0,"openid":..,"access_token":..,"expires_in":7776000}.
	 * scope is accepted and not checked.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		String deviceId = deviceId(activity != null ? activity : mContext);
		mOpenId = hexMd5("openid:" + mAppId + ":" + deviceId);
		mAccessToken = hexMd5("access_token:" + mAppId + ":" + mOpenId);
		mExpiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;

		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", mOpenId);
			response.put("access_token", mAccessToken);
			response.put("expires_in", EXPIRES_IN);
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

	/** Upper-case hex MD5, the shape of a QQ openid (32 characters). */
	private static String hexMd5(String text) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
				sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(text.hashCode()).toUpperCase();
		}
	}
}
