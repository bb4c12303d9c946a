package com.wellebex.medutilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	/** Mainland mobile numbers: 11 digits, the first one 1. */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

	/** True for null and for "" (whitespace is not trimmed). */
	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	/** True when external storage is mounted read-write. */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isValidPhoneNumber(String phone) {
		return phone != null && PHONE_PATTERN.matcher(phone).matches();
	}

	/**
	 * A local file path for uri, or null. A file: uri gives its path. A content: uri gives the
	 * media store's _data path when the provider has one and the file is there; otherwise its
	 * content is copied into the cache folder (picked_image) and that copy's path is returned.
	 */
	public static String getFilePathFromURI(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}

		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = index >= 0 ? cursor.getString(index) : null;
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			// The provider has no _data column or refuses it: fall through to copying.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		File copy = new File(context.getCacheDir(), "picked_image");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = resolver.openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return copy.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills out with a screen-header style: "module" (int), "title", "activity" (the class name
	 * of the screen to open; null when the caller opens it by an intent action), "left_key",
	 * "left_text", "right_key", "right_text". A null value leaves its key out.
	 */
	public static void makeHeaderStyle(int module, String title, String activity,
			String leftKey, String leftText, String rightKey, String rightText,
			JSONObject out) throws JSONException {
		out.put("module", module);
		out.put("title", title);
		out.put("activity", activity);
		out.put("left_key", leftKey);
		out.put("left_text", leftText);
		out.put("right_key", rightKey);
		out.put("right_text", rightText);
	}
}
