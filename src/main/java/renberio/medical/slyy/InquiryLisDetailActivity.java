/*
 * Shows the detail of one LIS result in a ListView, built from serialized responses and a type
 * flag passed in the launching intent. getData chooses the rows. For the MRB type it makes either
 * one row holding the checkresult text or one row per microbe entry; for the RT type it makes one
 * row per detail entry, including its flag. initView then picks the matching row layout and
 * adapter, and DetailAdapter renames the column headers for the MRB type. Row map keys must match
 * the adapters' from-arrays.
 */
package renberio.medical.slyy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.model.LisDetailMRBResponse;
import renberio.medical.slyy.model.LisDetailResponse;

/**
 * Lis检验结果详细页面
 * 说明：将结果整理为List<Map<String,Object>> mData，动态生成listView
 */
public class InquiryLisDetailActivity extends BaseActivity {

	/**
	 * Row maps built by getData; stays null when the flag matches neither type, and initView then
	 * sets no adapter.
	 */
	private List<Map<String, Object>> mData = null; // 内容数据
	private ListView lisDetailListView;
	
	private LisDetailResponse lisDetailResponse;
	
	private LisDetailMRBResponse lisDetailMRBResponse;
	
	private DetailAdapter lisDetailListAdapter;
	
	/**
	 * Chooses both the data builder and the adapter, and is read again in DetailAdapter.getView
	 * for the header text.
	 */
	private int typeFlag;
	
	/**
	 * Ready-made check result text from the extra "checkresult"; when present, it replaces the
	 * microbe table with a single text row.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_lis_detail);
		setTitleText(R.string.inquiry_lis_detail_title);
		showBackButton();

		findViewById();
		// getData must run before initView, which needs typeFlag, result and mData.
		getData();
		initView();
	}
	
	private void findViewById() {
			lisDetailListView = (ListView) findViewById(R.id.inquiry_lis_detail_listview);
	}
	
	private void getData() {
		lisDetailResponse = (LisDetailResponse) getIntent().getSerializableExtra("LisDetailResponse");
		lisDetailMRBResponse = (LisDetailMRBResponse) getIntent().getSerializableExtra("LisDetailMRBResponse");
		typeFlag = getIntent().getIntExtra("flag", -1);
		result = getIntent().getStringExtra("checkresult");
		if (typeFlag == InquiryLisItemActivity.INQUIRY_LIS_ITEM_MRB) {
			// The literal string "null" is treated like an empty or missing result.
			if (result != null && !"".equals(result) && !"null".equals(result)) {
				mData = getServerMRBResult();
			} else {
				mData = getServerMRBData(lisDetailMRBResponse);
			}
		}
		if (typeFlag == InquiryLisItemActivity.INQUIRY_LIS_ITEM_RT) {
			mData = getServerData(lisDetailResponse);
		}
	}
	
	/**
	 * Wraps the result text in a one-row list keyed "result", the only key the MRB result layout
	 * binds.
	 */
	private List<Map<String, Object>> getServerMRBResult() {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("result", result);
		list.add(map);
		return list;
	}
	
	/**
	 * Maps each microbe entry onto the same four keys the RT table uses, so both share
	 * activity_inquiry_lis_detaillayout. The keys do not match the content; for example, "unit"
	 * holds the antibiotic name.
	 */
	private List<Map<String, Object>> getServerMRBData(
			LisDetailMRBResponse lisDetailMRBResponse) {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		for (int i = 0; i <lisDetailMRBResponse.getMicrobeDetailRList().size() ; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("item", lisDetailMRBResponse.getMicrobeDetailRList().get(i).getORGName());
			map.put("unit", lisDetailMRBResponse.getMicrobeDetailRList().get(i).getAntiname());//抗生素名称
			map.put("real", lisDetailMRBResponse.getMicrobeDetailRList().get(i).getValue());   //抗生素敏感度
			map.put("standard", lisDetailMRBResponse.getMicrobeDetailRList().get(i).getResult());//检测结果
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Builds one map per detail entry; the extra "flag" key is bound to the arrow view only by the
	 * RT adapter.
	 */
	private List<Map<String, Object>> getServerData(LisDetailResponse lisDetailResponse) {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		for (int i = 0; i <lisDetailResponse.getDetailRList().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("item", lisDetailResponse.getDetailRList().get(i).getItemName());//项目名称
			map.put("unit", lisDetailResponse.getDetailRList().get(i).getUNIT());//单位
			map.put("real", lisDetailResponse.getDetailRList().get(i).getEndResult());   //结果
			map.put("standard", lisDetailResponse.getDetailRList().get(i).getReferenceRange());//参考范围
			map.put("flag", lisDetailResponse.getDetailRList().get(i).getFlag());
			list.add(map);
		}
		return list;
	}

	/**
	 * A SimpleAdapter that binds values normally, then, when typeFlag is MRB, overwrites the four
	 * header TextViews in each row with the MRB titles; other types keep the layout's own labels.
	 */
	public class DetailAdapter extends SimpleAdapter {
		List<Map<String, Object>> mDataAdapter;
		public DetailAdapter(Context context, List<Map<String, Object>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mDataAdapter = data;
		}
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// super.getView does the binding and view reuse; the headers are set afterwards on the
			// returned layout.
			View layout = super.getView(position, convertView, parent);
			TextView inquiryLisDetailItemname = (TextView) layout
					.findViewById(R.id.inquiry_lis_detail_itemname);
			TextView inquiryLisDetailItemUnit = (TextView) layout
					.findViewById(R.id.inquiry_lis_detail_unitname);
			TextView inquiryLisDetailItemReal = (TextView) layout
					.findViewById(R.id.inquiry_lis_detail_realname);
			TextView inquiryLisDetailItemStandard = (TextView) layout
					.findViewById(R.id.inquiry_lis_detail_standardname);
			// 微生物检验结果使用对应的列标题
			if (typeFlag  == InquiryLisItemActivity.INQUIRY_LIS_ITEM_MRB) {
				inquiryLisDetailItemname.setText(getString(R.string.inquiry_lis_detail_ogrname));
				inquiryLisDetailItemUnit.setText(getString(R.string.inquiry_lis_detail_antiname));
				inquiryLisDetailItemReal.setText(getString(R.string.inquiry_lis_detail_valuename));
				inquiryLisDetailItemStandard.setText(getString(R.string.inquiry_lis_detail_resultname));
			}
			return layout;
		}
	}
	
	private void initView() {
		if (typeFlag  == InquiryLisItemActivity.INQUIRY_LIS_ITEM_MRB) {
			if (result != null && !"".equals(result) && !"null".equals(result)) {
				// Single-text-row layout bound only to "result".
				SimpleAdapter lisDetailMRBListAdapter = new SimpleAdapter(this,mData,R.layout.activity_inquiry_lis_detailayout_mrb,new String[] {"result"},new int[]{R.id.inquiry_lis_detail_checkresult});
				lisDetailListView.setAdapter(lisDetailMRBListAdapter);
			} else {
				lisDetailListAdapter = new DetailAdapter(this, mData,R.layout.activity_inquiry_lis_detaillayout,new String[]{"item","unit","real","standard"}, 
						new int[]{R.id.inquiry_lis_detail_itemvalue,R.id.inquiry_lis_detail_unitvalue,R.id.inquiry_lis_detail_realvalue,
						R.id.inquiry_lis_detail_standardvalue});
				lisDetailListView.setAdapter(lisDetailListAdapter);
			}
		}
		if (typeFlag  == InquiryLisItemActivity.INQUIRY_LIS_ITEM_RT) {
			// Adds a fifth "flag" column bound to the arrow view; the MRB table leaves that view
			// unbound.
			lisDetailListAdapter = new DetailAdapter(this, mData,R.layout.activity_inquiry_lis_detaillayout,new String[]{"item","unit","real","standard","flag"}, 
					new int[]{R.id.inquiry_lis_detail_itemvalue,R.id.inquiry_lis_detail_unitvalue,R.id.inquiry_lis_detail_realvalue,
					R.id.inquiry_lis_detail_standardvalue,R.id.inquiry_lis_detail_arrowvalue});
			lisDetailListView.setAdapter(lisDetailListAdapter);
		}
	}

}
