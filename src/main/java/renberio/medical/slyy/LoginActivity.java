/*
 * Runs the login screen: it shows the app version, hides the change-password controls, and handles
 * registration, login and password recovery. Login and recovery each check the network and build a
 * User with an opt type, the session's stored user ID when present and the installed version code,
 * then pass it to UserBackgroundWorker. Login first saves a config whose flag is reset to 0, then
 * validates the typed ID and password. Recovery asks for confirmation and sends the typed ID with
 * the device IMEI.
 */
package renberio.medical.slyy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.CenterEastFlag;
import renberio.medical.slyy.model.User;
import renberio.medical.slyy.remote.wsbw.UserBackgroundWorker;
import renberio.medical.slyy.session.ConfigUtil;
import renberio.medical.slyy.session.SessionUtil;

public class LoginActivity extends BaseActivity {
	
	TextView versionName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById();
		initView();
	}
	
	/**
	 * 创建界面上的控件的引用
	 */
	private void findViewById(){
		versionName = (TextView) findViewById(R.id.more_version_name);
	}
	
	/**
	 * 设置初始界面
	 */
	private void initView(){
		ImageView changePasswordIm = (ImageView)findViewById(R.id.login_change_password_im);
		Button changePassword = (Button)findViewById(R.id.login_change_password);
		changePasswordIm.setVisibility(View.GONE);
		changePassword.setVisibility(View.GONE);
		// The version label is a fixed prefix plus versionName; if the package lookup fails, the
		// label keeps its layout text but still gets the new color below.
		try{  
            versionName.setText("公测版v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);  
        }catch(PackageManager.NameNotFoundException e){  
            e.printStackTrace();  
        }  
		versionName.setTextColor(getResources().getColor(R.color.date_item_textcolor));
	}
	
	/**
	 * 用户注册
	 * 
	 * @param view
	 */
	public void onCallRegestryClick(View view) {
		//跳转至注册页面
		Intent intent = new Intent(getString(R.string.ACTION_REGESTRY_ACTIVITY));
		startActivityForResult(intent, 0);
	}
	
	/**
	 * 用户登入
	 * 
	 * @param view
	 */
	public void onLoginClick(View view) {
		if (!CheckUtil.checkNetwork(LoginActivity.this)) {
			// 检查网络是否打开
			Toast.makeText(LoginActivity.this,
					getString(R.string.error_check_network), Toast.LENGTH_SHORT)
					.show();
		} else {
			CenterEastFlag cef = new CenterEastFlag();
			// The flag is reset and saved before any input is checked, so even a rejected login
			// attempt leaves it at 0; a failed save is only logged.
			cef.setCenterEastFlag(0);
			try {
				ConfigUtil.getInstance(LoginActivity.this).saveConfig(cef);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			User user = new User(); // 创建一个User类，准备将用户名和密码存入，然后传输出去
			/**
			 * 将用户ID选择器与输入框关联
			 */
			EditText userName = (EditText) findViewById(R.id.loginIdentityId);
			// The typed ID goes through setUserId; the session's stored ID is attached separately
			// through setUserID below.
			user.setUserId(userName.getText().toString());
			/**
			 * 判断输入框中的用户ID是否为空，若为空（""），则弹出提示Toast
			 */
			if (user.getUserId() != null && !"".equals(user.getUserId())) {
				/**
				 * 将密码选择器与输入框关联
				 */
				EditText password = (EditText) findViewById(R.id.loginPassword);
				user.setUPass(password.getText().toString());
				
				/**
				 * 判断密码输入位数
				 */
				switch (CheckUtil.getInstance().checkPassLevel(user.getUPass())) {
				case 0: // 密码为空
					Toast.makeText(LoginActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
					password.requestFocus();
					break;
				case 1: // 密码过短
					Toast.makeText(LoginActivity.this, "密码不能小于六位",
							Toast.LENGTH_SHORT).show();
					password.requestFocus();
					break;
				default:
					user.setOptType(BaseBean.OPT_TYPE_USER_LOGIN);
					// The stored session ID is sent only when a session exists and holds a
					// non-empty ID.
					if(SessionUtil.getInstance(LoginActivity.this).getSession() != null
							&& SessionUtil.getInstance(LoginActivity.this).getSession().getUserId() != null
							&& !"".equals(SessionUtil.getInstance(LoginActivity.this).getSession().getUserId())){
						user.setUserID(SessionUtil.getInstance(LoginActivity.this).getSession().getUserId());
					}
					// Falls back to 0 when the fixed package name is not found, so the request
					// then carries "0".
					int versionCodeIn = 0;
			        try {
						PackageInfo info = LoginActivity.this.getPackageManager()
								.getPackageInfo("renberio.medical.slyy", 0);
						versionCodeIn = info.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
			        user.setCurrentVison(String.valueOf(versionCodeIn));
					/**
					 * 将打包好的信息传输出去
					 */
					showWaitingDialog(null);
					// The waiting dialog is shown first, then the worker runs the request
					// asynchronously.
					UserBackgroundWorker ubw = new UserBackgroundWorker(this);
					ubw.execute(user);
					break;
				}
			} else {
				Toast.makeText(LoginActivity.this, "请输入用户名",
						Toast.LENGTH_SHORT).show();
				userName.requestFocus();
			}
		}

	}
	
	/**
	 * 找回密码
	 * 
	 * @param view
	 */
	public void onFindPasswdBackClick(View view){
		if (!CheckUtil.checkNetwork(LoginActivity.this)) {
			// 检查网络是否打开
			Toast.makeText(LoginActivity.this,
					getString(R.string.error_check_network), Toast.LENGTH_SHORT)
					.show();
		} else {
			EditText userName = (EditText) findViewById(R.id.loginIdentityId);
			// Read once before the dialog opens and captured as final by the listener, so edits
			// made while the dialog is open are not sent.
			final String userId=userName.getText().toString();
			if (userId != null && !"".equals(userId)) {
				new AlertDialog.Builder(this)
				.setTitle("找回密码")
			    .setMessage("找回密码后，将会更改当前的密码，确定吗？")
			    .setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only after the user confirms; unlike login, no password is read and
						// no waiting dialog is shown before the worker starts.
						User user = new User();
						user.setUserId(userId);
						user.setImei(SessionUtil.getInstance(LoginActivity.this).getIMEI());
						user.setOptType(BaseBean.OPT_TYPE_FIND_PASSWD_BACK);
						if(SessionUtil.getInstance(LoginActivity.this).getSession() != null
								&& SessionUtil.getInstance(LoginActivity.this).getSession().getUserId() != null
								&& !"".equals(SessionUtil.getInstance(LoginActivity.this).getSession().getUserId())){
							user.setUserID(SessionUtil.getInstance(LoginActivity.this).getSession().getUserId());
						}
						int versionCodeIn = 0;
				        try {
							PackageInfo info = LoginActivity.this.getPackageManager()
									.getPackageInfo("renberio.medical.slyy", 0);
							versionCodeIn = info.versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
				        user.setCurrentVison(String.valueOf(versionCodeIn));
						UserBackgroundWorker ubw = new UserBackgroundWorker(LoginActivity.this);
						ubw.execute(user);
					}
				}).setNegativeButton("否", null).show();
			}else{
				Toast.makeText(LoginActivity.this, "请输入用户名",
						Toast.LENGTH_SHORT).show();
				userName.requestFocus();
			}
		}
	}
}
