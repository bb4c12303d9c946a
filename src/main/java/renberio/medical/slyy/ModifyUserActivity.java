/*
 * Edits the signed-in user's sex and email. onCreate pre-fills the form from the session: a locked
 * user ID field, the radio button matching sex code "1" or "0", and the stored email.
 * onEditInfoClick builds a new User from the session's IDs, the chosen sex and the entered email.
 * It requires a well-formed email, marks the User with OPT_TYPE_EDIT_USER_INFO and sends it
 * through UserBackgroundWorker.
 */
package renberio.medical.slyy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.User;
import renberio.medical.slyy.remote.wsbw.UserBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

public class ModifyUserActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_modify_user);
		
		showBackButton();
		
		setTitleText(R.string.modify_user);
		
		User session = SessionUtil.getInstance(this).getSession();
		// The user ID is shown but made non-clickable and non-focusable, so it cannot be edited
		// here.
		if (session.getUserId() != null) {
			EditText userId = (EditText)findViewById(R.id.editInfouserid);
			userId.setClickable(false);
			userId.setFocusable(false);
			userId.setFocusableInTouchMode(false);
			userId.setText(session.getUserId());
			userId.setTextColor(getResources().getColor(R.color.date_item_textcolor));
		}
		
		if (session.getUSex() != null) {
			// "1" checks the man button and "0" checks the woman button; any other code leaves
			// both buttons as the layout sets them.
			if ("1".equals(session.getUSex())) {
				RadioButton sex = (RadioButton)findViewById(R.id.editInfoSexMan);
				sex.setChecked(true);
			} else if ("0".equals(session.getUSex())) {
				RadioButton sex = (RadioButton)findViewById(R.id.editInfoSexWoman);
				sex.setChecked(true);
			}
		}
		
		if (session.getUEamil() != null) {
			EditText email = (EditText)findViewById(R.id.editInfoEMail);
			email.setText(session.getUEamil());
		}
	}
	
	public void onEditInfoClick(View view) {
		if (!CheckUtil.checkNetwork(this)) {
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
		} else {
			
			// A new User is built here, so this method does not change the session's own object.
			User user = new User();
			user.setUserId(SessionUtil.getInstance(this).getSession().getUserId());
			user.setUHSID(SessionUtil.getInstance(this).getSession().getUHSID());
			
			RadioGroup sex = (RadioGroup)findViewById(R.id.editInfoSex);
			int value = sex.getCheckedRadioButtonId();
			// When no button is checked, getCheckedRadioButtonId returns -1, matches neither
			// branch, and no sex is set.
			if (value == R.id.editInfoSexMan) {
				user.setUSex("1");
			} else if (value == R.id.editInfoSexWoman) {
				user.setUSex("0");
			}
			
			EditText email = (EditText)findViewById(R.id.editInfoEMail);
			user.setUEamil(email.getText().toString());

			// Empty check
			if (user.getUEamil() != null && !"".equals(user.getUEamil())) {
				if (!CheckUtil.getInstance().isEmailAddressCorrect(user.getUEamil())) {
					Toast.makeText(this, "请输入正确的邮箱地址格式", Toast.LENGTH_SHORT).show();
					email.requestFocus();
					return;
				}
			} else {
				Toast.makeText(this, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
				email.requestFocus();
				return;
			}
			
			user.setOptType(BaseBean.OPT_TYPE_EDIT_USER_INFO);
			if (SessionUtil.getInstance(this).getSession().getUserId() != null && !"".equals(SessionUtil.getInstance(this).getSession().getUserId())) {
				user.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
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
			user.setCurrentVison(String.valueOf(versionCodeIn));
			
			UserBackgroundWorker ubw = new UserBackgroundWorker(this);
			ubw.execute(user);
		}
	}
}
