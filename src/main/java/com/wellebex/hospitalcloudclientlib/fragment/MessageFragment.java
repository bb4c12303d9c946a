/*
 * Keeps one list, mMessages, behind the adapter. onCreateView fills it from the database and
 * updateMessages appends pushed items; both end in refresh, which sorts the list by time and
 * redraws it. Unread rows start with a dot. A tap opens a dialog and, for a stored unread message,
 * saves it as read.
 */
package com.wellebex.hospitalcloudclientlib.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的消息: the push messages DBManager keeps for the signed-in user, newest first, plus the ones
 * StartActivity passes on through {@link #updateMessages}. A tap shows the whole message and marks
 * a kept one read.
 */
public class MessageFragment extends Fragment {

	/**
	 * Shared by the adapter and the click handler, so the sort order set here is what both see.
	 */
	private final List<PushData> mMessages = new ArrayList<PushData>();
	private MessageAdapter mAdapter;
	private TextView mTxtEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		ListView list = (ListView) view.findViewById(R.id.message_list_view);
		mTxtEmpty = (TextView) view.findViewById(R.id.message_empty_text);

		// Cleared first: when the view is created again for the same fragment, the stored messages
		// would otherwise be listed twice.
		mMessages.clear();
		mMessages.addAll(DBManager.getInstance().queryMsgPushData(getActivity()));
		mAdapter = new MessageAdapter(inflater, mMessages);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showMessage(mMessages.get(position));
			}
		});
		refresh();
		return view;
	}

	/** Adds pushed messages (PushData JSON objects) to the list. */
	public void updateMessages(JSONArray pushdata) {
		// A null array is ignored; entries that are not objects are skipped.
		if (pushdata == null) {
			return;
		}
		for (int i = 0; i < pushdata.length(); i++) {
			JSONObject json = pushdata.optJSONObject(i);
			if (json != null) {
				mMessages.add(new PushData(json));
			}
		}
		refresh();
	}

	private void refresh() {
		// Newest first, since b is compared with a; a time of 200 sorts before a time of 100.
		Collections.sort(mMessages, new Comparator<PushData>() {
			@Override
			public int compare(PushData a, PushData b) {
				return Long.compare(b.getTime(), a.getTime());
			}
		});
		// Before onCreateView there is no adapter and no empty note yet, so only the sort happens.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			// The empty note shows only while no message is listed.
			mTxtEmpty.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private void showMessage(PushData msg) {
		new AlertDialog.Builder(getActivity()).setTitle(msg.getTitle()).setMessage(msg.getContent())
				.setPositiveButton("确定", null).show();
		// Only a message kept in the database has an id to mark.
		if (!msg.isRead() && msg.getId() != 0) {
			msg.setRead(true);
			// The change is written back through DBManager, and the row is redrawn without its
			// dot.
			DBManager.getInstance().updatePush(getActivity(), msg);
			mAdapter.notifyDataSetChanged();
		}
	}

	private static String timeText(PushData msg) {
		if (msg.getShowTime() != null && msg.getShowTime().length() > 0) {
			return msg.getShowTime();
		}
		// A non-empty show time wins. Otherwise a positive time is formatted as epoch
		// milliseconds, and a time of 0 or less gives empty text.
		return msg.getTime() > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(msg.getTime())) : "";
	}

	private static class MessageAdapter extends CustomListAdapter<PushData> {

		MessageAdapter(LayoutInflater inflater, List<PushData> data) {
			super(inflater.getContext(), data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; all three texts are set again for each
			// position.
			View row = convertView != null ? convertView : mInflater.inflate(R.layout.item_message, parent, false);
			PushData msg = getItem(position);
			((TextView) row.findViewById(R.id.item_message_title)).setText((msg.isRead() ? "" : "● ") + msg.getTitle());
			((TextView) row.findViewById(R.id.item_message_content)).setText(msg.getContent());
			((TextView) row.findViewById(R.id.item_message_time)).setText(timeText(msg));
			return row;
		}
	}
}
