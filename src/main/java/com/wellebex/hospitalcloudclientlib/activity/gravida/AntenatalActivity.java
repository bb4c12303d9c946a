/*
 * Edits pregnancy settings: a first date ("lmp"), a second date ("expect") kept 280 days after it,
 * a reminder toggle, and an HTML description shown in a WebView. renderContentView first fills
 * both dates from today and then overwrites them with any values in the "data" argument. Both date
 * pickers update the two shared Calendar fields together, so the 280-day gap holds after any pick.
 * The right button formats both Calendars back with the same formatter, posts them with the toggle
 * value, and closes the screen on success.
 */
package com.wellebex.hospitalcloudclientlib.activity.gravida;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.SwitchView;
import com.wellebex.medutilities.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 孕期信息设置Activity
 * 
 *
 */
public class AntenatalActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout lytDate1, lytDate2;
	private TextView txtDate1, txtDate2;
	private SwitchView schRemind;
	private WebView webView;
	
	private Calendar date1, date2;
	/**
	 * One pattern is used to display, to parse the incoming "lmp"/"expect" strings, and to
	 * serialize outgoing ones; incoming strings must match "yyyy-MM-dd" or parse throws.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonArguments) {
		addMainView(R.layout.activity_antenatal);
		lytDate1 = (RelativeLayout) findViewById(R.id.antenatal_date1_layout);
		lytDate2 = (RelativeLayout) findViewById(R.id.antenatal_date2_layout);
		txtDate1 = (TextView) findViewById(R.id.antenatal_date1_text);
		txtDate2 = (TextView) findViewById(R.id.antenatal_date2_text);
		schRemind = (SwitchView) findViewById(R.id.antenatal_remind_switch);
		webView = (WebView) findViewById(R.id.html_webview);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// The layout behind the WebView shows through.
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		lytDate1.setOnClickListener(this);
		lytDate2.setOnClickListener(this);
		schRemind.setToggleText("开", "关");
		
		// 初始化日期为当前日期
		date1 = Calendar.getInstance(Locale.CHINA);
		txtDate1.setText(formatter.format(date1.getTime()));
		// The clone keeps date2 independent of date1. Adding 280 days puts date2 exactly 40 weeks
		// later.
		date2 = (Calendar) date1.clone();
		date2.add(Calendar.DAY_OF_YEAR, 280);
		txtDate2.setText(formatter.format(date2.getTime()));
		
		try {
			String strData = JsonUtils.getStr(jsonArguments, "data");
			// A missing or empty "data" string leaves today and today+280 in place.
			if (strData != null && strData.length() > 0) {
				JSONObject jsonData = new JSONObject(strData);
				String strDate1 = JsonUtils.getStr(jsonData, "lmp");
				String strDate2 = JsonUtils.getStr(jsonData, "expect");
				
				String description = JsonUtils.getStr(jsonData, "description");
				if (description != null) {
					webView.loadData(description, "text/html; charset=UTF-8", "UTF-8");
				}
				
				int remind = JsonUtils.getInt(jsonData, "remind");
				
				// The text is set before parsing. If parse throws, the label shows the string
				// while date1 keeps its old value. The remaining steps, including the switch
				// value, are then skipped.
				if (strDate1 != null && strDate1.length() > 0) {
					txtDate1.setText(strDate1);
					date1.setTime(formatter.parse(strDate1));
				}
				// Loaded dates are taken as given; they are not checked against the 280-day gap.
				if (strDate2 != null && strDate2.length() > 0) {
					txtDate2.setText(strDate2);
					date2.setTime(formatter.parse(strDate2));
				}
				
				schRemind.setToggleValue(remind);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picking the first date overwrites the second with the first plus 280 days.
	 */
	private DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// 设置日期后刷新界面
			date1.set(year, monthOfYear, dayOfMonth);
			txtDate1.setText(formatter.format(date1.getTime()));
			
			// 预产期为日经期第一天往后推280天
			date2.set(year, monthOfYear, dayOfMonth);
			date2.add(Calendar.DAY_OF_YEAR, 280);
			txtDate2.setText(formatter.format(date2.getTime()));
		}
	};
	
	/**
	 * Picking the second date overwrites the first with the second minus 280 days.
	 */
	private DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// 设置日期后刷新界面
			date2.set(year, monthOfYear, dayOfMonth);
			txtDate2.setText(formatter.format(date2.getTime()));
			
			// 日经期第一天为预产期往前推280天
			date1.set(year, monthOfYear, dayOfMonth);
			date1.add(Calendar.DAY_OF_YEAR, -280);
			txtDate1.setText(formatter.format(date1.getTime()));
		}
	};
	
	@Override
	public void onClick(View v) {
		// Each picker opens at its Calendar's current value. Calendar.MONTH and the picker's month
		// are both zero-based, so no conversion is needed.
		if (v == lytDate1) {
			new DatePickerDialog(AntenatalActivity.this, dateListener1,
					date1.get(Calendar.YEAR),
					date1.get(Calendar.MONTH),
					date1.get(Calendar.DAY_OF_MONTH)).show();
		} else if (v == lytDate2) {
			new DatePickerDialog(AntenatalActivity.this, dateListener2,
					date2.get(Calendar.YEAR),
					date2.get(Calendar.MONTH),
					date2.get(Calendar.DAY_OF_MONTH)).show();
		}
	}

	@Override
	public void clickRightButton(View v) {
		try {
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			
			// The values sent come from the Calendars, not from the text views, which only display
			// them.
			String strDate1 = formatter.format(date1.getTime());
			String strDate2 = formatter.format(date2.getTime());
			int remind = schRemind.getToggleValue();
			
			jsonEntity.put("lmp", strDate1);
			jsonEntity.put("expect", strDate2);
			jsonEntity.put("remind", remind);
			
			jsonReq.put("request_type", RequestConstants.REQUEST_MY_PREGNANCY_POST);
			jsonReq.put("request_entity", jsonEntity);
			
			// On success the screen closes; on failure the response's "msg" field is shown and the
			// screen stays open.
			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					closeActivity();
				}
				@Override
				public void sendFailureMessage(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
