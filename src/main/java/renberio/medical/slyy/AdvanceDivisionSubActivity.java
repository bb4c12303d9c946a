/*
 * Lists the departments inside one department class and opens the doctor list either for the
 * department tapped or for a name search. It reuses the class screen's layout, so the same search
 * field and list view IDs apply. onCreate must run findViewById, then getData, then initView. Both
 * paths launch the doctor list action with fromFlag set to AdvanceSuccessActivity.FROM_COMMON.
 */
package renberio.medical.slyy;

import android.content.Intent;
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
import renberio.medical.slyy.model.DivisionSubResponse;

public class AdvanceDivisionSubActivity extends BaseActivity
{


	EditText divisionSearchEt;
	Button divisionSearchBt;
	ListView divisionSubList;

	private DivisionSubResponse divisionSubResponse;

	private List<Map<String, Object>> mData = null;
	private SimpleAdapter divisionSubItemListAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_division);
        setTitleText(R.string.advance_subdivision_title);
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
		divisionSubList = (ListView) findViewById(R.id.advance_division_name_listview);
	}

	private void getData() {
		divisionSubResponse = (DivisionSubResponse) getIntent().getSerializableExtra("DivisionSubResponse");
		mData = getServerData(divisionSubResponse);
	}

	/**
	 * Copies each department's ID, name, address and class ID into a map in list order, so adapter
	 * position i maps to getDeptList entry i. An empty list leaves the screen with no rows.
	 */
	private List<Map<String, Object>> getServerData(DivisionSubResponse divisionSubResponse)
	{

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < divisionSubResponse.getDeptList().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("DeptID", divisionSubResponse.getDeptList().get(i).getDeptID());
			map.put("DeptName", divisionSubResponse.getDeptList().get(i).getDeptName());
			map.put("Address", divisionSubResponse.getDeptList().get(i).getAddress());
			map.put("DeptClassID", divisionSubResponse.getDeptList().get(i).getDeptClassID());
			list.add(map);

		}

		return list;
	}

	private void initView() {
		// Only DeptName is displayed; the other keys are stored in the maps but not shown.
		divisionSubItemListAdapter = new SimpleAdapter(this, mData, R.layout.activity_advance_division_item, new String[]
				{ "DeptName" }, new int[]
				{ R.id.division_name_tv });

		divisionSubList.setAdapter(divisionSubItemListAdapter);
		divisionSubList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The ID is read from the response itself by position, which works because the
				// rows were built in the same order.
				String DeptID = divisionSubResponse.getDeptList().get(position).getDeptID();
				onDoctorList(DeptID);
			}
		});
	}

	private void onDoctorList(String DeptID) {

		// Without a network only a toast appears and nothing is launched.
		if (!CheckUtil.checkNetwork(this)) {
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getString(R.string.ACTION_DOCTOR_LIS_ACTIVITY));
		// The department ID becomes the pid filter for the doctor list.
		intent.putExtra("pid", DeptID);
		intent.putExtra("fromFlag", AdvanceSuccessActivity.FROM_COMMON);
		startActivity(intent);
	}
	
	public void onSearchDoctorList(View view)
	{
		if (!CheckUtil.checkNetwork(this))
		{
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getString(R.string.ACTION_DOCTOR_LIS_ACTIVITY));
		intent.putExtra("name", divisionSearchEt.getText().toString());
		// Compared with onDoctorList, the typed name replaces the department, pid is left empty
		// and deptFlag 1000 is added.
		intent.putExtra("pid", "");		
		intent.putExtra("fromFlag", AdvanceSuccessActivity.FROM_COMMON);
		intent.putExtra("deptFlag",1000);
		startActivity(intent);
	}

}
