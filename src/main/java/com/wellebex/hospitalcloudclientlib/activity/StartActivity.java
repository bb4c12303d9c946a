/*
 * Hosts three tabs, messages, personal centre and settings, as fragments in R.id.start_context,
 * and picks which one to show by tag. The tag comes first from saved state, then from the
 * SELECT_FRAGMENT intent extra, and otherwise defaults to the user tab. Later intents and a
 * sign-in result of 1 switch tabs through gotoFragment. mFragmentTagCur records the tab on screen,
 * both for saving it and for routing message updates, which reach MessageFragment only while that
 * tab is current. A ToolbarReceiver is registered in onResume and unregistered in onPause.
 */
package com.wellebex.hospitalcloudclientlib.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.hospitalcloudclientlib.fragment.MessageFragment;
import com.wellebex.hospitalcloudclientlib.fragment.MoreFragment;
import com.wellebex.hospitalcloudclientlib.fragment.MyFragment;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.IConsultationListener;
import com.wellebex.medclientuikit.listener.IMessageListener;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartActivity extends BaseActivity implements IMessageListener, IConsultationListener {

	/**
	 * Key for both the intent extra and the saved-state entry that name the tab to show.
	 */
	public static final String SELECT_FRAGMENT = "SelectFragment";

	public static final String FRAGMENT_TAG_MESSAGE = "HMC_MESSAGE";
	public static final String FRAGMENT_TAG_USER = "HMC_MY";
	public static final String FRAGMENT_TAG_MORE = "HMC_MORE";

	/**
	 * Set only by initFragment, which gotoFragment calls with one of the three constants, so this
	 * field always holds the constant object itself.
	 */
	private String mFragmentTagCur = FRAGMENT_TAG_USER;

	private ToolbarReceiver mReceiver = new ToolbarReceiver();

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject extendedParameters) {

		addMainView(R.layout.activity_start);

		String strFragmentTag = null;
		if (savedInstanceState != null) {
			// Saved state is checked first, so a recreated screen keeps the tab it had rather than
			// the one it was launched with.
			strFragmentTag = (String) savedInstanceState.get(SELECT_FRAGMENT);
		}
		// A fresh start takes the tab its opener asked for (the "SelectFragment" extra).
		if (strFragmentTag == null) {
			strFragmentTag = getIntent().getStringExtra(SELECT_FRAGMENT);
		}
		// An unknown tag is not replaced here; gotoFragment then ignores it and no fragment is
		// shown.
		if (strFragmentTag == null) {
			strFragmentTag = FRAGMENT_TAG_USER;
		}
		gotoFragment(strFragmentTag);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Runs when an existing instance receives a new intent; a missing extra keeps the current
		// tab.
		String strFragmentTag = intent.getStringExtra(SELECT_FRAGMENT);

		if (strFragmentTag != null) {
			gotoFragment(strFragmentTag);
		}

		super.onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in renderContentView, so a recreated screen shows the same tab.
		outState.putString(SELECT_FRAGMENT, mFragmentTagCur);
	}

	/**
	 * Detaches whichever of the three fragments already exist, then attaches the chosen one, or
	 * adds it if it was never created. Detached fragments stay in the manager, so switching back
	 * reuses the same instances.
	 */
	private void initFragment(String tag) {

		mFragmentTagCur = tag;

		FragmentManager fm = getSupportFragmentManager();

		MessageFragment fragmentMsg = (MessageFragment) fm.findFragmentByTag(FRAGMENT_TAG_MESSAGE);
		MyFragment fragmentMy = (MyFragment) fm.findFragmentByTag(FRAGMENT_TAG_USER);
		MoreFragment fragmentMore = (MoreFragment) fm.findFragmentByTag(FRAGMENT_TAG_MORE);

		FragmentTransaction ft = fm.beginTransaction();

		if (fragmentMsg != null) {
			ft.detach(fragmentMsg);
		}
		if (fragmentMy != null) {
			ft.detach(fragmentMy);
		}
		if (fragmentMore != null) {
			ft.detach(fragmentMore);
		}

		if (tag.equals(FRAGMENT_TAG_MESSAGE)) {
			setTitle("我的消息");
			if (fragmentMsg == null) {
				ft.add(R.id.start_context, new MessageFragment(), FRAGMENT_TAG_MESSAGE);
			} else {
				ft.attach(fragmentMsg);
			}

		} else if (tag.equals(FRAGMENT_TAG_USER)) {
			setTitle("个人中心");
			if (fragmentMy == null) {
				ft.add(R.id.start_context, new MyFragment(), FRAGMENT_TAG_USER);
			} else {
				ft.attach(fragmentMy);
			}
		} else if (tag.equals(FRAGMENT_TAG_MORE)) {
			setTitle("设置");
			if (fragmentMore == null) {
				ft.add(R.id.start_context, new MoreFragment(), FRAGMENT_TAG_MORE);
			} else {
				ft.attach(fragmentMore);
			}
		}
		// commitAllowingStateLoss lets the switch run even after state has been saved, as it can
		// be from onActivityResult, at the cost of losing the change if the activity is then
		// recreated.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1 for REQUEST_SIGNIN switches to the user tab; any other code leaves
		// the current tab alone.
		if (requestCode == MyFragment.REQUEST_SIGNIN) {
			if (resultCode == 1) {

				gotoFragment(FRAGMENT_TAG_USER);

			}
		}
	}

	/**
	 * Null and unknown tags are ignored, and each known tag is passed on as its own constant.
	 */
	private void gotoFragment(String fragmentTag) {

		if (fragmentTag != null) {
			if (fragmentTag.equals(FRAGMENT_TAG_MESSAGE)) {

				initFragment(FRAGMENT_TAG_MESSAGE);

			} else if (fragmentTag.equals(FRAGMENT_TAG_USER)) {

				initFragment(FRAGMENT_TAG_USER);

			} else if (fragmentTag.equals(FRAGMENT_TAG_MORE)) {

				initFragment(FRAGMENT_TAG_MORE);
			}
		}
	}

	@Override
	public void updateMessageInfo(String jsonString) {
		try {

			// Expects a "pushdata" array. For example, {"pushdata":[...]} is forwarded to the
			// message fragment, while a parse error is only logged.
			JSONObject jsonObject = new JSONObject(jsonString);

			if (jsonObject != null) {
				updateMessageFragment(JsonUtils.getJsonArray(jsonObject, "pushdata"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateMessageFragment(JSONArray jsonArray) {
		// Updates are dropped while another tab is showing, when the array is absent, or when the
		// message fragment does not exist.
		if (jsonArray != null && mFragmentTagCur == FRAGMENT_TAG_MESSAGE) {

			FragmentManager fm = getSupportFragmentManager();

			MessageFragment fragmentMsg = (MessageFragment) fm.findFragmentByTag(FRAGMENT_TAG_MESSAGE);

			if (fragmentMsg != null) {
				fragmentMsg.updateMessages(jsonArray);
			}
		}
	}

	@Override
	protected void onResume() {
		// The action comes from ToolbarReceiver.getAction for this context. The registration must
		// be balanced by the unregister call in onPause.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ToolbarReceiver.getAction(this));
		registerReceiver(mReceiver, filter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	/**
	 * Required by IConsultationListener; does nothing on this screen.
	 */
	@Override
	public void updateConsultationInfo(String jsonString) {

	}
}
