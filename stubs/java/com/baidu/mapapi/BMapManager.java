// Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project (the SDK is in
// no Maven registry). Only what src/main/java uses.
package com.baidu.mapapi;

import android.content.Context;

/**
 * A plain stand-in for the map engine manager. There is no map engine: init only reports whether
 * a key was given. It checks no key with any server, so the listener is never called.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	/** True when key is non-empty. */
	public boolean init(String key, MKGeneralListener listener) {
		return key != null && key.length() > 0;
	}
}
