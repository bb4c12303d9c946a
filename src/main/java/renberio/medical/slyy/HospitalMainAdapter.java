/*
 * Supplies HospitalMainItemData rows to a list view. Each position gets a freshly built
 * HospitalMainItem filled by bind, and item ids come from the data's own getId rather than from
 * the position.
 */
package renberio.medical.slyy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class HospitalMainAdapter extends BaseAdapter {

	/**
	 * 定义成员变量
	 */
	private Context mContext;
	private List<HospitalMainItemData> mItemDataList;

	/**
	 * HospitalMainAdapter的构造方法
	 */
	public HospitalMainAdapter(Context mContext, List<HospitalMainItemData> list){
		this.mContext = mContext;
		this.mItemDataList = list;
	}

	@Override
	public int getCount() {
		return mItemDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null here, and id 0 in getItemId, instead of throwing.
		return position < mItemDataList.size() ? mItemDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < mItemDataList.size() ? mItemDataList.get(position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HospitalMainItemData data = mItemDataList.get(position);

		// convertView is ignored, so a new item view is inflated on every call.
		HospitalMainItem item = new HospitalMainItem(mContext);
		item.bind(data);
		return item;
	}
}
