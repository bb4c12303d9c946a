/*
 * Lists lab test records from a LisMedicalCodeResponse passed in the starting intent, one row per
 * entry of its exam code list, each showing a fixed label and that entry's check date, under the
 * patient name taken from the session. Tapping a row sends that entry's check code, together with
 * the session's member credentials, an optional user id and the app's version code, to
 * LisMedicalItemBackgroundWorker while a waiting dialog shows. SpecialAdapter gives alternate rows
 * two different background colours.
 */
package renberio.medical.slyy;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.LisMedicalCodeResponse;
import renberio.medical.slyy.model.LisMedicalTypeRequest;
import renberio.medical.slyy.remote.wsbw.LisMedicalItemBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

public class MedicalLisCodeActivity extends BaseActivity
{
	private LisMedicalCodeResponse lisMedicalCodeResponse;
	private TextView name;
	private ListView lisItemListView;
	private List<Map<String, Object>> mData;
	private SpecialAdapter lisItemListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_lis_code);
		setTitleText(R.string.medical_lis_code_title);
		this.showBackButton();

		// Order matters: the views and the row data must exist before initView binds them.
		findViewById();
		getData();
		initView();
	}

	private void findViewById()
	{
		name = (TextView) findViewById(R.id.medical_code_name);
		lisItemListView = (ListView) findViewById(R.id.medical_code_name_listview);
	}

	private void getData()
	{
		lisMedicalCodeResponse = (LisMedicalCodeResponse) getIntent().getSerializableExtra(
				"LisMedicalCodeResponse");
		// getServerData reads the response's list straight away, so the starting intent must carry
		// this extra.
		mData = getServerData(lisMedicalCodeResponse);
	}

	private List<Map<String, Object>> getServerData(LisMedicalCodeResponse lisMedicalCodeResponse)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < lisMedicalCodeResponse.getExamCodeRList().size(); i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			// Every row gets the same label; only the date differs between rows.
			map.put("name", getString(R.string.medical_lis_code_name));
			// replaceAll swaps every 'T', so a date and a time joined by 'T' are shown with a
			// space between them.
			map.put("date", lisMedicalCodeResponse.getExamCodeRList().get(i).getCheckDate()
					.replaceAll("T", " "));
			list.add(map);
		}
		return list;
	}

	private void initView()
	{
		name.setText(SessionUtil.getInstance(this).getSession().getPatiName());
		lisItemListAdapter = new SpecialAdapter(this, mData,
				R.layout.activity_medical_lis_codelayout, new String[]
				{ "name", "date" }, new int[]
				{ R.id.medical_lis_code_name, R.id.medical_lis_code_date });
		lisItemListView.setAdapter(lisItemListAdapter);

		lisItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Row positions match list indexes because the rows were built in list order.
				String checkCode = lisMedicalCodeResponse.getExamCodeRList().get(position)
						.getCheckCode();
				onMedicalLisItem(checkCode);
			}
		});
	}

	private void onMedicalLisItem(String checkCode)
	{
		if (!CheckUtil.checkNetwork(this))
		{
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT)
					.show();
		} else
		{
			LisMedicalTypeRequest lisMedicalTypeRequest = new LisMedicalTypeRequest();
			lisMedicalTypeRequest.setMembCode(SessionUtil.getInstance(this).getSession()
					.getMembCode());
			lisMedicalTypeRequest.setAppExamPW(SessionUtil.getInstance(this).getSession()
					.getMembPass());
			lisMedicalTypeRequest.setCheckCode(checkCode);
			// The user id is added only when the session holds a non-empty one.
			if (SessionUtil.getInstance(MedicalLisCodeActivity.this).getSession().getUserId() != null
					&& !"".equals(SessionUtil.getInstance(MedicalLisCodeActivity.this).getSession()
							.getUserId()))
			{
				lisMedicalTypeRequest.setUserID(SessionUtil.getInstance(
						MedicalLisCodeActivity.this).getSession().getUserId());
			}

			int versionCodeIn = 0;
			try
			{
				// Reads the version code of this package; versionCodeIn stays 0 if the lookup
				// fails.
				PackageInfo info = getPackageManager().getPackageInfo(
						"renberio.medical.slyy", 0);
				versionCodeIn = info.versionCode;
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			lisMedicalTypeRequest.setCurrentVison(String.valueOf(versionCodeIn));
			this.showWaitingDialog(null);
			LisMedicalItemBackgroundWorker lbw = new LisMedicalItemBackgroundWorker(this);
			lbw.execute(lisMedicalTypeRequest);
		}
	}

	public class SpecialAdapter extends SimpleAdapter
	{
		public SpecialAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to)
		{
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			// The colour is set on every call so a reused row view never keeps the previous row's
			// colour; even positions (0, 2, 4) use colour one and odd positions use colour two.
			if (position % 2 == 0)
				view.setBackgroundColor(getResources().getColor(R.color.lis_item_colorone));
			else
				view.setBackgroundColor(getResources().getColor(R.color.lis_item_colortwo));
			return view;
		}
	}
}
