// Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project (the SDK is in
// no Maven registry). Only what src/main/java uses.
package com.baidu.mapapi;

/** General map-engine events: network errors and the key check result (0 = key accepted). */
public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
