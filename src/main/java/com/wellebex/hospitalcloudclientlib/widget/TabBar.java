package com.wellebex.hospitalcloudclientlib.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.activity.StartActivity;

/**
 * The home's tab bar (我的消息, 个人中心, 设置), at the foot of each tab's view. A tab opens
 * StartActivity with its "SelectFragment" extra; StartActivity is singleTask, so the running home
 * switches tabs in onNewIntent.
 */
public class TabBar extends LinearLayout implements View.OnClickListener {

	private static final String[][] TABS = { { StartActivity.FRAGMENT_TAG_MESSAGE, "我的消息" },
			{ StartActivity.FRAGMENT_TAG_USER, "个人中心" }, { StartActivity.FRAGMENT_TAG_MORE, "设置" } };

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (String[] tab : TABS) {
			TextView t = new TextView(context);
			t.setText(tab[1]);
			t.setTag(tab[0]);
			t.setGravity(Gravity.CENTER);
			t.setPadding(0, pad, 0, pad);
			t.setOnClickListener(this);
			addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getContext(), StartActivity.class);
		intent.putExtra(StartActivity.SELECT_FRAGMENT, (String) v.getTag());
		getContext().startActivity(intent);
	}
}
