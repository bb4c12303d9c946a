/*
 * Lets the signed-in user enter a real name and a pati ID and submit them as a card verification.
 * onCreate prefills both fields from the session and shows a hint toast unless UserEditFlag is
 * USER_EDIT_FLAG. onEditInfoClick checks the network, builds a User from the form and session,
 * shows the waiting dialog and hands the User to UserBackgroundWorker.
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

public class EditInfoInActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_in);
		this.showBackButton();
		this.setTitleText(R.string.bonding_in_card_info);

		User session = SessionUtil.getInstance(this).getSession();
		if (session.getURealNm() != null) {
			// The view with id editInfoIdentityId holds the real name on this screen;
			// onEditInfoClick reads the name back from the same view.
			EditText realName = (EditText) this.findViewById(R.id.editInfoIdentityId);
			realName.setText(session.getURealNm());
		}

		if (session.getPatiID() != null) {
			EditText patiId = (EditText) this.findViewById(R.id.editInfoPatiID);
			patiId.setText(session.getPatiID());
		}
		// A hint toast is shown unless UserEditFlag is USER_EDIT_FLAG.
		if (getIntent().getIntExtra("UserEditFlag", 0) != PersonalInfoActivity.USER_EDIT_FLAG)
			Toast.makeText(this, getString(R.string.bonding_edit_in_alert), Toast.LENGTH_SHORT).show();
	}

	public void onEditInfoClick(View view) {

		// 1、检查是否网络正常
		if (!CheckUtil.checkNetwork(this)) {
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
			return;
		}

		User user = new User();
		user.setUserId(SessionUtil.getInstance(EditInfoInActivity.this).getSession().getUserId());
		EditText realName = (EditText) this.findViewById(R.id.editInfoIdentityId);
		user.setURealNm(realName.getText().toString());

		// Only the real name is required; an empty pati ID is still sent.
		if (user.getURealNm() == null || "".equals(user.getURealNm())) {
			Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
			realName.requestFocus();
			return;
		}
		EditText patiId = (EditText) this.findViewById(R.id.editInfoPatiID);
		user.setPatiID(patiId.getText().toString());

		String realNmSt = SessionUtil.getInstance(EditInfoInActivity.this).getSession().getURealNm();
		String outPatiIdSt = SessionUtil.getInstance(EditInfoInActivity.this).getSession().getOutPatiID();
		String tel = SessionUtil.getInstance(EditInfoInActivity.this).getSession().getUTel();
		// Only when the typed name matches the session name exactly are the session's outpatient
		// ID and phone attached. After any edit the User carries just userId, name and pati ID.
		if (realName.getText().toString().equals(realNmSt)) {
			user.setURealNm(realNmSt);
			user.setOutPatiID(outPatiIdSt);
			user.setUTel(tel);
		}

		// userID is set only when the session user id is non-null and non-empty.
		if (SessionUtil.getInstance(EditInfoInActivity.this).getSession().getUserId() != null
				&& !"".equals(SessionUtil.getInstance(EditInfoInActivity.this).getSession().getUserId())) {
			user.setUserID(SessionUtil.getInstance(EditInfoInActivity.this).getSession().getUserId());
		}

		// 获取当前VISION 号
		int versionCodeIn = 0;
		// If the package lookup fails, version code 0 is sent.
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
			versionCodeIn = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		user.setCurrentVison(String.valueOf(versionCodeIn));
		showWaitingDialog(null);
		// The operation type is set last, just before the worker receives the User.
		user.setOptType(BaseBean.OPT_TYPE_VERIFY_CARD_IN);

		UserBackgroundWorker ubw = new UserBackgroundWorker(this);

		ubw.execute(new User[] { user });

	}
}
