/*
 * Entry screen for lab results. It offers three actions, each a click handler that takes a View.
 * One handler checks the network and, if the session holds both a member code and a password,
 * sends a LisMedicalCodeRequest through a background worker; if either is missing, it opens the
 * medical-info edit screen instead. Another handler shows a notice dialog, and the last opens the
 * edit screen with MEDICAL_FLAG.
 */
package renberio.medical.slyy;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.LisMedicalCodeRequest;
import renberio.medical.slyy.remote.wsbw.LisMedicalCodeBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

public class MedicalLisSelectorActivity extends BaseActivity {

	/**
	 * Values for the "MedicalEditFlag" extra. Only MEDICAL_FLAG is sent here, and the redirect
	 * inside onOutMedicalLisClick sends no flag.
	 */
	public final static int LIS_OUT_FLAG = 0;
	public final static int MEDICAL_FLAG = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_lis_selector);
		
		setTitleText(R.string.medical_lis_title);
		showBackButton();
	}
	
	/**
	 * The single View parameter matches the signature Android requires for layout onClick
	 * handlers. The dialog has only an OK button with no listener, so tapping OK just closes it.
	 */
	public void onBuildingClick(View view) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示信息");
		dialog.setMessage(getString(R.string.module_building));
		dialog.setPositiveButton(R.string.button_ok, null);
		dialog.show();
	}
	
	public void onOutMedicalLisClick(View view) {
		// Check the internet access
		if (!CheckUtil.checkNetwork(this)) {
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
		} else {
			
			String membCode = SessionUtil.getInstance(this).getSession().getMembCode();
			String appExamPW = SessionUtil.getInstance(this).getSession().getMembPass();
			
			// Both the member code and the password must be non-empty. If either is null or "",
			// the user is sent to enter them instead of a request going out without credentials.
			if (membCode == null || "".equals(membCode)
					|| appExamPW == null || "".equals(appExamPW)) {
				// Turn to the edit medical page, We need Medical Number and Pass to query the data
				Intent intent = new Intent(getString(R.string.ACTION_EDIT_MEDICAL_INFO));
				startActivity(intent);
			} else {	
				LisMedicalCodeRequest lisMedicalCodeRequest = new LisMedicalCodeRequest();
				lisMedicalCodeRequest.setMembCode(SessionUtil.getInstance(this).getSession().getMembCode());
				lisMedicalCodeRequest.setAppExamPW(SessionUtil.getInstance(this).getSession().getMembPass());
				// The user ID is attached only when it is non-null and non-empty.
				if (SessionUtil.getInstance(this).getSession().getUserId() != null && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())) {
					lisMedicalCodeRequest.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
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
				lisMedicalCodeRequest.setCurrentVison(String.valueOf(versionCodeIn));
				
				// The waiting dialog opens before the worker starts; the worker receives this
				// activity.
				this.showWaitingDialog(null); 
				// using the background worker object to send the lis code request
				LisMedicalCodeBackgroundWorker lbw = new LisMedicalCodeBackgroundWorker(this);
				lbw.execute(lisMedicalCodeRequest);
			}
		}
	}
	
	public void onEditMedicalClick(View view) {

		Intent intent = new Intent(getString(R.string.ACTION_EDIT_MEDICAL_INFO));
		intent.putExtra("MedicalEditFlag", MEDICAL_FLAG);
		startActivity(intent);
	}
}
