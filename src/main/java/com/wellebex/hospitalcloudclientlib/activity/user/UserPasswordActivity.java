/*
 * Changes the logged-in user's password. A single onClick handles submit: the trimmed inputs are
 * checked in order (old password present, old password equal to the one stored by UserManager, new
 * password present, confirmation present and equal), and the first failure is shown and focused.
 * It then sends username, old and new password. On success it stores the new password through
 * UserManager so the local old-password check accepts it next time, then closes.
 */
package com.wellebex.hospitalcloudclientlib.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class UserPasswordActivity extends BaseActivity implements View.OnClickListener {
	private ClearEditText editOld;
	private ClearEditText editNew;
	private ClearEditText editConfirm;
	private Button btnSubmit;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject extras) {
		addMainView(R.layout.activity_user_password);

		editOld = (ClearEditText) findViewById(R.id.user_password_old_edit);
		editNew = (ClearEditText) findViewById(R.id.user_password_new_edit);
		editConfirm = (ClearEditText) findViewById(R.id.user_password_confirm_edit);
		btnSubmit = (Button) findViewById(R.id.user_password_submit_button);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			// Trimming makes whitespace-only input count as empty and drops leading or trailing
			// spaces from every password.
			String strOld = editOld.getText().toString().trim();
			final String strNew = editNew.getText().toString().trim();
			String strConfirm = editConfirm.getText().toString().trim();
			if (strOld == null || strOld.length() == 0) {
				MessageUtils.showMessage(this, "请输入旧密码！");
				editOld.requestFocus();
			} else {
				// The old password is checked against the locally saved copy before any request is
				// sent.
				String password = UserManager.getPassword(this);
				if(!strOld.equals(password)){
					MessageUtils.showMessage(this, "旧密码输入错误！");
					editOld.requestFocus();
				}else {
					if (strNew == null || strNew.length() == 0) {
						MessageUtils.showMessage(this, "请输入新密码！");
						editNew.requestFocus();
					} else {
						if (strConfirm == null || strConfirm.length() == 0) {
							MessageUtils.showMessage(this, "请确认密码！");
							editConfirm.requestFocus();
						} else {
							if (!strNew.equals(strConfirm)) {
								MessageUtils.showMessage(this, "两次输入的密码不一致！");
								editNew.requestFocus();
							} else {
								
								JSONObject jsonReq = new JSONObject();
								JSONObject jsonEntity = new JSONObject();
								// Username and old password travel with the new one, so the
								// request carries the full credentials.
								jsonEntity.put("username", UserManager.getUserAccount(this));
								jsonEntity.put("password", strOld);
								jsonEntity.put("newpassword", strNew);
								jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_PASSWORD);
								jsonReq.put("request_entity", jsonEntity);
								
								// 发送请求
								CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
														
									@Override
									protected void onSuccess(int statusCode, JSONObject response) {
										
										// The local copy is updated only after the server accepts,
										// so a failed request keeps the old value.
										UserManager.setPassword(mThis, strNew);
										MessageUtils.showMessage(mThis, "密码修改成功！");
										closeActivity();
									}
									
									@Override
									protected void onFailure(int statusCode, JSONObject response) {
										MessageUtils.showMessage(mThis, JsonUtils.getStr(response, "msg"));
									}
								});
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Only prints exceptions from building the request; the user sees no message.
			e.printStackTrace();
		}
	}
}
