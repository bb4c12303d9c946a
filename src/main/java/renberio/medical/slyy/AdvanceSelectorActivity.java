/*
 * Entry screen of the appointment flow, with handlers to start a booking, list existing bookings
 * or open patient management. Each handler first checks the network and shows a toast when there
 * is none. The booking and list handlers build a request carrying the session's user ID and the
 * app's version code, show a waiting dialog and hand the request to a background worker. For a
 * booking, the configured center flag decides whether a sub-division request or a plain division
 * request is sent.
 */
package renberio.medical.slyy;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.AdvanceListRequest;
import renberio.medical.slyy.model.DivisionRequest;
import renberio.medical.slyy.model.DivisionSubRequest;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.remote.wsbw.AdvanceListBackgroundWorker;
import renberio.medical.slyy.remote.wsbw.DivisionBackgroundWorker;
import renberio.medical.slyy.remote.wsbw.DivisionSubBackgroundWorker;
import renberio.medical.slyy.session.ConfigUtil;
import renberio.medical.slyy.session.SessionUtil;

/**
 * 预约主页面
 */
public class AdvanceSelectorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置View
		setContentView(R.layout.activity_advance_selector);

		// 设置标题
		setTitleText(R.string.advance_title);

		// 显示返回按钮
		showBackButton();
	}
	
	/**
	 * Public with a View parameter so it can serve as a click handler; the network is checked here
	 * and again inside onDivision.
	 */
	public void onAdvanceClick(View view){
		if(!CheckUtil.checkNetwork(this)){
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}
		this.onDivision();
	}
	
	public void onAdvanceListClick(View view){
		if(!CheckUtil.checkNetwork(this)){
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}
		AdvanceListRequest advanceListRequest = new AdvanceListRequest();
		advanceListRequest.setUk(SessionUtil.getInstance(this).getSession().getHash());
		advanceListRequest.setPg("0");
		// UserID is left unset when the session user is null or empty, rather than being sent as
		// null or as an empty string.
		if(SessionUtil.getInstance(this).getSession().getUserId() != null && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())){
			advanceListRequest.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
		}
		//添加版本号
		int currentVison = 0;
		// If the package lookup fails, the version stays 0 and the request is still sent with "0".
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
			currentVison = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		advanceListRequest.setCurrentVison(String.valueOf(currentVison));

		// The dialog is shown before execute, so it is already up while the worker runs.
		showWaitingDialog(null);
		AdvanceListBackgroundWorker atbw = new AdvanceListBackgroundWorker(this);
		//将事务加入线程池队列，执行。
		atbw.execute(advanceListRequest);
	}
	
	public void onPatientClick(View view){
		if(!CheckUtil.checkNetwork(this)){
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}
        Intent intent = new Intent(getString(R.string.ACTION_PATIENT_ACTIVITY));
        Bundle bundle = new Bundle();

        // The bundle is empty, so the patient screen receives no extras from here.
        intent.putExtras(bundle);
        startActivity(intent);
	}

	/**
	 * 加载科室数据
	 */
	private void onDivision() {
		//判断网络状况
		if(!CheckUtil.checkNetwork(this)){
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}
		//检验中心区别
		if (ConfigUtil.getInstance(this).getConfig().getCenterEastFlag()==WebServiceRemoter.EAST_FLAG){
	        //创建请求的对象
	        DivisionSubRequest divisionSubRequest = new DivisionSubRequest();

	        if(SessionUtil.getInstance(this).getSession().getUserId() != null && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())){
	        	divisionSubRequest.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
			}
			//添加版本号
			int currentVison = 0;
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
				currentVison = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			divisionSubRequest.setCurrentVison(String.valueOf(currentVison));

			showWaitingDialog(null);
			//创建一个后台运行调用科室列表的实例
	        DivisionSubBackgroundWorker dbw = new DivisionSubBackgroundWorker(this);
	        //将事务加入线程池队列，执行。
	        dbw.execute(divisionSubRequest);
		}else {
			//创建请求的对象
	        DivisionRequest divisionRequest = new DivisionRequest();
	        
	        if(SessionUtil.getInstance(this).getSession().getUserId() != null && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())){
	        	divisionRequest.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
			}
			//添加版本号
			int currentVison = 0;
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
				currentVison = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			divisionRequest.setCurrentVison(String.valueOf(currentVison));
			showWaitingDialog(null);
			//创建一个后台运行调用科室列表的实例
	        DivisionBackgroundWorker dbw = new DivisionBackgroundWorker(this);
	        //将事务加入线程池队列，执行。
	        dbw.execute(divisionRequest);
		}
	}
}
