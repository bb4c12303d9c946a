/*
 * Entry screen for registration, offering ordinary registration, expert registration, a notice
 * image and, when enabled, the symptom checker. The activity is its own click listener, and
 * onClick tells the sources apart by comparing the clicked view with the stored fields. Both
 * registration buttons first fetch the department list and open DepartmentListActivity only once
 * that request succeeds, handing over the server's whole JSON reply. They differ only in the
 * module subtype (1 for ordinary, 2 for expert), the title, and the extra "搜索" right-button label
 * on the expert path.
 */
package com.wellebex.hospitalcloudclientlib.activity.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.hospitalcloudclientlib.activity.department.DepartmentListActivity;
import com.wellebex.hospitalcloudclientlib.activity.registration.symptom.SymptomCheckerActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.AdaptiveImageView;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 挂号预约界面
 * */

public class HospitalRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private AdaptiveImageView regViewIntro;
	private Button regOrdinary;
	private Button regProficient;
	private Button regSymptom;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject args) {
		addMainView(R.layout.activity_hos_reg);
		regOrdinary = (Button) findViewById(R.id.register_ordinary_button);
		regProficient = (Button) findViewById(R.id.register_proficient_button);
		regSymptom = (Button) findViewById(R.id.register_symptom_button);
		regViewIntro = (AdaptiveImageView) findViewById(R.id.hos_reg_view_intro);
		regViewIntro.setImageResource(R.drawable.reg_intro);
		regViewIntro.setOnClickListener(this);
		regOrdinary.setOnClickListener(this);
		regProficient.setOnClickListener(this);
		regSymptom.setOnClickListener(this);

		// The symptom button is hidden when body guide is turned off in the configuration; its
		// listener stays attached.
		if (!AppConfig.isBodyGuideEnabled(this)) {
			regSymptom.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == regOrdinary) {
			try {
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", RequestConstants.REQUEST_DEP_LIST);
				CloudUtils.sendRequests(this, true, jsonReq,
						new JsonResultHandler() {
							@Override
							protected void onSuccess(int statusCode,
									JSONObject json) {
								// The full response JSON becomes the next screen's argument, and
								// makeModuleType(2, 1) marks the ordinary path.
								openActivity(
										makeStyle(DepartmentListActivity.class,
												makeModuleType(2, 1), "普通挂号",
												"back", "返回", null, null),
										json.toString());
							}

							@Override
							protected void onFailure(int statusCode,
									JSONObject json) {
								MessageUtils.showMessage(mThis,
										JsonUtils.getStr(json, "msg"));
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == regProficient) {
			try {
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", RequestConstants.REQUEST_DEP_LIST);
				CloudUtils.sendRequests(this, true, jsonReq,
						new JsonResultHandler() {
							@Override
							protected void onSuccess(int statusCode,
									JSONObject json) {
								openActivity(
										makeStyle(DepartmentListActivity.class,
												makeModuleType(2, 2), "专家挂号",
												"back", "返回", null, "搜索"),
										json.toString());
							}

							@Override
							protected void onFailure(int statusCode,
									JSONObject json) {
								MessageUtils.showMessage(mThis,
										JsonUtils.getStr(json, "msg"));
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == regViewIntro) {
			// The notice screen takes no arguments; its content comes from a fixed layout.
			openActivity(
					makeStyle(HospitalRegisterIntroActivity.class, 2, "挂号须知",
							"back", "返回", null, null), null);
		} else if (v == regSymptom) {
			openActivity(
					makeStyle(SymptomCheckerActivity.class, 8, "智能导诊",
							"back", "返回", "config", "设置"), null);
		}

	}
}
