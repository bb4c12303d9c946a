/*
 * Shows the fixed registration notice layout, inset on all four sides by the UI kit's content
 * margins, which are read as pixel sizes from dimension resources.
 */
package com.wellebex.hospitalcloudclientlib.activity.registration;

import android.os.Bundle;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

/**
 * 挂号须知界面
 */
public class HospitalRegisterIntroActivity extends BaseActivity {

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject args) {
        int left = getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_left);
        int top = getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_top);
        int right = getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_right);
        int bottom = getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_bottom);
        addMainView(R.layout.activity_hospitalregisterintro, left, top, right, bottom);
    }
}
