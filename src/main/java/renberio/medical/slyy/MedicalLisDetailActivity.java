/*
 * Shows one lab-result detail screen in one of two modes, chosen by what the launching intent
 * carries. getData runs before initView. It either keeps an ExamRepRItem, whose result and advice
 * text fill a single text view, or it turns a LisMedicalDetailResponse's TypeItem list into row
 * maps for a list view. getServerData also sets isCommonExam, and initView reads that flag to pick
 * a two-column or three-column row layout, so the order of these calls in onCreate matters.
 */
package renberio.medical.slyy;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.model.ExamRepRItem;
import renberio.medical.slyy.model.LisMedicalDetailResponse;
import renberio.medical.slyy.model.TypeItem;

public class MedicalLisDetailActivity extends BaseActivity {

	private ListView lisTypeListView;
	private List<Map<String, Object>> mData = null;
	private View medicalLisDetailMain;
	private LisMedicalDetailResponse lisMedicalDetailResponse;
	private TextView medicalTxtDetailMain;
	private ExamRepRItem examRepRItem;
	/**
	 * Stays true unless getServerData finds a non-empty test range on the first item; initView
	 * uses it to choose the row layout and the key set it binds.
	 */
	private boolean isCommonExam = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_lis_detail);
		
		setTitleText(R.string.medical_lis_detail_title);
		showBackButton();
		findViewById();
		getData();
		initView();
	}
	
	private void findViewById() {
		lisTypeListView = (ListView)findViewById(R.id.medical_lis_detail_listview);
		medicalLisDetailMain = findViewById(R.id.medical_lis_detail_main);
		medicalTxtDetailMain = (TextView)findViewById(R.id.medical_txt_detail_main);
	}

	private void getData() { 
		
		// An ExamRepRItem extra takes priority; only when it is absent is the
		// LisMedicalDetailResponse extra read and converted, so mData stays null in the text-panel
		// mode.
		if (getIntent().getSerializableExtra("ExamRepRItem") != null) {
			examRepRItem = (ExamRepRItem)getIntent().getSerializableExtra("ExamRepRItem");
		} else {
			lisMedicalDetailResponse = (LisMedicalDetailResponse)getIntent().getSerializableExtra("LisMedicalDetailResponse");
			mData = getServerData(lisMedicalDetailResponse);
		}
	}

	/**
	 * Builds one map per TypeItem with the keys "name" and "result", plus "range" for range-style
	 * lists; an absent or empty item list yields an empty list and leaves isCommonExam true.
	 */
	private List<Map<String, Object>> getServerData(LisMedicalDetailResponse lisMedicalDetailResponse) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if (lisMedicalDetailResponse.getTypeItemRList() != null && (lisMedicalDetailResponse.getTypeItemRList()).size() > 0) {
			TypeItem firstItem = lisMedicalDetailResponse.getTypeItemRList().get(0);
			// The first item decides whether the list shows a range column
			if (firstItem.getTestRange() != null && !"".equals(firstItem.getTestRange())) {
				isCommonExam = false;
			}
			
			for (int i = 0; i < (lisMedicalDetailResponse.getTypeItemRList()).size(); i++) {
				TypeItem typeItem = lisMedicalDetailResponse.getTypeItemRList().get(i);
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", typeItem.getTestName());
				map.put("result", typeItem.getTestResult() + typeItem.getTestStatus());
				// isCommonExam is fixed by the first item before the loop, so either every row
				// gets a "range" key or none does, which matches the single layout initView picks.
				if (!isCommonExam) {
					map.put("range", typeItem.getTestRange() + typeItem.getTestUnit());
				}
				
				list.add(map);
			}
			
			return list;
		}
		
		return list;
	}
	
	private void initView() {
		// Both containers start hidden and exactly one is then made visible, so the text panel and
		// the list never show at the same time.
		lisTypeListView.setVisibility(View.GONE);
		medicalLisDetailMain.setVisibility(View.GONE);
		
		if (examRepRItem != null) {
			medicalLisDetailMain.setVisibility(View.VISIBLE);
			medicalTxtDetailMain.setText(examRepRItem.getHResult() + examRepRItem.getHAdvice());
		} else {
			lisTypeListView.setVisibility(View.VISIBLE);
			if (isCommonExam) {
				SimpleAdapter detailListAdapter = new SimpleAdapter(this, mData,
						R.layout.activity_medical_lis_common_detailayout, new String[] {"name", "result"},
						new int[] {R.id.medical_lis_detail_name, R.id.medical_lis_detail_result});
				
				lisTypeListView.setAdapter(detailListAdapter);
			} else {
				SimpleAdapter detailListAdapter = new SimpleAdapter(this, mData,
						R.layout.activity_medical_lis_detaillayout, new String[] {"name", "result", "range"},
						new int[] {R.id.medical_lis_detail_name, R.id.medical_lis_detail_result, R.id.medical_lis_detail_range});
				
				// Only the three-column layout gets the selector background; the two-column list
				// keeps the default.
				lisTypeListView.setBackgroundResource(R.drawable.common_item_selector);
				lisTypeListView.setAdapter(detailListAdapter);
			}
		}
	}
}
