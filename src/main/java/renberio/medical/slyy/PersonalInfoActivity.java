/*
 * Shows the personal-info screen and routes its rows. The two edit rows open edit screens with the
 * UserEditFlag extra, the password and user rows open their own screens, and logout asks for
 * confirmation. The find-password row, hidden in onCreate, sends the session user to the web
 * service after a confirmation. Logout clears the stored session and then the stored config, and
 * only when both report success does it set CLOSE_ALL, open login and finish.
 */
package renberio.medical.slyy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.User;
import renberio.medical.slyy.remote.wsbw.UserBackgroundWorker;
import renberio.medical.slyy.session.ConfigUtil;
import renberio.medical.slyy.session.SessionUtil;

/**
 * 名前：个人信息画面
 */
public class PersonalInfoActivity extends BaseActivity
{
	/**
	 * Sent with value 1 as the UserEditFlag extra by both edit rows.
	 */
	public static final int USER_EDIT_FLAG = 1; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        
        // 设定标题
        setTitleText(R.string.title_personal_info);
        
        // 生成返回按钮
        showBackButton();
        
        // 隐藏找回密码部分
        RelativeLayout findPasswdLayout = (RelativeLayout)findViewById(R.id.find_passwd_back);
        // GONE also removes the row from layout, so it takes no space.
        findPasswdLayout.setVisibility(View.GONE);
    }
    
    /**
     * 编辑用户个人信息（院外）
     */
    public void onEditOutPersonalClick(View view)
    {
    	Intent intent = new Intent(getString(R.string.ACTION_EDIT_OUT_INFO));
    	intent.putExtra("UserEditFlag", USER_EDIT_FLAG);
        startActivity(intent);
    }
    
    /**
     * 编辑用户个人信息（院内）
     */
    public void onEditInPersonalClick(View view)
    {
    	Intent intent = new Intent(getString(R.string.ACTION_EDIT_IN_INFO));
    	intent.putExtra("UserEditFlag", USER_EDIT_FLAG);
        startActivity(intent);
    }
    
    /**
     * 用户注销按钮后的操作
     */
    public void onLogoutClick(View view)
    {
    	new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出当前账户吗？")
		.setPositiveButton("是", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{	
					// Because of &&, removeConfig runs only when removeSession returned true. If
					// either returns false, the dialog closes and the user stays on this screen.
					if (SessionUtil.getInstance(PersonalInfoActivity.this).removeSession(null)
						&&ConfigUtil.getInstance(PersonalInfoActivity.this).removeConfig(null))
					{
						//设定返回结果
						setResult(CLOSE_ALL);
						//跳转至登录界面
						Intent intent = new Intent(getString(R.string.ACTION_LOGIN_ACTIVITY));
		                // Login is opened by an action string from resources, and finishing this
		                // screen keeps it off the back stack.
		                startActivity(intent);
		                PersonalInfoActivity.this.finish();
					}
			}
	
		}).setNegativeButton("否", null).show();
    }
    
    /**
     * 用户忘记密码后修改密码
     */
    public void onFindPasswdBackClick(View view)
    {
    	// 检查网络
		if (!CheckUtil.checkNetwork(this))
		{
			Toast.makeText(this, getString(R.string.error_check_network), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The request is sent only after confirmation, because finding the password back
			// changes the current one.
			new AlertDialog.Builder(this).setTitle("找回密码").setMessage("找回密码后，将会更改当前的密码，确定吗？")
			.setPositiveButton("是", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					//取得IMEI号码
					 SessionUtil.getInstance(PersonalInfoActivity.this).getSession()
					 .setImei(SessionUtil.getInstance(PersonalInfoActivity.this).getIMEI());
					 //操作种别
					 //更改种别更改为12
					 SessionUtil.getInstance(PersonalInfoActivity.this).getSession().setOptType(BaseBean.OPT_TYPE_FIND_PASSWD_BACK);
					 //获取用户信息
					 User user = SessionUtil.getInstance(PersonalInfoActivity.this).getSession();
					 
					 // The id is copied only when the session id is non-null and non-empty.
					 if (SessionUtil.getInstance(PersonalInfoActivity.this).getSession().getUserId()!=null 
							 && !"".equals(SessionUtil.getInstance(PersonalInfoActivity.this).getSession().getUserId())) {
				    		user.setUserID(SessionUtil.getInstance(PersonalInfoActivity.this).getSession().getUserId());
				   	}
					 
					 // Stays 0 if the package lookup fails, and is then sent as "0".
					 int versionCodeIn = 0;
				   	 try{
				   		//获取版本码
		    			PackageInfo info = 
		    					getPackageManager().getPackageInfo("renberio.medical.slyy", 0);
		    			versionCodeIn = info.versionCode;
		    		} 
		    		catch (PackageManager.NameNotFoundException e) 
		    		{
		    			e.printStackTrace();
		    		}
		   			user.setCurrentVison(String.valueOf(versionCodeIn));
					 
					// 访问远程WS
					UserBackgroundWorker ubw = new UserBackgroundWorker(PersonalInfoActivity.this);
					// The worker receives the session user with the IMEI, find-password opt type
					// and version set on it.
					ubw.execute(user);
				}
			}).setNegativeButton("否", null).show();
		}
    }
    
    /**
     * 修改密码
     */
    public void onModifyPasswdClick(View view)
    {
    	Intent intent = new Intent(getString(R.string.ACTION_MODIFY_PASSWD));
        startActivity(intent);
    }
    
    /**
     * 修改用户
     */
    public void onModifyUserClick(View view)
    {
    	Intent intent = new Intent(getString(R.string.ACTION_MODIFY_USER));
        startActivity(intent);
    }
}
