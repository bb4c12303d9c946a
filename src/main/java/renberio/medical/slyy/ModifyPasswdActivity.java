/*
 * Changes the signed-in user's password. onModifyPasswdClick checks the network, validates the old
 * password, grades the new one through CheckUtil.checkPassLevel and checks that it matches the
 * repeat field. On success it writes the new password, the old password and operation type 2 into
 * the session User, then sends that User to ModifyPasswdBackgroundWorker. Each failed check shows
 * a toast, moves focus to the field at fault and stops.
 */
package renberio.medical.slyy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.User;
import renberio.medical.slyy.remote.wsbw.ModifyPasswdBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

public class ModifyPasswdActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_modify_passwd);
		
		showBackButton();
		
		setTitleText(R.string.title_modify_passwd);
	}
	
	public void onModifyPasswdClick(View view) {

		if (!CheckUtil.checkNetwork(this)) {
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
		} else {
			
			EditText newPass = (EditText)findViewById(R.id.editInfoPassword);
			String nPass = newPass.getText().toString();
			
			EditText cmpPass = (EditText)findViewById(R.id.editInfoPasswordCmp);
			String cPass = cmpPass.getText().toString();
			
			EditText oldPass = (EditText)findViewById(R.id.editInfoOlsPassword);
			String oPass = oldPass.getText().toString();
			
			// Old password check
			if (oPass != null && !"".equals(oPass)) {
				if (oPass.length() < 6) {
					Toast.makeText(this, "密码不能小于六位", Toast.LENGTH_SHORT).show();
					oldPass.requestFocus();
					return;
				}
			} else {
				Toast.makeText(this, "请输入原始密码", Toast.LENGTH_SHORT).show();
				oldPass.requestFocus();
				return;
			}
			
			// Return codes 0, 1 and 5 stop with a toast and focus on the new-password field. Codes
			// 2, 3 and 4 set a high, medium or low strength label and let the flow continue. Any
			// other value continues without changing the label.
			switch(CheckUtil.getInstance().checkPassLevel(nPass)) {
			case 0:
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				newPass.requestFocus();
				return;
			case 1:
				Toast.makeText(this, "密码不能小于六位", Toast.LENGTH_SHORT).show();
				newPass.requestFocus();
				return;
			case 2:
				TextView passLevel = (TextView)findViewById(R.id.editInfoPassLevel);
				passLevel.setTextColor(getResources().getColor(R.color.date_item_textcolor));
				passLevel.setText("密码安全等级：高");
				break;
			case 3:
				TextView passLevel1 = (TextView)findViewById(R.id.editInfoPassLevel);
				passLevel1.setTextColor(getResources().getColor(R.color.date_item_textcolor));
				passLevel1.setText("密码安全等级：中");
				break;
			case 4:
				TextView passLevel2 = (TextView)findViewById(R.id.editInfoPassLevel);
				passLevel2.setTextColor(getResources().getColor(R.color.date_item_textcolor));
				passLevel2.setText("密码安全等级：弱");
				break;
			case 5:
				Toast.makeText(this, "密码中包含非法字符", Toast.LENGTH_SHORT).show();
				newPass.requestFocus();
				return;
			default:
				break;
			}
			
			// The match check runs only after the strength check passes, so a mismatched pair
			// whose new password is also invalid reports the strength problem first.
			if (!nPass.equals(cPass)) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				newPass.requestFocus();
			} else {
				
				this.showWaitingDialog(null); 
				
				SessionUtil.getInstance(this).getSession().setUPass(nPass);
				SessionUtil.getInstance(this).getSession().setOldPass(oPass);
				SessionUtil.getInstance(this).getSession().setOptType(2);
				
				// The worker is given the session User on which the new password, the old password
				// and operation type 2 were just set.
				User user = SessionUtil.getInstance(this).getSession();
				
				// Only a non-null, non-empty user ID is copied into setUserID.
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
				
				ModifyPasswdBackgroundWorker mpbw = new ModifyPasswdBackgroundWorker(this);
				mpbw.execute(user);
			}
		}
	}
}
