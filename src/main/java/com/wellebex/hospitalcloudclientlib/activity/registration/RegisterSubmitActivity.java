/*
 * Builds the registration form from the passed schedule, loads the user's patients in the
 * background, lets the header's right button switch between them, and submits the schedule id with
 * the chosen patient's id. Submitting depends on two fields: shData, set once at start, and
 * patient, set by the patient reply or by the choice dialog. showPatient redraws the patient text
 * after each change of patient. On success the detail screen opens and this form is closed.
 */
package com.wellebex.hospitalcloudclientlib.activity.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂号提交界面：data {"schedule_data": ScheduleData}. Shows the picked slot, fetches my patients
 * (1029; the first is picked, the header's "选择患者" picks another) and submits the registration
 * (1024). The reply, a RegisterData, opens in RegisterDetailActivity.
 */
public class RegisterSubmitActivity extends BaseActivity {

	private TextView txtPatient;
	/**
	 * Stays null when the launch data cannot be read, and submit then does nothing.
	 */
	private ScheduleData shData = null;
	private final List<PatientData> patients = new ArrayList<PatientData>();
	/**
	 * The patient to register. It is null until the patient list arrives, and stays null when that
	 * list is empty.
	 */
	private PatientData patient = null;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject args) {
		addMainView(R.layout.activity_reg_submit);
		TextView txtSchedule = (TextView) findViewById(R.id.reg_submit_schedule_text);
		txtPatient = (TextView) findViewById(R.id.reg_submit_patient_text);
		Button btnSubmit = (Button) findViewById(R.id.reg_submit_commit_button);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		try {
			JSONObject jsonData = new JSONObject(JsonUtils.getStr(args, "data"));
			shData = new ScheduleData(JsonUtils.getJson(jsonData, "schedule_data"));
			// Shift codes map to morning, afternoon or whole day; any other code leaves the shift
			// text empty.
			String shift = shData.getShift() == ScheduleConstants.SCHEDULE_SHIFT_UP ? "上午"
					: shData.getShift() == ScheduleConstants.SCHEDULE_SHIFT_DOWN ? "下午"
					: shData.getShift() == ScheduleConstants.SCHEDULE_SHIFT_ALL ? "全天" : "";
			txtSchedule.setText("就诊时间：" + shData.getDate() + " " + shData.getDay() + " " + shift
					+ "\n挂号费：￥" + shData.getCost() + "\n剩余号数：" + shData.getRemain());
		} catch (Exception e) {
			// If the schedule cannot be read, the slot text is left as laid out and shData stays
			// null.
			e.printStackTrace();
		}
		// Drawn once before the request, so the text asks for a patient while the list loads; the
		// reply draws it again.
		showPatient();
		requestPatients();
	}

	private void requestPatients() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_MY_PATIENT_LIST);
			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					patients.clear();
					JSONArray items = JsonUtils.getJsonArray(json, "items");
					for (int i = 0; items != null && i < items.length(); i++) {
						if (items.optJSONObject(i) != null) {
							patients.add(new PatientData(items.optJSONObject(i)));
						}
					}
					// Each reply resets the choice to the first patient; for example, three
					// patients pick index 0, and none leaves patient null.
					patient = patients.isEmpty() ? null : patients.get(0);
					showPatient();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showPatient() {
		if (patient == null) {
			txtPatient.setText("就诊人：请选择就诊人");
		} else {
			txtPatient.setText("就诊人：" + patient.getName() + "（" + patient.getSex() + "）\n身份证：" + patient.getCard()
					+ "\n电话：" + patient.getPhone());
		}
	}

	/** "选择患者": picks one of my patients. */
	@Override
	public void clickRightButton(View v) {
		if (patients.isEmpty()) {
			MessageUtils.showMessage(this, "暂无就诊人");
			return;
		}
		// Each entry is the name plus the card number, so two patients with the same name can be
		// told apart.
		String[] names = new String[patients.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = patients.get(i).getName() + "  " + patients.get(i).getCard();
		}
		new AlertDialog.Builder(this).setTitle("选择就诊人")
				.setSingleChoiceItems(names, patients.indexOf(patient), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						patient = patients.get(which);
						showPatient();
						dialog.dismiss();
					}
				}).show();
	}

	private void submit() {
		// Without a schedule the tap is ignored silently; without a patient the user is asked to
		// choose one.
		if (shData == null) {
			return;
		}
		if (patient == null) {
			MessageUtils.showMessage(this, "请选择就诊人");
			return;
		}
		try {
			JSONObject jsonEntity = new JSONObject();
			jsonEntity.put("schedule_id", shData.getID());
			jsonEntity.put("patient_id", patient.getID());
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_MY_REG);
			jsonReq.put("request_entity", jsonEntity);
			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, "预约成功");
					// The whole reply is passed on as the detail screen's data, then this form is
					// closed.
					openActivity(makeStyle(RegisterDetailActivity.class, mModuleType, "挂号详情", "back", "返回", null, null),
							json.toString());
					closeActivity();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
