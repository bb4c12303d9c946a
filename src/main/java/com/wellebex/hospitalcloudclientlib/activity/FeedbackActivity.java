/*
 * Collects feedback text, an email that is not validated, and two recipient flags. On submit it
 * sends them to the cloud through CloudUtils as a REQUEST_FEEDBACK request. Empty feedback is
 * refused with a message before anything is sent. On success the screen closes; on failure it
 * stays open with the text kept.
 */
package com.wellebex.hospitalcloudclientlib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText editContent;
	private EditText editEmail;
	private CheckBox cbHospital;
	private CheckBox cbWellebex;
	private Button btnSubmit;

	public void renderContentView(Bundle savedInstanceState, JSONObject extendedParameters) {

		addMainView(R.layout.activity_feedback);

		editContent = (EditText) findViewById(R.id.feedback_content_edit);
		editEmail = (EditText) findViewById(R.id.feedback_email_edit);
		cbHospital = (CheckBox) findViewById(R.id.feedback_to_hospital_check);
		cbWellebex = (CheckBox) findViewById(R.id.feedback_to_wellebex_check);
		btnSubmit = (Button) findViewById(R.id.feedback_submit_button);

		btnSubmit.setOnClickListener(this);
	}

	public void onClick(View v) {

		// The activity listens only to the submit button, so clicks from any other view fall
		// through.
		if (v == btnSubmit) {

			try {

				JSONObject jsonReq = new JSONObject();
				JSONObject jsonEntity = new JSONObject();

				String strContent = editContent.getText().toString().trim();
				String strEmail = editEmail.getText().toString().trim();

				// Text made only of whitespace is trimmed to length 0 and refused here.
				if (strContent == null || strContent.length() <= 0) {
					MessageUtils.showMessage(this, "请填写您的意见！");
					editContent.requestFocus();
					return;
				}

				jsonEntity.put("content", strContent);
				jsonEntity.put("email", strEmail);
				// Each checkbox is sent as 1 when ticked and 0 when not; for example, only the
				// hospital box ticked gives tohospital 1 and tocloud 0.
				jsonEntity.put("tohospital", cbHospital.isChecked() ? 1 : 0);
				jsonEntity.put("tocloud", cbWellebex.isChecked() ? 1 : 0);

				jsonReq.put("request_type", RequestConstants.REQUEST_FEEDBACK);
				jsonReq.put("request_entity", jsonEntity);

				// The callbacks use mThis as the message context. On failure the activity stays
				// open, so the user can submit again without retyping.
				CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

							@Override
							protected void onSuccess(int statusCode, JSONObject json) {

								MessageUtils.showMessage(mThis, "发送成功");
								closeActivity();
							}

							@Override
							protected void onFailure(int statusCode, JSONObject json) {

								MessageUtils.showMessage(mThis, "发送失败");
							}
						});

			} catch (Exception e) {
				// A JSON error while building the request is only logged, and the user sees no
				// message.
				e.printStackTrace();
			}
		}
	}
}
