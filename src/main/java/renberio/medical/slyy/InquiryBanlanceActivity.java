/*
 * Shows balance rows for either an outpatient or an inpatient, chosen by the banlanceFlag intent
 * extra. getData builds a request from the session and the installed version code, shows the
 * waiting dialog and starts a background worker. When a result bean reaches repaint, it appends
 * rows to mData and rebuilds the adapter. BanlanceAdapter relabels two fixed text views in
 * inpatient mode.
 */
package renberio.medical.slyy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.BeanOutBalance;
import renberio.medical.slyy.model.Blance;
import renberio.medical.slyy.model.FeeinhospitalDetailRequest;
import renberio.medical.slyy.model.FeeinhospitalPrepaymentResponse;
import renberio.medical.slyy.model.PatientQueuePara;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.wsbw.BlanceBackgroundWorker;
import renberio.medical.slyy.remote.wsbw.InhospitalBlanceBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

/**
 * 余额信息查询
 * @category Activity
 * @package renberio.medical.slyy
 */

public class InquiryBanlanceActivity extends BaseActivity {

	private ListView balanceListView;
	private BanlanceAdapter balanceListAdapter;
	/**
	 * Row maps keyed patiName, banlance and sendTime; repaint only appends, so every result adds
	 * rows to the same list.
	 */
	private List<Map<String, Object>> mData = null;
	/**
	 * Holds -1 until getData reads the extra; BanlanceAdapter also reads it for each row it draws.
	 */
	private int banlanceFlag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_banlance);
		setTitleText(R.string.inquiry_banlance_title);
		showBackButton();
		balanceListView = (ListView)findViewById(R.id.inquiry_banlance_listView);
		mData = new ArrayList<Map<String,Object>>();
		getData();
		// The adapter is first set over the still-empty list; repaint rebuilds it once data
		// arrives.
		initView();
	}

	/**
	 * 获取余额信息
	 */
	private void getData(){
		// A missing extra means outpatient mode; a value equal to neither flag sends no request
		// and leaves the list empty.
		banlanceFlag = getIntent().getIntExtra("banlanceFlag", InquiryFeeSelectorActivity.BANLANCE_OUT_FLAG);
		//余额查询
		if(banlanceFlag == InquiryFeeSelectorActivity.BANLANCE_OUT_FLAG){
			PatientQueuePara pqp = new PatientQueuePara();
			pqp.setPatiID(SessionUtil.getInstance(this).getSession().getOutPatiID());
			pqp.setMobile(SessionUtil.getInstance(this).getSession().getUTel());
			pqp.setEastOutPatiID(SessionUtil.getInstance(this).getSession().getEastOutPatiID());
			// The user ID is set only when it is non-null and non-empty, so a session without one
			// leaves it out of the request.
			if(SessionUtil.getInstance(this).getSession().getUserId() != null && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())){
				pqp.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
			}
			PackageInfo packageInfo;
			int versionCodeIn = 0;
			try {
				// The version is looked up under a fixed package name; if that fails, 0 is sent as
				// the string "0".
				packageInfo = InquiryBanlanceActivity.this.getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
				versionCodeIn = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			pqp.setCurrentVison(String.valueOf(versionCodeIn));
			showWaitingDialog(null);

			// 启动后台异步访问
			BlanceBackgroundWorker ibw = new BlanceBackgroundWorker(this);
			ibw.execute(new PatientQueuePara[] { pqp });
		}

		//住院患者余额查询
		if(banlanceFlag == InquiryFeeSelectorActivity.BANLANCE_IN_FLAG){
			FeeinhospitalDetailRequest fdr = new FeeinhospitalDetailRequest();
			// Inpatient mode keys the request on the session's getPatiID rather than the
			// outpatient ID used above.
			fdr.setInPatiID(SessionUtil.getInstance(this).getSession().getPatiID());
			if(SessionUtil.getInstance(this).getSession().getUserId() != null && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())){
				fdr.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
			}
			PackageInfo packageInfo;
			int versionCodeIn = 0;
			try {
				packageInfo = InquiryBanlanceActivity.this.getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
				versionCodeIn = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			fdr.setCurrentVison(String.valueOf(versionCodeIn));
			showWaitingDialog(null);

			// 启动后台异步访问
			InhospitalBlanceBackgroundWorker ibbw = new InhospitalBlanceBackgroundWorker(this);
			ibbw.execute(new FeeinhospitalDetailRequest[] { fdr });
		}
	}

	@Override
	public void repaint(BaseBean bean) {
		if(bean instanceof Blance){
			Blance balance = (Blance) bean;
			// Rows come from the list only when the result is successful and the list is non-null;
			// each balance then becomes one row.
			if(balance.getBeanOutBalances() != null && balance != null && balance.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL){
				if(balance.getBeanOutBalances().size()>0){
					for(int i=0;i<balance.getBeanOutBalances().size();i++){
						BeanOutBalance outBalance = balance.getBeanOutBalances().get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("patiName", outBalance.getPatiName());
						map.put("banlance", outBalance.getBalance());
						// Every 'T' becomes a space, so a value of the form dateTtime shows as
						// date time.
						map.put("sendTime",outBalance.getSendDate().replaceAll("T", " "));
						mData.add(map);
					}
				}else{
					if(balance.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL){
						Toast.makeText(this, balance.getResultMessage(), Toast.LENGTH_LONG).show();
					}
					// A successful but empty list still adds one blank row, so the list shows an
					// empty item rather than nothing.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("patiName", "");
					map.put("banlance", "");
					map.put("sendTime", "");
					mData.add(map);
				}
			}else{
				// On failure the result message is shown as a toast and one blank row is added.
				if(balance.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL){
					Toast.makeText(this, balance.getResultMessage(), Toast.LENGTH_LONG).show();
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("patiName", "");
				map.put("banlance", "");
				map.put("sendTime", "");
				mData.add(map);
			}
		}

		if(bean instanceof FeeinhospitalPrepaymentResponse){
			FeeinhospitalPrepaymentResponse prepayment = (FeeinhospitalPrepaymentResponse) bean;
			// A successful prepayment gives a single row whose time column shows the admission
			// date.
			if(prepayment != null && prepayment.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("patiName", prepayment.getPatiName());
				map.put("banlance", prepayment.getBalance());
				map.put("sendTime", prepayment.getAdmitDate());
				mData.add(map);
			}else{
				if(prepayment.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL){
					Toast.makeText(this, prepayment.getResultMessage(), Toast.LENGTH_LONG).show();
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("patiName", "");
				map.put("banlance", "");
				map.put("sendTime", "");
				mData.add(map);
			}
		}
		// Rebuilds the adapter over mData so the appended rows are drawn.
		initView();
	}

	private void initView(){
		balanceListAdapter = new BanlanceAdapter(this, mData, R.layout.activity_inquiry_banlance_item,
				new String[] {"patiName","banlance","sendTime"},
				new int[] {R.id.inquiry_banlance_patient,R.id.inquiry_banlance_banlance,R.id.inquiry_banlance_time});
		balanceListView.setAdapter(balanceListAdapter);
	}

	/**
	 * Binds the three keys to the item's text views, then in inpatient mode swaps the balance and
	 * date labels for the inpatient strings; in outpatient mode the layout's own labels stay.
	 */
	public class BanlanceAdapter extends SimpleAdapter{
		List<Map<String, Object>> mDataAdapter;
		public BanlanceAdapter(Context context,
				List<Map<String, Object>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mDataAdapter = data;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView banlanceBanlanceTv = (TextView)v.findViewById(R.id.banlance_banlance_tv);
			TextView banlanceDateTv = (TextView)v.findViewById(R.id.banlance_date_tv);
			//住院患者余额查询
			if(banlanceFlag == InquiryFeeSelectorActivity.BANLANCE_IN_FLAG){
				banlanceBanlanceTv.setText(getString(R.string.banlance_inbanlance));
				banlanceDateTv.setText(getString(R.string.banlance_date));
			}
			return v;
		}

	}
}
