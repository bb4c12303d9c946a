/*
 * Runs the registration screen. It collects a nickname, a password with confirmation and, when
 * none was passed in, a phone number, then calls UserManager.userSignup and closes on success.
 * renderContentView reads an optional phone from the launch parameters into strPhone and hides the
 * phone box when one is found. userSignup checks the inputs in order and uses strPhone ahead of
 * the edit box.
 */
package com.wellebex.hospitalcloudclientlib.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class UserSignupActivity extends BaseActivity {

    private ClearEditText editNickname = null;
    private ClearEditText editPhone = null;
    private ClearEditText editPassword = null;
    private ClearEditText editConfirm = null;
    private Button btnSignup = null;
    /**
     * Holds the phone from the launch parameters, or null when none was parsed. It is set once in
     * renderContentView and read on every sign-up tap.
     */
    private String strPhone = null;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonParam) {
        addMainView(R.layout.activity_user_signup);

        editNickname = (ClearEditText)findViewById(R.id.user_signup_nickname_edit);
        editPhone = (ClearEditText)findViewById(R.id.user_signup_phone_edit);
        editPassword = (ClearEditText)findViewById(R.id.user_signup_password_edit);
        editConfirm = (ClearEditText)findViewById(R.id.user_signup_confirm_edit);

        btnSignup = (Button)findViewById(R.id.user_signup_signup_button);
        btnSignup.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                UserSignupActivity.this.userSignup();
            }
        });

        try {
            // The "data" field holds a JSON object in string form, so it is parsed a second time
            // to reach "phone". If parsing fails, the exception is caught, strPhone stays null and
            // the phone box keeps its layout visibility.
            String strData = JsonUtils.getStr(jsonParam, "data");
            strPhone = JsonUtils.getStr(new JSONObject(strData), "phone");
            if (null != strPhone && strPhone.length() > 0) {
                editPhone.setVisibility(View.GONE);
            }
            else {
                editPhone.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void userSignup() {
        // Inputs are trimmed, so leading and trailing spaces never reach the request, and "abc "
        // in one box matches "abc" in the other.
        String strNickname = editNickname.getText().toString().trim();
        String strPassword = editPassword.getText().toString().trim();
        String strConfirm = editConfirm.getText().toString().trim();

        // Only the first failing check shows its message and takes focus. On a password mismatch,
        // focus goes back to the password box rather than the confirmation box.
        if (CommonUtils.isEmptyString(strNickname)) {
            MessageUtils.showMessage(this, "请填写您的昵称！");
            editNickname.requestFocus();
        }
        else if (CommonUtils.isEmptyString(strPassword)) {
            MessageUtils.showMessage(this, "密码不能为空！");
            editPassword.requestFocus();
        }
        else if (CommonUtils.isEmptyString(strConfirm)) {
            MessageUtils.showMessage(this, "确认密码不能为空！");
            editConfirm.requestFocus();
        }
        else if (!strPassword.equals(strConfirm)) {
            MessageUtils.showMessage(this, "两次输入的密码不一致！");
            editPassword.requestFocus();
        }
        else {
            // The phone is read from the edit box, on every tap, only when none came from the
            // launching screen.
            String phone = strPhone;
            if (CommonUtils.isEmptyString(phone)) {
                phone = editPhone.getText().toString().trim();
                if (CommonUtils.isEmptyString(phone)) {
                    MessageUtils.showMessage(this, "请填写您的手机号码！");
                    editPhone.requestFocus();
                    return;
                }
            }

            // 执行注册操作
            UserManager.userSignup(
                    this, strNickname, phone, strPassword, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject jsonResult) {
                    // Success only closes this screen and sets no result for the caller. Failures
                    // are left to JsonResultHandler.
                    UserSignupActivity.this.closeActivity();
                }
            });
        }
    }
}
