/*
 * Lets the user edit one text field of a personal record passed in by the caller and hands the
 * updated record back. renderContentView reads a result_type code and a PersonalData from the
 * extras and prefills the box for codes 2, 5 and 6. clickRightButton writes the trimmed text into
 * the matching field and returns the whole record as JSON, using result_type as the result code.
 */
package com.wellebex.hospitalcloudclientlib.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.object.PersonalData;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class ModifyActivity extends BaseActivity{
	
	private ClearEditText editContent;
	
	/**
	 * Chooses which field is edited and is echoed back as the result code; it stays 0 if parsing
	 * fails.
	 */
	private int resultType = 0;
	private PersonalData plData = null;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonObject) {
		
		addMainView(R.layout.activity_modify);
		
		editContent = (ClearEditText) findViewById(R.id.modify_content_edit);

		try {
			// "data" carries a JSON document as a string, so it is parsed a second time; any
			// failure is caught, leaving plData null.
			String strData = JsonUtils.getStr(jsonObject, "data");
			JSONObject jsonData = new JSONObject(strData);
			resultType = JsonUtils.getInt(jsonData, "result_type");
			
			JSONObject jsonPersonal = JsonUtils.getJson(jsonData, "result_data");
			plData = new PersonalData(jsonPersonal);
		
			// Any code other than 2, 5 or 6 leaves the box empty.
			switch (resultType) {
			case 2:
				editContent.setText(plData.getNickname());
				break;
			case 5:
				editContent.setText(plData.getAddress());
				break;
			case 6:
				editContent.setText(plData.getCompany());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void clickRightButton(View v) {

		String strContent = editContent.getText().toString().trim();
		if (CommonUtils.isEmptyString(strContent)) {
			MessageUtils.showMessage(this, "内容不能为空！");
			editContent.requestFocus();
		} else {
			Intent intent = new Intent();
			switch (resultType) {
			case 2:
				plData.setNickname(strContent);
				break;
			case 5:
				plData.setAddress(strContent);
				break;
			case 6:
				plData.setCompany(strContent);
				break;
			default:
				break;
			}
			// The full record goes back, not just the edited field; for an unmatched code it
			// returns unchanged.
			intent.putExtra("result_data", plData.toJson().toString());
			setResult(resultType, intent);
			closeActivity();
		}
	}

}
