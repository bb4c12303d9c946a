// Stand-in for the QQ Connect SDK (com.tencent.tauth), written for this project (the real SDK is
// in no Maven registry). Only what src/main/java uses.
package com.tencent.tauth;

/** Why a QQ login failed. */
public class UiError {

	public final int errorCode;
	public final String errorMessage;
	public final String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
