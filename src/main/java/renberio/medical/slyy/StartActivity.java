/*
 * Launch screen that shows the waiting dialog, builds one Config for a version check in onCreate,
 * and sends it from onResume. The config carries this package's version code as a number and,
 * looked up by the fixed package name, as a string, plus the session user id when present and
 * non-empty. Each resume first checks the network. Without one, a non-cancelable dialog offers
 * system settings or finishing, and nothing is sent. With one, StartBackgroundWorkder runs with 1
 * as its second argument.
 */
package renberio.medical.slyy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.Config;
import renberio.medical.slyy.remote.wsbw.StartBackgroundWorkder;
import renberio.medical.slyy.session.SessionUtil;

/**
 * 开始界面
 */
public class StartActivity extends BaseActivity {

	/**
	 * Built once in onCreate and reused by every onResume, so each resume sends the same version
	 * and user id.
	 */
	Config	config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		showWaitingDialog(null);

		config = new Config();
		try {
			config.setCurrentVersion(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup sends version 0 instead of aborting the start.
			config.setCurrentVersion(0);
		}
		config.setOptType(BaseBean.OPT_TYPE_GET_CURRENT_VERSION);

		// A missing session or an empty id leaves the config's user id unset.
		if (SessionUtil.getInstance(this).getSession() != null
				&& SessionUtil.getInstance(this).getSession().getUserId() != null
				&& !"".equals(SessionUtil.getInstance(this).getSession().getUserId()))
			config.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
		
		int versionCodeIn = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
			versionCodeIn = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		config.setCurrentVison(String.valueOf(versionCodeIn));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!CheckUtil.checkNetwork(this)) {
			new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.error_check_network))
					.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							StartActivity.this.startActivity(intent);
						}
					}).setNegativeButton("退出", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							StartActivity.this.finish();
						}
					}).show();
			return;
		}
		StartBackgroundWorkder sbw = new StartBackgroundWorkder(this, 1);
		sbw.execute(config);

	}
}
