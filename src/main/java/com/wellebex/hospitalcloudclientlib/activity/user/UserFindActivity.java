/*
 * Resets a forgotten password using a verification code sent to the user's phone. The get-code
 * button sends the entered number to the server and starts a 60-second countdown on success. The
 * commit button requires phone, code, new password and a matching confirmation, in that order,
 * focusing the first field that fails. changePassword then sends phone, code and new password
 * together in one request and closes on success. There is no separate code-check request as in the
 * phone-change screen.
 */
package com.wellebex.hospitalcloudclientlib.activity.user;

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
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class UserFindActivity extends BaseActivity {

	private ClearEditText editPhone;
	private ClearEditText editCode;
	private ClearEditText editPassword;
	private ClearEditText editConfirm;
	private Button btnGet;
	private Button btnCommit;
	/**
	 * 60 s in 1 s ticks; started from the get-code success callback and cancelled in onDestroy.
	 */
	private TimeCount timeCount = new TimeCount(60 * 1000, 1 * 1000);

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject extras) {
		addMainView(R.layout.activity_user_find);

		editPhone = (ClearEditText) findViewById(R.id.user_find_phone_edit);
		editCode = (ClearEditText) findViewById(R.id.user_find_code_edit);
		editPassword = (ClearEditText) findViewById(R.id.user_find_password_edit);
		editConfirm = (ClearEditText) findViewById(R.id.user_find_confirm_edit);
		btnGet = (Button) findViewById(R.id.user_find_getcode_button);
		btnCommit = (Button) findViewById(R.id.user_find_commit_button);

		btnGet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strPhone = editPhone.getText().toString();
				// Only emptiness is checked; no format check runs before the request.
				if (strPhone == null || strPhone.length() == 0) {
					MessageUtils.showMessage(UserFindActivity.this, "请先输入您的手机号码");
				} else {
					getVerifyCode(strPhone);
				}
			}

		});

		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strPhone = editPhone.getText().toString();
				// Checks follow field order, and the first failure stops the chain and focuses
				// that field.
				if (strPhone == null || strPhone.length() == 0) {
					MessageUtils.showMessage(UserFindActivity.this, "请先输入您的手机号码");
					editPhone.requestFocus();
				} else {
					String strCode = editCode.getText().toString();
					if (strCode == null || strCode.length() == 0) {
						MessageUtils.showMessage(UserFindActivity.this, "请先输入验证码");
						editCode.requestFocus();
					} else {
						String strPassword = editPassword.getText().toString();
						if (strPassword == null || strPassword.length() == 0) {
							MessageUtils.showMessage(UserFindActivity.this,
									"请先输入新密码");
							editPassword.requestFocus();
						} else {
							String strConfirm = editConfirm.getText()
									.toString();
							// A mismatch sends focus back to the new-password field, not the
							// confirmation.
							if (strConfirm == null
									|| (!strConfirm.equals(strPassword))) {
								MessageUtils.showMessage(UserFindActivity.this,
										"两次输入的密码不一致，请重新输入");
								editPassword.requestFocus();
							} else {
								// The code is not verified on its own; it travels with the new
								// password.
								changePassword(strPhone, strCode, strPassword);
							}
						}
					}
				}
			}

		});
	}

	/**
	 * 获取验证码
	 * 
	 * @param strPhone
	 */
	private void getVerifyCode(String strPhone) {
		try {
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_USER_VERIFY_GET_PASSWORD);
			jsonEntity.put("phone", strPhone);
			jsonReq.put("request_entity", jsonEntity);

			CloudUtils.sendRequests(this, false, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onSuccess(int statusCode,
								JSONObject response) {
							// The countdown starts only after the server accepts, so a failure
							// leaves the button usable.
							timeCount.start();
						}

						@Override
						protected void onFailure(int statusCode,
								JSONObject response) {
							MessageUtils.showMessage(mThis, JsonUtils.getStr(
									response, "msg"));
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param strPhone
	 * @param strCode
	 * @param strPassword
	 */
	private void changePassword(String strPhone, String strCode,
			String strPassword) {
		try {
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHANGE_PASSWORD);
			jsonEntity.put("phone", strPhone);
			// The keys here are "vcode" and "newpassword", unlike "code" in the phone-change check
			// request.
			jsonEntity.put("vcode", strCode);
			jsonEntity.put("newpassword", strPassword);
			jsonReq.put("request_entity", jsonEntity);

			CloudUtils.sendRequests(this, false, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onSuccess(int statusCode,
								JSONObject response) {
							MessageUtils.showMessage(UserFindActivity.this, "密码修改成功！");
							// Closes without setting a result, so the caller gets no data back.
							closeActivity();
						}

						@Override
						protected void onFailure(int statusCode,
								JSONObject response) {
							MessageUtils.showMessage(mThis, JsonUtils.getStr(
									response, "msg"));
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGet.setEnabled(true);
			btnGet.setText(getResources().getString(
					R.string.user_verify_getcode));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGet.setEnabled(false);
			// Integer division shows whole seconds, e.g. 9999 ms left shows 9.
			btnGet.setText("再次获取(" + millisUntilFinished / 1000 + ")");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancel first so no tick touches the button after teardown.
		timeCount.cancel();
		super.onDestroy();
	}
}
