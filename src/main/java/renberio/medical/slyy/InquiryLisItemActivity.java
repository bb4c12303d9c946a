/*
 * Lists the lab items carried in the launching intent, one row per entry with the item name and
 * report date, in alternating row colors, and turns a tap into a detail request. onCreate must run
 * findViewById, getData and initView in that order, because initView reads the views as well as
 * the response and row list that getData fills. Rows keep the order of getMainRList, so a tapped
 * position indexes both the row list and the response entry. A tap either opens the detail screen
 * straight from a stored result or hands a request to one of two background workers.
 */
package renberio.medical.slyy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.LisDetailRequest;
import renberio.medical.slyy.model.LisItemResponse;
import renberio.medical.slyy.remote.wsbw.LisDetailBackgroundWorker;
import renberio.medical.slyy.remote.wsbw.LisDetailMRBBackgroundWorker;

public class InquiryLisItemActivity extends BaseActivity {
	
	
	/**
	 * 实时模式
	 */
	public static final int INQUIRY_LIS_ITEM_RT = 0;
	/**
	 * MRB模式
	 */
	public static final int INQUIRY_LIS_ITEM_MRB = 9;
	
	
	/**
	 * 服务器返回数据，检验项目集合
	 */
	private LisItemResponse lisItemResponse;
	
	/**
	 * One map per response entry with keys "name" and "date", matching the from-keys handed to the
	 * adapter in initView.
	 */
	private List<Map<String,Object>> mData = null;
	private TextView name;
	private ListView lisItemListView;
	/**
	 * 适配器
	 */
	private SpecialAdapter lisItemListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_lis_item);
		
		//初始化标题栏
		setTitleText(R.string.inquiry_lis_patient_item_title);
		//显示返回按钮
		showBackButton();
		findViewById();
		getData();
		initView();
		
	}

	private void findViewById(){
		
		name = (TextView)findViewById(R.id.inquiry_item_patient_name);
		lisItemListView = (ListView)findViewById(R.id.inquiry_item_name_listview);
	}
	
	/**
	 * 取出服务器传过来的检验项目信息
	 */
	private void getData(){
		lisItemResponse = (LisItemResponse) getIntent().getSerializableExtra("ListBillMainBean");
		mData = getServerData(lisItemResponse);
	}
	
	/**
	 * Builds rows in list order, so row i always describes getMainRList().get(i); an empty
	 * response list gives an empty ListView.
	 */
	private List<Map<String,Object>> getServerData(LisItemResponse response){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		for(int i=0;i<response.getMainRList().size();i++){
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("name",response.getMainRList().get(i).getExamItem());
			// replaceAll takes "T" as a pattern, but it has no special characters, so every T
			// becomes a space, e.g. "10T08:30" is shown as "10 08:30".
			map.put("date", response.getMainRList().get(i).getReportDt().replaceAll("T", " "));
			list.add(map);
		}
		return list;
	}
	
	private void initView(){
		// The name comes from the first entry only; an empty list or a null first entry leaves the
		// name view as the layout set it.
		if(!lisItemResponse.getMainRList().isEmpty()
				&& lisItemResponse.getMainRList().get(0) != null){
			name.setText((lisItemResponse.getMainRList().get(0)).getPatientsNm());
		}
		
		/**
		 * 数据和布局关联，适配器
		 */
		lisItemListAdapter=new SpecialAdapter(InquiryLisItemActivity.this,
                mData,
                R.layout.activity_inquiry_lis_itemlayout,
               new String[]{"name","date"},
               new int[]{ R.id.inquiry_lis_item_name,R.id.inquiry_lis_item_date});
		lisItemListView.setAdapter(lisItemListAdapter);
		
		lisItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
				// The category arrives as text and must parse as an int, or Integer.valueOf throws
				// NumberFormatException; this list has no header view, so position maps directly
				// onto the response list.
				int repCategoryNm = Integer.valueOf(lisItemResponse.getMainRList().get(position).getRepCategoryNm());
				String applyNo = (lisItemResponse.getMainRList()).get(position).getApplyNo();
				String checkResult = (lisItemResponse.getMainRList()).get(position).getCheckResult();

				onInquiryLisDetail(repCategoryNm,applyNo,checkResult);
			}
		});
	}
	
	/**
	 * With no network only a toast appears. Otherwise category 9 takes the MRB branch below, and
	 * any other value, including 0, goes to LisDetailBackgroundWorker.
	 */
	private void onInquiryLisDetail(int repCategoryNm, String applyNo, String checkResult){
		LisDetailRequest request = new LisDetailRequest();
		if (!CheckUtil.checkNetwork(InquiryLisItemActivity.this)) {
			// 检查网络是否打开
			Toast.makeText(InquiryLisItemActivity.this,
					getString(R.string.error_check_network), Toast.LENGTH_SHORT)
					.show();
		} else {
		request.setApplyNo(applyNo);
		request.setRepCategoryNm(String.valueOf(repCategoryNm));
		if(repCategoryNm == InquiryLisItemActivity.INQUIRY_LIS_ITEM_MRB){
			// null, "" and the text "null" count as no stored result. Category 9 with a stored
			// result opens the detail from the intent without a server call.
			if(checkResult != null && !"".equals(checkResult) && !"null".equals(checkResult)){
				Intent intent = new Intent(getString(R.string.ACTION_INQUIRY_LIS_DETAIL_ACTIVITY));
			    intent.putExtra("flag", repCategoryNm);
			    intent.putExtra("checkresult", checkResult);
				startActivity(intent);
			
			}else{
				// A waiting dialog is shown before the asynchronous worker starts; the request
				// carries the apply number, the category as text and the detail opt type.
				showWaitingDialog(null);
				request.setOptType(BaseBean.OPT_TYPE_GET_LIS_DETAIL);
				LisDetailMRBBackgroundWorker lmbw = new LisDetailMRBBackgroundWorker(InquiryLisItemActivity.this);
				lmbw.execute(request);
			}
		}else{
			showWaitingDialog(null);
			request.setOptType(BaseBean.OPT_TYPE_GET_LIS_DETAIL);
			LisDetailBackgroundWorker lbw = new LisDetailBackgroundWorker(InquiryLisItemActivity.this);
			lbw.execute(request);
		        
		}
	}
	}
	
	/**
	 * Inner rather than static so getView can reach the activity's getResources().
	 */
	public class SpecialAdapter extends SimpleAdapter {
  //SimpleAdapter为系统定义列表适配器
		public SpecialAdapter(Context context, List<? extends Map<String, ?>> data,
                        int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
 
	}
	/**
	 * Binds the row through SimpleAdapter first, then colors it by parity: positions 0 and 2 get
	 * lis_item_colorone, and positions 1 and 3 get lis_item_colortwo. The color is set on every
	 * call, so a recycled convertView never keeps the other parity's background.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//获取父类视图
		View view = super.getView(position, convertView, parent);
	    //根据当前位置，得到余数，根据余数设置单双行背景色
		if(position%2==0){
			 view.setBackgroundColor(getResources().getColor(R.color.lis_item_colorone));
		}else{
			view.setBackgroundColor(getResources().getColor(R.color.lis_item_colortwo));
		}
		return view;
	}
}
}
