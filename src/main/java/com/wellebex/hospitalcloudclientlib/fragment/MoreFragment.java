/*
 * Builds the settings tab: four rows in fragment_more all click through to this fragment, and each
 * opens its screen through the hosting BaseActivity with a header of a title and a "back"/"返回"
 * left button. Most rows open their screen at once. The invite-friends row first sends the
 * friends-invitation request through MyFragment.request and opens FriendsActivity only when the
 * reply arrives while the tab is still added, passing the whole reply JSON as its data.
 */
package com.wellebex.hospitalcloudclientlib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.hospitalcloudclientlib.activity.AboutActivity;
import com.wellebex.hospitalcloudclientlib.activity.DynamicMessageActivity;
import com.wellebex.hospitalcloudclientlib.activity.FeedbackActivity;
import com.wellebex.hospitalcloudclientlib.activity.FriendsActivity;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

/**
 * 设置: the message centre, invite friends (the 261 invitation goes to FriendsActivity as its
 * "data"), feedback and about.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		int[] rows = { R.id.more_message_text, R.id.more_friends_text, R.id.more_feedback_text, R.id.more_about_text };
		for (int id : rows) {
			// Each id in rows must exist in fragment_more, or findViewById returns null and this
			// line throws.
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	private BaseActivity base() {
		// The host activity must be a BaseActivity; any other host throws ClassCastException on
		// the first click.
		return (BaseActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		BaseActivity base = base();
		int id = v.getId();
		if (id == R.id.more_message_text) {
			base.openActivity(base.makeStyle(DynamicMessageActivity.class, 0, "消息中心", "back", "返回", null, null), null);
		} else if (id == R.id.more_friends_text) {
			// The screen opens only after a successful reply; a failed request opens nothing here.
			MyFragment.request(this, RequestConstants.REQUEST_FRIENDS_INVITATION, new MyFragment.Reply() {
				@Override
				public void on(JSONObject json) {
					// base() is called again inside the reply rather than reusing the captured
					// local, since the reply arrives later; request only calls this while the tab
					// is added, so getActivity() is non-null here.
					base().openActivity(base().makeStyle(FriendsActivity.class, 0, "邀请好友", "back", "返回", null, null),
							json.toString());
				}
			});
		} else if (id == R.id.more_feedback_text) {
			base.openActivity(base.makeStyle(FeedbackActivity.class, 0, "意见反馈", "back", "返回", null, null), null);
		} else if (id == R.id.more_about_text) {
			base.openActivity(base.makeStyle(AboutActivity.class, 0, "关于", "back", "返回", null, null), null);
		}
	}
}
