package com.wellebex.medutilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe getters on org.json. A null object, a null key, a missing key and a JSON null all give
 * the default: null for strings, objects and arrays, 0 for numbers, false for booleans.
 */
public class JsonUtils {

	/**
	 * Returns null (never "") when the value is absent. A number or boolean is returned as its
	 * text, so ids sent as numbers still read as strings.
	 */
	public static String getStr(JSONObject json, String key) {
		if (!has(json, key)) {
			return null;
		}
		return json.optString(key, null);
	}

	/** A numeric string such as "3" is read as 3. */
	public static int getInt(JSONObject json, String key) {
		if (!has(json, key)) {
			return 0;
		}
		return json.optInt(key, 0);
	}

	public static long getLong(JSONObject json, String key) {
		if (!has(json, key)) {
			return 0L;
		}
		return json.optLong(key, 0L);
	}

	public static float getFloat(JSONObject json, String key) {
		if (!has(json, key)) {
			return 0f;
		}
		return (float) json.optDouble(key, 0d);
	}

	/** true or the string "true" (any case); anything else is false. */
	public static boolean getBoolean(JSONObject json, String key) {
		if (!has(json, key)) {
			return false;
		}
		return json.optBoolean(key, false);
	}

	/** Null unless the value is a JSON object. */
	public static JSONObject getJson(JSONObject json, String key) {
		if (!has(json, key)) {
			return null;
		}
		return json.optJSONObject(key);
	}

	/** Null unless the value is a JSON array. */
	public static JSONArray getJsonArray(JSONObject json, String key) {
		if (!has(json, key)) {
			return null;
		}
		return json.optJSONArray(key);
	}

	private static boolean has(JSONObject json, String key) {
		return json != null && key != null && json.has(key) && !json.isNull(key);
	}
}
