/*
 * Shows the about screen. It renders the layout, fills the version label from AppConfig, and wires
 * the app icon so that a tap can turn logging on.
 */
package com.wellebex.hospitalcloudclientlib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.LogUtils;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

	private TextView txtVersion;

	public void renderContentView(Bundle savedInstanceState, JSONObject extendedParameters) {

		addMainView(R.layout.activity_about);

		txtVersion = (TextView) findViewById(R.id.about_app_version);
		txtVersion.setText("Android版 v" + AppConfig.getAppVersion(mThis));
		
		//开启LOG
		ImageView imageview = (ImageView) findViewById(R.id.about_app_icon);
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This acts only when isFastDoubleClick returns true, the reverse of the guard
				// used in the other handlers here, and nothing on this screen turns logging back
				// off.
				if (ToolUtils.isFastDoubleClick()) {
					LogUtils.enableLog(true);
				}
			}
		});
	}
}
