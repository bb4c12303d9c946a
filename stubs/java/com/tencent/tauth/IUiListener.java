// Stand-in for the QQ Connect SDK (com.tencent.tauth), written for this project (the real SDK is
// in no Maven registry). Only what src/main/java uses.
package com.tencent.tauth;

import org.json.JSONObject;

/** Receives the result of Tencent.login. */
public interface IUiListener {

	/** Authorised: response holds openid, access_token and expires_in. */
	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
