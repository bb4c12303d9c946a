/*
 * Registration screen. It prefills the phone field from the device's line number and, on submit,
 * validates the form in a fixed order, stopping at the first failure with a toast and, for most
 * fields, focus on that field. Only when every check passes does it add the session user id if one
 * exists and the installed versionCode, show the waiting dialog, and send the new User with the
 * registration opt type through UserBackgroundWorker.
 */
package renberio.medical.slyy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import renberio.medical.slyy.check.CheckUtil;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.User;
import renberio.medical.slyy.remote.wsbw.UserBackgroundWorker;
import renberio.medical.slyy.session.SessionUtil;

/**
 * 名前：用户注册画面
 * 
 */
public class RegestryActivity extends BaseActivity 
{
    /**
     * Kept as a field because onCreate prefills it and onRegestryClick reads it back.
     */
    EditText mobileNumber;

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regestry);
        // 设定标题
        setTitleText(R.string.title_regestry);
        
        String lineNumber = SessionUtil.getInstance(this).getPhoneNumber();
        mobileNumber = (EditText) findViewById(R.id.editInfoMobileNumber);
        
        // A null line number becomes empty, so the prefix check below cannot throw.
        if (lineNumber == null)
        {
        	lineNumber = "";
        }
        // Example: "+86" followed by 11 digits is cut at index 3, leaving the 11 digits. A number
        // without the prefix is used as it is.
        if (lineNumber.startsWith("+86"))
        {
        	lineNumber = lineNumber.substring(3);
        }
        
        mobileNumber.setText(lineNumber);
        // 生成返回按钮
        showBackButton();
    }
    
    // 点击注册按钮后的操作
    public void onRegestryClick(View view)
    {
    	User user = new User();
    	
    	// 用户名，如果为空，提示
    	EditText userName = (EditText) findViewById(R.id.regestryUserId);
    	
    	// 取得用户名
    	user.setUserId(userName.getText().toString());
    	
    	// Checks run in a fixed order: user id, phone, email presence, email format, password,
    	// confirmation, agreement. Each failure returns, so only the first problem is reported.
    	if ((user.getUserId() == null) || ("".equals(user.getUserId())))
    	{
    		Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
    		userName.requestFocus();
    		return;
    	}
    	
    	// 手机号，如果为空，提示
    	user.setUTel(mobileNumber.getText().toString());

    	if ((user.getUTel() == null) || ("".equals(user.getUTel())))
    	{
    		Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
    		mobileNumber.requestFocus();
    		return;
    	}
    	// 邮箱地址
    	EditText email = (EditText) findViewById(R.id.regestryEmail);
    	
    	// 取得邮箱地址
    	user.setUEamil(email.getText().toString());
    	if ((user.getUEamil() == null) || ("".equals(user.getUEamil())))
    	{
    		Toast.makeText(this, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
    		email.requestFocus();
    		return;
    	}
    	
    	// 检查邮箱地址
    	if (! CheckUtil.getInstance().isEmailAddressCorrect(user.getUEamil()))
    	{
    		Toast.makeText(this, "请输入正确的邮箱地址格式", Toast.LENGTH_SHORT).show();
    		email.requestFocus();
    		return;
    	}
    	
    	// 密码，如果为空，提示
    	EditText password = (EditText) findViewById(R.id.regestryPassword);
    	
    	// 取得密码
    	user.setUPass(password.getText().toString());
    	
    	// 检查密码强度
    	int passLevel = CheckUtil.getInstance().checkPassLevel(user.getUPass());
    	// The value from checkPassLevel picks the outcome. 0 (empty), 1 (under six characters) and
    	// 5 (illegal characters) stop with a toast. 2, 3 and 4 label the strength high, medium and
    	// weak in the same color and let registration continue. Any other value continues without
    	// a label.
    	switch (passLevel) 
    	{
    		case 0:
    			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        		password.requestFocus();
        		return;
    		case 1:
    			Toast.makeText(this, "密码不能小于六位", Toast.LENGTH_SHORT).show();
        		password.requestFocus();
        		return;
    		case 2:
    			TextView tv = (TextView) findViewById(R.id.regestryPassLevel);
    			tv.setTextColor(getResources().
    					getColor(R.color.date_item_textcolor));
    			tv.setText("密码安全等级：高");
    			break;
    		case 3:
    			TextView tv1 = (TextView) findViewById(R.id.regestryPassLevel);
    			tv1.setTextColor(getResources().
    					getColor(R.color.date_item_textcolor));
    			tv1.setText("密码安全等级：中");
    			break;
    		case 4:
    			TextView tv2 = (TextView) findViewById(R.id.regestryPassLevel);
    			tv2.setTextColor(getResources().
    					getColor(R.color.date_item_textcolor));
    			tv2.setText("密码安全等级：弱");
    			break;
    		case 5:
    			Toast.makeText(this, "密码中包含非法字符", Toast.LENGTH_SHORT).show();
        		password.requestFocus();
        		return;
			default:
				break;
		}
    	
    	// 密码确认，如果为空，提示
    	EditText pwdCompare = (EditText) findViewById(R.id.regestryPasswordCmp);
    	String pwdCmp = pwdCompare.getText().toString();
    	
    	if ((pwdCmp == null) || ("".equals(pwdCmp)))
    	{
    		Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
    		pwdCompare.requestFocus();
    		return;
    	}
    	
    	// 两次密码不一致，提示
    	if (! user.getUPass().equals(pwdCmp))
    	{
    		// The comparison is exact and case-sensitive, so any difference from the first
    		// password stops registration.
    		Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
    		pwdCompare.requestFocus();
    		return;
    	}
    	
    	// 检查协议是否勾选，否则提示
    	CheckBox cb = (CheckBox) findViewById(R.id.regestryAgree);
    	// The agreement checkbox is checked last and moves no focus when it fails.
    	if (! cb.isChecked())
    	{
    		Toast.makeText(this, "请阅读并同意协议", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	// The session id is copied only when a session exists and its id is non-empty.
    	if (SessionUtil.getInstance(this).getSession() != null && 
    			SessionUtil.getInstance(this).getSession().getUserId() != null 
    			&& !"".equals(SessionUtil.getInstance(this).getSession().getUserId())){
       		user.setUserID(SessionUtil.getInstance(this).getSession().getUserId());
       	}
    	// Stays 0 if the package lookup fails, so the server receives "0".
    	int versionCodeIn = 0;
	   	try
	   	{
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
    	// The waiting dialog appears only after every check has passed, so the early returns above
    	// never leave it open.
    	showWaitingDialog(null);
    	user.setOptType(BaseBean.OPT_TYPE_REGESTRY_NEW_USER);
		// 访问远程WS
		UserBackgroundWorker ubw = new UserBackgroundWorker(this);
		// The worker sends the request to register the new user.
		ubw.execute(user);
    	
    }
}
