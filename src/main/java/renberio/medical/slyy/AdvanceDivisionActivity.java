/*
 * Lists the department classes passed in by the previous screen and lets the user drill into one
 * class or search doctors by name. onCreate binds the views, then getData turns the serialized
 * DivisionResponse extra into row maps before initView hands them to the adapter, so that order
 * must hold. Tapping a row sends a DivisionSubRequest through DivisionSubBackgroundWorker behind a
 * waiting dialog. The search button opens the doctor list activity directly.
 */
package renberio.medical.slyy;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.DivisionResponse;
import renberio.medical.slyy.model.DivisionSubRequest;
import renberio.medical.slyy.remote.wsbw.DivisionSubBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

public class AdvanceDivisionActivity extends BaseActivity
{

	EditText divisionSearchEt;
	Button divisionSearchBt;
	ListView divisionList;

	/**
	 * Kept after getData so the click listener can read the class ID straight from the response by
	 * row position.
	 */
	private DivisionResponse divisionResponse;
	private List<Map<String, Object>> mData = null;
	private SimpleAdapter divisionItemListAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_division);
        setTitleText(R.string.advance_division_title);
        showBackButton();
		showHomeBackButton();
        findViewById();
        getData();
        initView();
	}

	private void findViewById()
	{
		divisionSearchEt = (EditText) findViewById(R.id.advance_division_search_et);
		divisionSearchBt = (Button) findViewById(R.id.advance_division_search_bt);
		divisionList = (ListView) findViewById(R.id.advance_division_name_listview);
	}

	private void getData() {
		divisionResponse = (DivisionResponse) getIntent().getSerializableExtra("DivisionResponse");
		mData = getServerData(divisionResponse);
	}

	/**
	 * Copies each entry's ID and name into a map in list order, so adapter row i matches
	 * getDeptList entry i. An empty list yields no rows.
	 */
	private List<Map<String, Object>> getServerData(DivisionResponse divisionResponse)
	{

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < divisionResponse.getDeptList().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("DeptClassID", divisionResponse.getDeptList().get(i).getDeptClassID());
			map.put("DeptClassName", divisionResponse.getDeptList().get(i).getDeptClassName());
			list.add(map);
		}

		return list;
	}

	private void initView() {
		// Only the DeptClassName key is displayed, in the item's division_name_tv. DeptClassID
		// stays in the map without being shown.
		divisionItemListAdapter = new SimpleAdapter(this, mData, R.layout.activity_advance_division_item, new String[]
				{ "DeptClassName" }, new int[]
				{ R.id.division_name_tv });

		divisionList.setAdapter(divisionItemListAdapter);
		divisionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String DeptClassID = divisionResponse.getDeptList().get(position).getDeptClassID();
				onDivisionSub(DeptClassID);
			}
		});
	}

	private void onDivisionSub(String DeptClassID) {
		DivisionSubRequest divisionSubRequest = new DivisionSubRequest();

		// With no network the toast is shown and neither the dialog nor the request is started.
		if(!CheckUtil.checkNetwork(this))
		{
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}

		divisionSubRequest.setDeptClassID(DeptClassID);

		// The user ID is attached only when the session holds a non-null, non-empty value;
		// otherwise the request goes out without one.
		if (SessionUtil.getInstance(this).getSession().getUserId() != null
				&& !"".equals(SessionUtil.getInstance(this).getSession().getUserId())) {
			divisionSubRequest.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
		}

		// Stays 0 if the package lookup fails, so the request then carries "0" as its version.
		int versionCode = 0;

		try {
			PackageInfo info = getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		divisionSubRequest.setCurrentVison(String.valueOf(versionCode));

		// The dialog is shown before the worker starts its asynchronous request.
		showWaitingDialog(null);
		DivisionSubBackgroundWorker dsbw = new DivisionSubBackgroundWorker(this);
		dsbw.execute(divisionSubRequest);
	}

	public void onSearchDoctorList(View view)
	{
		if (!CheckUtil.checkNetwork(this))
		{
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getString(R.string.ACTION_DOCTOR_LIS_ACTIVITY));
		// Sends the typed text as the name filter, with an empty pid and deptFlag 1000. Unlike the
		// sub-department screen, it sets no fromFlag.
		intent.putExtra("name", divisionSearchEt.getText().toString());
		intent.putExtra("pid", "");
		intent.putExtra("deptFlag",1000);
		startActivity(intent);
	}
}
