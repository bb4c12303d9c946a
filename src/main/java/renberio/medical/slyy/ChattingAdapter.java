/*
 * Adapts a chat ListView to the caller's list of ChattingSender messages. Each message's sender ID
 * picks one of two row layouts, and each row shows the message's time and content. The list is
 * held as given, so the caller changes it and then notifies the adapter.
 */
package renberio.medical.slyy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import renberio.medical.slyy.model.ChattingSender;

/**
 * 聊天记录列表：医院（-100）发来的消息靠左，自己发的靠右，每条显示时间和内容。
 */
public class ChattingAdapter extends BaseAdapter {

	private static final String HOSPITAL_ID = "-100";

	private final LayoutInflater inflater;
	private final List<ChattingSender> data;

	public ChattingAdapter(Context context, List<ChattingSender> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 (the left layout) is used only for sender "-100"; every other sender, null
		// included, is type 1.
		return HOSPITAL_ID.equals(data.get(position).getSendID()) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView always has this position's type, because getViewTypeCount
			// makes the list keep two separate pools, so only a fresh row needs its layout chosen.
			convertView = inflater.inflate(getItemViewType(position) == 0 ? R.layout.chatting_item_msg_left
					: R.layout.chatting_item_msg_right, parent, false);
		}
		ChattingSender msg = data.get(position);
		((TextView) convertView.findViewById(R.id.chatting_item_time)).setText(msg.getSendDateTime());
		((TextView) convertView.findViewById(R.id.chatting_item_content)).setText(msg.getContent());
		return convertView;
	}
}
