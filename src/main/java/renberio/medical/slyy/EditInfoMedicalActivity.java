/*
 * Lets the user bind a medical-exam account by entering its code and password. onCreate pre-fills
 * both fields from the session when the session already holds a non-empty code and password, and
 * it shows a hint toast unless the caller passed MEDICAL_FLAG. onEditInfoClick checks the network,
 * writes the typed values onto the session's User, adds the user ID and app version code, shows
 * the waiting dialog and hands the User to a UserBackgroundWorker with the verify-medical
 * operation type.
 */
package renberio.medical.slyy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.User;
import renberio.medical.slyy.remote.wsbw.UserBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

public class EditInfoMedicalActivity extends BaseActivity {

	/**
	 * Both fields are bound in onCreate and are read again on each click, so they must not be null
	 * before onEditInfoClick runs.
	 */
	EditText membCode = null;
	EditText appExamPW = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_medical);
		showBackButton();
		setTitleText(R.string.bonding_medical_info);

		membCode = (EditText) findViewById(R.id.editInfoMembCode);
		appExamPW = (EditText) findViewById(R.id.editInfoAppExamPW);

		// The fields are pre-filled only when the session has both a code and a password. If
		// either is null or empty, the empty branch leaves both boxes blank.
		User session = SessionUtil.getInstance(this).getSession();
		if (session.getMembCode() == null
				|| "".equals(session.getMembCode())
				|| session.getMembPass() == null
				|| "".equals(session.getMembPass()) )
		{
		}
		else
		{
			if (session.getMembCode() != null)
				membCode.setText(session.getMembCode());
			if (session.getMembPass() != null)
				appExamPW.setText(session.getMembPass());
		}
		//进入页面提示
		int edit_flag = getIntent().getIntExtra("MedicalEditFlag", 0);
		// A missing MedicalEditFlag extra reads as 0, so the hint shows unless the caller passes
		// exactly MEDICAL_FLAG.
		if (edit_flag != MedicalLisSelectorActivity.MEDICAL_FLAG) {
			Toast.makeText(this, getString(R.string.bonding_edit_medical_alert), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The steps run in this order: network check, code check, password check, then the request.
	 * Each failure shows a toast, focuses the offending box where there is one, and returns before
	 * the waiting dialog opens.
	 */
	public void onEditInfoClick(View view) {
 		// 检查网络可用
		if (!CheckUtil.checkNetwork(this)) {
			Toast.makeText(
					this,
					getString(R.string.error_check_network),
					Toast.LENGTH_SHORT).show();
			return;
		} else {

			
			// The typed code is set on the User from getSession before it is validated, so an
			// empty entry has already been written to that object when the method returns.
			User user = SessionUtil.getInstance(this).getSession();
			user.setMembCode(membCode.getText().toString());
			// 输入判断
			if (user.getMembCode() == null || "".equals(user.getMembCode())) {
				Toast.makeText(this, "请输入体检账号", Toast.LENGTH_SHORT).show();
				membCode.requestFocus();
				return;
			}
			// The same password text fills both AppExamPW and MembPass, so the pre-fill in
			// onCreate shows it the next time the screen opens.
			user.setAppExamPW(appExamPW.getText().toString());
			user.setMembPass(appExamPW.getText().toString());
			// 输入判断
			if (user.getAppExamPW() == null || "".equals(user.getAppExamPW())) {
				Toast.makeText(this, "请输入体检密码", Toast.LENGTH_SHORT).show();
				appExamPW.requestFocus();
				return;
			}

			// The session user ID is copied only when it is non-empty. Otherwise the User keeps
			// whatever ID it already had.
			if (SessionUtil.getInstance(this).getSession().getUserId() == null
					|| "".equals(SessionUtil.getInstance(this).getSession()
							.getUserId())) {

			} else {
				user.setUserID(SessionUtil.getInstance(this).getSession()
						.getUserId());
			}
			// If the package lookup throws, the version code stays 0 and is sent as "0".
			int versionCodeIn = 0;
			try {

				PackageInfo packageInfo = getPackageManager().getPackageInfo(
						"renberio.medical.slyy", 0);
				versionCodeIn = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			user.setCurrentVison(String.valueOf(versionCodeIn));

			showWaitingDialog(null);
			//绑定
			user.setOptType(BaseBean.OPT_TYPE_VERIFY_MEDICAL);
			UserBackgroundWorker ubw = new UserBackgroundWorker(this);
			ubw.execute(user);
		}
	}

}
