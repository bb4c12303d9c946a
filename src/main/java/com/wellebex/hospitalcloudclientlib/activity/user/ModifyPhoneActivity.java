/*
 * Changes the account's phone number after checking a verification code, in two server
 * round-trips. The get-code button validates the number through getPhoneNum, asks the server to
 * send a code and, on success, starts a 60-second countdown that disables the button. The commit
 * button validates the number and code; verifyAndModifyPhone checks the code, and only on result
 * true with status 1 does it call requestModifyPhone, which returns the new number with result
 * code 3 and closes. The shared timer is started by the get-code callback and cancelled in
 * onDestroy.
 */
package com.wellebex.hospitalcloudclientlib.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class ModifyPhoneActivity extends BaseActivity {

	private ClearEditText mEdtPhone;
	private Button mBtnGetCode;
	private ClearEditText mEdtVerifyCode;
	private Button mBtnCommit;
	/**
	 * 60 s in 1 s ticks; its callbacks use mBtnGetCode, which is bound in renderContentView before
	 * any request can start the timer.
	 */
	private TimeCount mTimeCounter = new TimeCount(60 * 1000, 1 * 1000);

	/**
	 * Returns null for both empty and badly formatted input, so each caller needs just one null
	 * check; the text is not trimmed.
	 */
	private String getPhoneNum() {
		String strPhoneNum = mEdtPhone.getText().toString();
		if (CommonUtils.isEmptyString(strPhoneNum)) {
			strPhoneNum = null;
		} else {
			if (!CommonUtils.isValidPhoneNumber(strPhoneNum)) {
				strPhoneNum = null;
			}
		}

		return strPhoneNum;
	}

	@Override
	public void renderContentView(Bundle savedInstanceState,
			JSONObject jsonObject) {
		addMainView(R.layout.activity_modify_phone,
				getResources().getDimensionPixelSize(
						R.dimen.uikit_contentview_margin_left),
				getResources().getDimensionPixelSize(
						R.dimen.uikit_contentview_margin_top),
				getResources().getDimensionPixelSize(
						R.dimen.uikit_contentview_margin_right),
				getResources().getDimensionPixelSize(
						R.dimen.uikit_contentview_margin_bottom));

		mEdtPhone = (ClearEditText) findViewById(R.id.modify_phone_phone_edit);
		mBtnGetCode = (Button) findViewById(R.id.modify_phone_getcode_button);
		mBtnGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The same validation guards both buttons, so a code is only requested for a
				// number that could be submitted.
				String strPhoneNum = getPhoneNum();
				if (strPhoneNum != null) {
					requestVerifyCode(strPhoneNum);
				} else {
					MessageUtils.showMessage(ModifyPhoneActivity.this,
							"请输入正确的手机号!");
				}
			}
		});

		mEdtVerifyCode = (ClearEditText) findViewById(R.id.modify_phone_code);

		mBtnCommit = (Button) findViewById(R.id.modify_phone_commit_button);
		mBtnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String strPhoneNum = getPhoneNum();
				if (strPhoneNum == null) {
					MessageUtils.showMessage(ModifyPhoneActivity.this,
							"请输入正确的手机号!");
				} else {
					String strVerifyCode = mEdtVerifyCode.getText().toString();
					if (CommonUtils.isEmptyString(strVerifyCode)) {
						MessageUtils.showMessage(ModifyPhoneActivity.this,
								"请输入收到的验证码!");
					} else {
						// The code is checked first; the number change is sent only from that
						// check's success callback.
						verifyAndModifyPhone(strPhoneNum, strVerifyCode);
					}
				}
			}
		});
	}

	/**
	 * 向服务器请求发送验证码
	 * 
	 * @param strPhone
	 *            手机号码
	 */
	private void requestVerifyCode(String strPhone) {
		try {
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_VERIFY_GET_CODE);
			jsonEntity.put("phone", strPhone);
			jsonReq.put("request_entity", jsonEntity);

			CloudUtils.sendRequests(this, false, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onSuccess(int statusCode,
								JSONObject response) {
							// The countdown starts only once the server accepts, so a failed
							// request leaves the button enabled for a retry.
							mTimeCounter.start();
						}

						@Override
						protected void onFailure(int statusCode,
								JSONObject response) {
							// Shows the server's "msg" text.
							MessageUtils.showMessage(mThis, JsonUtils.getStr(
									response, "msg"));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向服务器请求修改手机号码
	 * 
	 * @param strPhoneNum
	 *            新的手机号码
	 */
	private void requestModifyPhone(final String strPhoneNum) {
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_MODIFY);
			JSONObject jsonEntity = new JSONObject();
			jsonEntity.put("phone", strPhoneNum);
			jsonReq.put("request_entity", jsonEntity);

			CloudUtils.sendRequests(this, false, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onSuccess(int statusCode,
								JSONObject response) {
							// A success callback can still report result false, which is treated
							// as a failed change.
							boolean result = JsonUtils.getBoolean(response,
									"result");
							if (result) {
								MessageUtils.showMessage(ModifyPhoneActivity.this, "手机号码修改成功！");

								Intent intent = new Intent();
								// result_data holds the bare number string here, not a JSON
								// record.
								intent.putExtra("result_data", strPhoneNum);
								setResult(3, intent);
								closeActivity();
							} else {
								MessageUtils.showMessage(ModifyPhoneActivity.this, "手机号码修改失败！");
							}
						}

						@Override
						protected void onFailure(int statusCode,
								JSONObject response) {
							MessageUtils.showMessage(ModifyPhoneActivity.this, JsonUtils.getStr(
									response, "msg"));
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * 向服务器验证并修改手机号码
	 * 
	 * @param strPhoneNum
	 *            新的手机号码
	 * @param strVerifyCode
	 *            验证码
	 */
	private void verifyAndModifyPhone(final String strPhoneNum, String strVerifyCode) {
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHECK_CODE);
			JSONObject jsonEntity = new JSONObject();
			jsonEntity.put("phone", strPhoneNum);
			jsonEntity.put("code", strVerifyCode);
			jsonReq.put("request_entity", jsonEntity);

			CloudUtils.sendRequests(this, false, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onSuccess(int statusCode,
								JSONObject response) {
							boolean result = JsonUtils.getBoolean(response,
									"result");
							if (result) {
								int status = JsonUtils.getInt(response,
										"status");
								// Both result true and status 1 are needed; any other status
								// counts as failed verification.
								if (status == 1) {
									requestModifyPhone(strPhoneNum);
								} else {
									MessageUtils.showMessage(ModifyPhoneActivity.this, "手机验证失败！");
								}
							} else {
								MessageUtils.showMessage(ModifyPhoneActivity.this, "手机验证失败！");
							}
						}

						@Override
						protected void onFailure(int statusCode,
								JSONObject response) {
							MessageUtils.showMessage(ModifyPhoneActivity.this, JsonUtils.getStr(
									response, "msg"));
						}
					});
		} catch (Exception e) {

		}
	}

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button and restores its label from the string resource.
			mBtnGetCode.setEnabled(true);
			mBtnGetCode.setText(getResources().getString(
							R.string.user_verify_getcode));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mBtnGetCode.setEnabled(false);
			// Seconds come from integer division, e.g. 42500 ms left shows 42.
			mBtnGetCode.setText("再次获取(" + millisUntilFinished / 1000 + ")");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling before super stops further ticks from touching the button after teardown.
		mTimeCounter.cancel();
		super.onDestroy();
	}
}
