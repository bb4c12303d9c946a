/*
 * Shows an invitation screen. It downloads a code image from a URL passed in extendedParameters,
 * and it has a text link that opens an SMS composer prefilled with an invitation and a download
 * link.
 */
package com.wellebex.hospitalcloudclientlib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class FriendsActivity extends BaseActivity implements View.OnClickListener {

	private TextView txtSend;
	private ImageView imgCode;

	public void renderContentView(Bundle savedInstanceState, JSONObject extendedParameters) {

		addMainView(R.layout.activity_friends);

		txtSend = (TextView) findViewById(R.id.friend_send_invitation_text);
		imgCode = (ImageView) findViewById(R.id.friends_code_image);

		txtSend.setOnClickListener(this);

		try {

			// The "data" entry is itself a JSON string, so it is parsed a second time to reach
			// "url". Any parse error is caught below and leaves the image as the layout set it.
			String strData = JsonUtils.getStr(extendedParameters, "data");
			JSONObject data = new JSONObject(strData);

			String url = JsonUtils.getStr(data, "url");

			if (!CommonUtils.isEmptyString(url)) {
				// The success text is passed to decodeBitmapFromImageFile, which treats it as the
				// path of the downloaded file.
				CloudUtils.downloadImage(this, url, new TextResultHandler() {

					@Override
					public void onSuccess(int statusCode, String text) {
						// The image view is made visible even when decoding yields null, and it
						// then keeps whatever image it already had.
						imgCode.setVisibility(View.VISIBLE);
						Bitmap bmp = ImageUtils.decodeBitmapFromImageFile(text);
						if (bmp != null) {
							imgCode.setImageBitmap(bmp);
						}
					}

					@Override
					public void onFailure(int statusCode, String text) {
						imgCode.setVisibility(View.GONE);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		if (v == txtSend) {

			// An smsto: URI with no number leaves the choice of recipient to the user in the SMS
			// app.
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

			String strContent = "我现在正在使用";
			strContent += getResources().getString(R.string.app_name);
			strContent += "，你也来试试吧。\n\n";
			strContent += "客户端下载地址：\n";
			// AppConfig.getDownloadUrl receives the current user id along with the context.
			strContent += AppConfig.getDownloadUrl(this, UserManager.getUserId(this));
			
			// sms_body is the extra that SMS apps read as the prefilled message text.
			intent.putExtra("sms_body", strContent);
			startActivity(intent);
		}
	}

}
