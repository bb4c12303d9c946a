/*
 * Shows a list of doctors parsed from the JSON passed to this screen, and keeps the department
 * block from that JSON, if there is one, for the right button. Tapping a row sends a doctor-detail
 * request for that doctor; on success the response JSON is handed to DoctorRegisterActivity. The
 * title and favorite labels depend on the module major type. The right button sends a
 * department-detail request and opens DepartmentRegisterActivity with the response.
 * DoctorListAdapter binds each DoctorData to a row of item_dr_list.
 */
package com.wellebex.hospitalcloudclientlib.activity.department;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.hospitalcloudclientlib.activity.registration.DoctorRegisterActivity;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.ui.widget.StepView;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 专家列表、科室医生列表Activity
 *
 */
public class DoctorListActivity extends BaseActivity {
	/**
	 * Non-null only when the arguments contained "department_data"; clickRightButton does nothing
	 * while it is null.
	 */
	private DepartmentData depData = null;
	private ListView listView;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonArguments) {
		addMainView(R.layout.activity_dr_list);
		StepView stepView = (StepView) findViewById(R.id.dr_list_step_view);
		listView = (ListView) findViewById(R.id.dr_list_listview);
		
		// Only major type 2 shows the step view; type 3 and every other value hide it.
		if (2 == getModuleMajorType()) {
			stepView.setVisibility(View.VISIBLE);
		} else if (3 == getModuleMajorType()) {
			stepView.setVisibility(View.GONE);
		} else {
			stepView.setVisibility(View.GONE);
		}

		// The "data" argument is a JSON string that is parsed a second time. Any failure here is
		// only logged, and the list then gets no adapter. depData keeps whatever was assigned
		// before the failure.
		try {
			String strData = JsonUtils.getStr(jsonArguments, "data");
			JSONObject jsonData = new JSONObject(strData);
			JSONObject jsonDep = JsonUtils.getJson(jsonData, "department_data");
			if (jsonDep != null) depData = new DepartmentData(jsonDep);
			List<DoctorData> listDoctor = DoctorData.parseDoctorListData(jsonData);
			listView.setAdapter(new DoctorListAdapter(this, listDoctor));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because the only adapter ever set on this list is a
				// DoctorListAdapter.
				DoctorListAdapter listAdapter = (DoctorListAdapter) parent.getAdapter();
				DoctorData drData = listAdapter.getItem(position);
				
				try {
					JSONObject jsonReq = new JSONObject();
					jsonReq.put("request_type", RequestConstants.REQUEST_DR_DETAIL);
					// The request entity is the serialized DoctorData of the tapped row.
					jsonReq.put("request_entity", drData.toJson());
					
					CloudUtils.sendRequests(DoctorListActivity.this, true, jsonReq, new JsonResultHandler() {
						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							// Type 2 uses a fixed title. Types 3 and 1 use the response's "name"
							// field, with a different fallback text each. Only type 1 passes the
							// "favorite"/"收藏" pair instead of "unfavorite". For any other type
							// nothing opens.
							if (2 == getModuleMajorType()) {
								openActivity(makeStyle(DoctorRegisterActivity.class, mModuleType,
										"专家挂号", "back", "返回", "unfavorite", "未收藏"),
										json.toString());
							} else if (3 == getModuleMajorType()) {
								String title = JsonUtils.getStr(json, "name");
								if (title == null) title = "科室医生";
								openActivity(makeStyle(DoctorRegisterActivity.class, mModuleType,
										title, "back", "返回", "unfavorite", "未收藏"),
										json.toString());
							} else if (1 == getModuleMajorType()) {
								String title = JsonUtils.getStr(json, "name");
								if (title == null) title = "我的医生";
								openActivity(makeStyle(DoctorRegisterActivity.class, mModuleType,
										title, "back", "返回", "favorite", "收藏"),
										json.toString());
							}
						}
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							// The failure response's "msg" field is shown as the message.
							MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void clickRightButton(View v) {
		if (depData != null) {
			try {
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", RequestConstants.REQUEST_DEP_DETAIL);
				jsonReq.put("request_entity", depData.toJson());
				
				CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
						// The new screen's title is the department name, and no right-button
						// labels are passed.
						openActivity(makeStyle(DepartmentRegisterActivity.class, mModuleType,
								depData.getName(), "back", "返回", null, null),
								json.toString());
					}
					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * List适配器
	 * 
	 */
	public class DoctorListAdapter extends CustomListAdapter<DoctorData> {
		/**
		 * These views are reassigned on every getView call, so after binding they refer to the
		 * last row bound.
		 */
		private TextView txtName, txtUnit, txtTitle;
		private ImageView imgDoctor;
		
		public DoctorListAdapter(Context context, List<DoctorData> data) {
			super(context, data);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// An existing row view is reused; a new one is inflated only when none is offered.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_dr_list, null);
			}
			
			imgDoctor = (ImageView) convertView.findViewById(R.id.doctor_imageview);
			txtName = (TextView) convertView.findViewById(R.id.doctor_name);
			txtUnit = (TextView) convertView.findViewById(R.id.doctor_unit);
			txtTitle = (TextView) convertView.findViewById(R.id.doctor_title);
			DoctorData drData = this.getItem(position);
			
			// A null item returns the view without binding any data to it.
			if (drData != null) {
				// R.drawable.dr_list_item_image is passed as the fallback image for the doctor's
				// picture.
				CloudUtils.downloadDoctorImage(DoctorListActivity.this.mThis, drData.getImage(), imgDoctor, R.drawable.dr_list_item_image);
				txtName.setText(drData.getName());
				txtUnit.setText(drData.getDepName());
				txtTitle.setText(drData.getTitle());
			}
			return convertView;
		}
	}
}
