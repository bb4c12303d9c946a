/*
 * Lists the exam types of a lab report and opens details for the row that is tapped. getData reads
 * a LisMedicalTypeResponse from the intent, and getServerData turns it into row maps: a fixed
 * summary row at index 0, then one row per ExamTypeRItem. initView fills in the patient name and
 * check date from the first report item and binds the rows through SpecialAdapter, which
 * alternates row colours. Tapping row 0 opens the detail screen with that report item. Tapping any
 * other row builds a LisMedicalDetailRequest and passes it to a background worker.
 */
package renberio.medical.slyy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.ExamRepRItem;
import renberio.medical.slyy.model.ExamTypeRItem;
import renberio.medical.slyy.model.LisMedicalDetailRequest;
import renberio.medical.slyy.model.LisMedicalTypeResponse;
import renberio.medical.slyy.remote.wsbw.LisMedicalDetailBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

public class MedicalLisItemActivity extends BaseActivity {

	private ListView lisItemListView;
	private TextView name;
	private TextView checkDate;
	/**
	 * Row data for the adapter: index 0 is the summary row, and index n (n ≥ 1) corresponds to
	 * getExamTypeRList().get(n - 1).
	 */
	private List<Map<String, String>> mData = null;
	private LisMedicalTypeResponse lisMedicalTypeResponse;
	private SpecialAdapter lisItemListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_lis_item);
		
		setTitleText(R.string.medical_lis_item);
		showBackButton();
		findViewById();
		getData();
		initView();
	}
	
	private void findViewById() {
		name = (TextView)findViewById(R.id.medical_item_name);
		checkDate = (TextView)findViewById(R.id.medical_item_check_date);
		lisItemListView = (ListView)findViewById(R.id.medical_item_name_listview);
	}

	private void getData() {
		
		lisMedicalTypeResponse = 
			(LisMedicalTypeResponse) getIntent().getSerializableExtra("LisMedicalTypeResponse");
		
		mData = getServerData(lisMedicalTypeResponse);
	}

	/**
	 * The summary row goes first with an empty code, so every later row sits one position after
	 * its ExamTypeRItem. getExamTypeRList's size is read with no null check, so the response has
	 * to carry a list.
	 */
	private List<Map<String, String>> getServerData(LisMedicalTypeResponse typeResponse) {
		
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		// Add the main item into the array list
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", getString(R.string.medical_lis_item_main));
		map.put("code", "");
		list.add(map);
		
		for (int i = 0; i< typeResponse.getExamTypeRList().size(); i++) {
			ExamTypeRItem examTypeRItem = typeResponse.getExamTypeRList().get(i);
			
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("name", examTypeRItem.getExamTypeName());
			dataMap.put("code", examTypeRItem.getExamTypeCode());
			
			list.add(dataMap);
		}
		
		return list;
	}
	
	private void initView() {
		// The name and date are filled only when at least one report item exists; otherwise they
		// keep the text the layout gives them.
		if (lisMedicalTypeResponse.getExamRepRList() != null && lisMedicalTypeResponse.getExamRepRList().size() >0) {
			name.setText(SessionUtil.getInstance(this).getSession().getPatiName());
			// The check date arrives with a "T" between date and time, so a value shaped like
			// yyyy-MM-ddTHH:mm:ss is shown as yyyy-MM-dd HH:mm:ss.
			checkDate.setText(lisMedicalTypeResponse.getExamRepRList().get(0).getCheckDate().replace("T", " "));
		}
		
		lisItemListAdapter = new SpecialAdapter(this, mData,
				R.layout.activity_medical_lis_itemlayout, new String[] {"name", "code"},
				new int[] {R.id.medical_lis_item_name, R.id.medical_lis_item_code});
		
		lisItemListView.setAdapter(lisItemListAdapter);
		lisItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no report item (initView then leaves the name and date empty) the summary row
				// has nothing to open.
				if (position == 0 && (lisMedicalTypeResponse.getExamRepRList() == null || lisMedicalTypeResponse.getExamRepRList().size() == 0)) {
					return;
				}
				// Jump to the detail page
				if (position == 0) {
					// The target screen is found through an action string resource. Because the
					// ExamRepRItem extra is present, the detail screen shows its text panel
					// instead of its list.
					Intent intent = new Intent(getString(R.string.ACTION_MEDICAL_LIS_DETAIL_ACTIVITY));
					intent.putExtra("ExamRepRItem", (Serializable)lisMedicalTypeResponse.getExamRepRList().get(0));
					intent.putExtra("title", getString(R.string.medical_lis_item_main));
					
					startActivity(intent);
				} else {
					
					SessionUtil.getInstance(MedicalLisItemActivity.this).getSession().getAppExamPW();
					
					// position - 1 undoes the summary-row offset; for example, tapping position 3
					// selects the exam type at index 2.
					ExamTypeRItem examTypeRItem = lisMedicalTypeResponse.getExamTypeRList().get(position - 1);
					if (examTypeRItem != null) {
						// Send the request to get the additional info for medical lis
						onMedicalLisDetail(examTypeRItem.getCheckCode(), examTypeRItem.getExamTypeCode());
					}
				}
			}
		});
	}
	
	/**
	 * When offline, this only shows a toast. Otherwise the request carries the session's member
	 * code and password, the tapped item's check and type codes, an optional user ID and the
	 * installed version code. A waiting dialog opens before the worker starts, and the worker
	 * receives this activity.
	 */
	private void onMedicalLisDetail(String checkCode, String examTypeCode) {
		// Check the internet access
		if (!CheckUtil.checkNetwork(this)) {
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
		} else {
			// Build the medical exam item detail request
			LisMedicalDetailRequest lisMedicalDetailRequest = new LisMedicalDetailRequest();
			lisMedicalDetailRequest.setAppExamPW(SessionUtil.getInstance(this).getSession().getMembPass());
			lisMedicalDetailRequest.setMembCode(SessionUtil.getInstance(this).getSession().getMembCode());
			lisMedicalDetailRequest.setCheckCode(checkCode);
			lisMedicalDetailRequest.setExamTypeCode(examTypeCode);
			
			// The user ID is copied only when it is non-null and non-empty; otherwise the request
			// leaves it unset.
			if (SessionUtil.getInstance(this).getSession().getUserId() != null && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())) {
				lisMedicalDetailRequest.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
			}
			
			// Get the current installed version
			int versionCodeIn = 0;
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						"renberio.medical.slyy", 0);
				versionCodeIn = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			lisMedicalDetailRequest.setCurrentVison(String.valueOf(versionCodeIn));
			
			this.showWaitingDialog(null); 
			// using the background worker object to send the detail request
			LisMedicalDetailBackgroundWorker lbw = new LisMedicalDetailBackgroundWorker(this);
			lbw.execute(lisMedicalDetailRequest);
		}
	}

	/**
	 * A SimpleAdapter that binds rows exactly like its base class and only changes each row's
	 * background.
	 */
	public class SpecialAdapter extends SimpleAdapter {  
	      
        public SpecialAdapter(Context context,  
                List<? extends Map<String, ?>> data, int resource,  
                String[] from, int[] to) {  
            super(context, data, resource, from, to);  
        }  
  
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            // The base adapter binds or reuses the row view first. The background is then set on
            // every call, because a recycled view still carries the colour of the row it showed
            // before.
            View view = super.getView(position, convertView, parent);  

            // 利用余数0，1，0，1，... 区分不同的背景颜色  
            if(position % 2 == 0) {  
                view.setBackgroundColor(getResources().getColor(R.color.lis_item_colorone));  
            } else {  
                view.setBackgroundColor(getResources().getColor(R.color.lis_item_colortwo));  
            }  
  
            return view;  
        }  
	}  
}
