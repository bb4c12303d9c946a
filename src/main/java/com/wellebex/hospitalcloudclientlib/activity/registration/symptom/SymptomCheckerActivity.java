/*
 * Runs a question-and-answer symptom check with one prompt and one list. stage says what rows
 * holds (symptoms, the current question's options or the likely sicknesses), and onItemClick turns
 * the tapped row into the request for that stage. Every request goes through request, whose
 * handler switches on the request type and moves to the next stage. The symptom list is kept in
 * symptoms, so going back returns to it without asking again. The header button opens a separate
 * dialog of the user's confirmed symptoms, and each removal there is followed by a fresh fetch of
 * that list.
 */
package com.wellebex.hospitalcloudclientlib.activity.registration.symptom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能导诊（症状自诊）：列出症状（1536），选中症状后逐题回答（1537 第一题，1538 提交答案得下一题），
 * 答完显示可能的疾病，选中疾病显示其详情（1542）。右上角“设置”管理当前用户已确认的症状（1539 列出，1540 取消）。
 */
public class SymptomCheckerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int STAGE_SYMPTOMS = 0;
	private static final int STAGE_QUESTION = 1;
	private static final int STAGE_SICKNESSES = 2;

	private TextView promptView;
	private ListView listView;
	/**
	 * Set only by show, together with rows, so a tap's position always refers to the rows of the
	 * current stage.
	 */
	private int stage;
	private final List<JSONObject> symptoms = new ArrayList<JSONObject>();
	/** The rows now listed: symptoms, the question's options or the likely sicknesses. */
	private final List<JSONObject> rows = new ArrayList<JSONObject>();
	/**
	 * The question now shown; its symptomId and token are sent back with the chosen option.
	 */
	private JSONObject question;

	public void renderContentView(Bundle savedInstanceState, JSONObject extendedParameters) {

		addMainView(R.layout.activity_symptom_checker);

		promptView = (TextView) findViewById(R.id.symptom_checker_prompt);
		listView = (ListView) findViewById(R.id.symptom_checker_list);
		listView.setOnItemClickListener(this);

		// An empty id asks for the whole catalogue.
		request(RequestConstants.REQUEST_DIAG_SYMPTOM_LIST, entity("id", ""));
	}

	/**
	 * Takes alternating keys and values: entity("id", "3") gives {"id":"3"}. A trailing key with
	 * no value is dropped, because the loop needs a value after each key.
	 */
	private static JSONObject entity(String... keyValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				json.put(keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * Replaces the contents of list with the array's object entries; a null array gives an empty
	 * list, and entries that are not objects are skipped.
	 */
	private static void fill(List<JSONObject> list, JSONArray items) {
		list.clear();
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject o = items.optJSONObject(i);
			if (o != null) {
				list.add(o);
			}
		}
	}

	private void show(int newStage, String prompt, List<JSONObject> list, String key) {
		stage = newStage;
		// rows gets its own copy of the entries, so later changes to symptoms do not shift the
		// positions that taps are read against.
		rows.clear();
		rows.addAll(list);
		promptView.setText(prompt);
		List<String> texts = new ArrayList<String>();
		for (JSONObject o : rows) {
			// Sickness rows ignore key and show name, probability and department; the other stages
			// show the key field.
			texts.add(newStage == STAGE_SICKNESSES ? sicknessText(o) : JsonUtils.getStr(o, key));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
	}

	private static String sicknessText(JSONObject sickness) {
		// For example, name "Cold" with probability 60 gives "Cold  60%", plus a second line with
		// the department name when the reply has one.
		String text = JsonUtils.getStr(sickness, "name") + "  " + JsonUtils.getInt(sickness, "probability") + "%";
		String department = JsonUtils.getStr(JsonUtils.getJson(sickness, "department"), "name");
		return department == null ? text : text + "\n建议就诊科室：" + department;
	}

	private void showSymptoms() {
		show(STAGE_SYMPTOMS, "请选择您的主要症状", symptoms, "name");
	}

	private void showQuestion(JSONObject q) {
		question = q;
		List<JSONObject> options = new ArrayList<JSONObject>();
		fill(options, JsonUtils.getJsonArray(q, "options"));
		// The question's text becomes the prompt, and each option's text becomes a row.
		show(STAGE_QUESTION, JsonUtils.getStr(q, "text"), options, "text");
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject row = rows.get(position);
		switch (stage) {
		case STAGE_SYMPTOMS:
			request(RequestConstants.REQUEST_DIAG_SYMPTOM_QUESTION, entity("id", JsonUtils.getStr(row, "id")));
			break;
		case STAGE_QUESTION:
			// An answer carries the question's symptomId and token together with the chosen
			// option's id; the reply holds either the next question or the final sicknesses.
			request(RequestConstants.REQUEST_DIAG_SYMPTOM_ANSWER, entity("symptomId", JsonUtils.getStr(question, "symptomId"),
					"questionToken", JsonUtils.getStr(question, "token"), "answer", JsonUtils.getStr(row, "id")));
			break;
		default:
			// Stages are only ever set to the three constants, so default handles a tap on a
			// sickness.
			request(RequestConstants.REQUEST_DIAG_SICKNESS_DETAIL, entity("id", JsonUtils.getStr(row, "id")));
			break;
		}
	}

	/** 设置：当前用户已确认的症状，点选即取消。 */
	@Override
	public void clickRightButton(View v) {
		request(RequestConstants.REQUEST_DIAG_SYMPTOM_SELECTED, new JSONObject());
	}

	private void request(final int type, JSONObject entity) {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", type);
			jsonReq.put("request_entity", entity);
			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					// type is fixed per request, so each reply is routed by what was asked, even
					// if the stage changed while it was pending.
					switch (type) {
					case RequestConstants.REQUEST_DIAG_SYMPTOM_LIST:
						fill(symptoms, JsonUtils.getJsonArray(json, "items"));
						showSymptoms();
						break;
					case RequestConstants.REQUEST_DIAG_SYMPTOM_QUESTION:
						showQuestion(JsonUtils.getJson(json, "question"));
						break;
					case RequestConstants.REQUEST_DIAG_SYMPTOM_ANSWER:
						// finished true ends the questions with a sickness list; otherwise the
						// reply's question replaces the current one.
						if (JsonUtils.getBoolean(json, "finished")) {
							List<JSONObject> sicknesses = new ArrayList<JSONObject>();
							fill(sicknesses, JsonUtils.getJsonArray(json, "items"));
							show(STAGE_SICKNESSES, "您可能患有以下疾病", sicknesses, "name");
						} else {
							showQuestion(JsonUtils.getJson(json, "question"));
						}
						break;
					case RequestConstants.REQUEST_DIAG_SICKNESS_DETAIL:
						new AlertDialog.Builder(mThis).setTitle(JsonUtils.getStr(json, "name"))
								.setMessage(JsonUtils.getStr(json, "description"))
								.setPositiveButton(android.R.string.ok, null).show();
						break;
					case RequestConstants.REQUEST_DIAG_SYMPTOM_SELECTED:
						showSelected(JsonUtils.getJsonArray(json, "items"));
						break;
					// A removal reply triggers a new fetch of the confirmed symptoms, which opens
					// the dialog again with the fresh list.
					case RequestConstants.REQUEST_DIAG_SYMPTOM_DELETE:
						request(RequestConstants.REQUEST_DIAG_SYMPTOM_SELECTED, new JSONObject());
						break;
					}
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					// The engine has already shown the server's message.
				}
			});
		} catch (JSONException e) {
		}
	}

	private void showSelected(JSONArray items) {
		final List<JSONObject> selected = new ArrayList<JSONObject>();
		fill(selected, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("已确认的症状（点选取消）")
				.setNegativeButton(android.R.string.cancel, null);
		// An empty list shows a note instead of rows, leaving only the cancel button.
		if (selected.isEmpty()) {
			builder.setMessage("暂无已确认的症状");
		} else {
			String[] names = new String[selected.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = JsonUtils.getStr(selected.get(i), "name");
			}
			builder.setItems(names, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// selected is final, so the click handler can map which back to the symptom to
					// remove.
					request(RequestConstants.REQUEST_DIAG_SYMPTOM_DELETE, entity("id", JsonUtils.getStr(selected.get(which), "id")));
				}
			});
		}
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// Back from a question or from the sicknesses returns straight to the symptom list.
		if (stage != STAGE_SYMPTOMS) {
			showSymptoms();
		} else {
			super.onBackPressed();
		}
	}
}
