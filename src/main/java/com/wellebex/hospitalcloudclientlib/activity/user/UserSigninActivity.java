/*
 * Runs the sign-in screen. It fills in the stored account, and fills in the stored password only
 * for the patient user type. It then signs in with account and password, or through QQ, using
 * UserManager. On success it sets result code 1 and closes. The sign-up and find-password taps
 * first call checkUserVerify, which asks the server whether phone verification is supported, and
 * the answer decides which screen opens next. onActivityResult hands activity results to the same
 * Tencent instance that qqSignin uses, so the QQ login can finish.
 */
package com.wellebex.hospitalcloudclientlib.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 用户登录界面
 *
 */
public class UserSigninActivity extends BaseActivity {
    private static final String LOG_TAG = UserSigninActivity.class.getSimpleName();

    /**
     * Carries the result of checkUserVerify. onSuccess says whether the server supports phone
     * verification. onFailure covers a failed request or a request that could not be built.
     */
    private interface IUserVerifyListener {
        void onSuccess(boolean isSupportVerify);
        void onFailure();
    }

    // 用户账号编辑框
    private ClearEditText mEditTextAccount = null;
    // 用户密码编辑框
    private ClearEditText mEditTextPassword = null;
    // 登录按钮
    private Button mBtnSignin = null;
    // 找回密码的TextView
    private TextView mTextViewFindPassword = null;
    // QQ登录的TextView
    private TextView mTextViewQQSignin = null;
    // 注册按钮事件对应的跳转布局
    private LinearLayout mViewSignup = null;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonParam) {
        addMainView(R.layout.activity_user_signin);

        // 初始化界面元素
        mEditTextAccount = (ClearEditText)findViewById(R.id.user_signin_account_edit);
        mEditTextPassword = (ClearEditText)findViewById(R.id.user_signin_password_edit);

        // 自动填写用户上次的登录信息
        String strAccount = UserManager.getUserAccount(this);
        if (!CommonUtils.isEmptyString(strAccount)) {
            mEditTextAccount.setText(strAccount);
        }
        // The stored password is filled in only when the saved user type is the patient type,
        // while the account is filled in for any type.
        if (UserConstants.USER_TYPE_PATIENT_DEF == UserManager.getUserType(this)) {
            String strPassword = UserManager.getPassword(this);
            if (!CommonUtils.isEmptyString(strPassword)) {
                mEditTextPassword.setText(strPassword);
            }
        }

        // 初始化登录按钮事件
        mBtnSignin = (Button)findViewById(R.id.user_signin_signin_button);
        mBtnSignin.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                UserSigninActivity.this.userSignin();
            }
        });

        // 初始化找回密码按钮事件
        mTextViewFindPassword = (TextView)findViewById(R.id.user_signin_find_text);
        mTextViewFindPassword.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                UserSigninActivity.this.findPassword();
            }
        });

        // 初始化QQ登录按钮事件
        mTextViewQQSignin = (TextView)findViewById(R.id.user_signin_qq_text);
        mTextViewQQSignin.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                LogUtils.logInfo(LOG_TAG, "QQ SignIn clicked");
                UserSigninActivity.this.qqSignin();
            }
        });

        // 初始化注册按钮事件
        mViewSignup = (LinearLayout)findViewById(R.id.user_signin_signup_layout);
        mViewSignup.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                UserSigninActivity.this.userSignup();
            }
        });
    }

    // 普通用户登录
    private void userSignin() {
        String strAccount = mEditTextAccount.getText().toString();
        String strPassword = mEditTextPassword.getText().toString();

        // The checks run in order, so with both boxes empty only the account message shows and
        // focus goes to the account box. The request is sent only when both checks pass.
        if (CommonUtils.isEmptyString(strAccount)) {
            MessageUtils.showMessage(this, "请输入用户账号！");
            mEditTextAccount.requestFocus();
        }
        else if (CommonUtils.isEmptyString(strPassword)) {
            MessageUtils.showMessage(this, "请输入用户密码！");
            mEditTextPassword.requestFocus();
        }
        else {
            // 执行登录操作
            UserManager.patientSignin(this, true, strAccount, strPassword, new JsonResultHandler() {
                // Result code 1 is set only on success and is the same code the QQ path sets.
                // There is no onFailure override, so failures are handled by JsonResultHandler
                // itself.
                @Override
                protected void onSuccess(int statusCode, JSONObject jsonResult) {
                    UserSigninActivity.this.setResult(1);
                    UserSigninActivity.this.closeActivity();
                }
            });
        }
    }

    // 注册
    private void userSignup() {
        // 判断是否支持手机验证
        checkUserVerify(new IUserVerifyListener() {
            // When verification is supported, the user first proves the phone in
            // UserVerifyActivity. Otherwise UserSignupActivity opens directly with a null
            // parameter. In both cases this screen is not closed.
            @Override
            public void onSuccess(boolean isVerify) {
                if(isVerify) {
                    openActivity(
                            makeStyle(UserVerifyActivity.class, mModuleType, "注册", "back", "返回", null, null), null);
                }
                else {
                    openActivity(
                            makeStyle(UserSignupActivity.class, mModuleType, "注册", "back", "返回", null, null), null);
                }
            }

            @Override
            public void onFailure() {
                MessageUtils.showMessage(mThis, "注册暂不可用！");
            }
        });
    }

    /**
     * Maps the reply's status: 0 gives onSuccess(false), 1 gives onSuccess(true), and any other
     * value calls neither method, so the tap has no visible effect. A failed request, or an
     * exception while building the request, calls onFailure.
     */
    private void checkUserVerify(final IUserVerifyListener listener) {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_VERIFY_SUPPORT);

            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    int verify = JsonUtils.getInt(response, "status");
                    if (0 == verify) {
                        LogUtils.logInfo(LOG_TAG, "checkUserVerify, status=0!");
                        listener.onSuccess(false);
                    }
                    else if (1 == verify) {
                        listener.onSuccess(true);
                    }
                }
                @Override
                protected void onFailure(int statusCode, JSONObject response) {
                    listener.onFailure();
                    LogUtils.logError(LOG_TAG, "checkUserVerify, request failed!");
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtils.logInfo(LOG_TAG, "checkUserVerify, exception=" + e.getLocalizedMessage() + "!");
            listener.onFailure();
        }
    }

    /**
     * Reset is offered only when verification is supported, and unlike sign-up this screen closes
     * after UserFindActivity opens. A "not supported" answer and a failed check show the same
     * unavailable message.
     */
    private void findPassword() {
        // 判断是否支持手机验证
        checkUserVerify(new IUserVerifyListener() {
            @Override
            public void onSuccess(boolean isVerify) {
                if(isVerify) {
                    openActivity(makeStyle(UserFindActivity.class,
                            mModuleType, "密码重置", "back", "返回", null, null), null);
                    UserSigninActivity.this.closeActivity();
                }
                else {
                    MessageUtils.showMessage(mThis, "密码重置暂不可用！");
                }
            }

            @Override
            public void onFailure() {
                MessageUtils.showMessage(mThis, "密码重置暂不可用！");
            }
        });
    }

    // QQ登录
    private void qqSignin() {
        // The Tencent instance is fetched with the application context. When it is null, QQ
        // sign-in is reported as unavailable and no login is tried.
        Tencent tencent = UserManager.getTencent(getApplicationContext());

        LogUtils.logInfo(LOG_TAG, "qqSignin called, tencent = " + tencent);

        if (null != tencent) {
            // A session that is still valid is logged out before login, so each tap runs a new
            // login instead of keeping the previous session.
            if (tencent.isSessionValid()) {
                tencent.logout(mThis);
            }

            tencent.login(mThis, "all", new IUiListener() {
                @Override
                public void onCancel() {
                    LogUtils.logInfo(LOG_TAG, "tencent.login cancelled");
                }

                @Override
                public void onComplete(JSONObject jsonResponse) {
                    LogUtils.logInfo(LOG_TAG, "tencent.login onComplete");

                    // The openid, access_token and expires_in values from the QQ reply go
                    // unchanged to UserManager.qqSignin, and expires_in stays a string.
                    String strOpenId = JsonUtils.getStr(jsonResponse, "openid");
                    String strAccessToken = JsonUtils.getStr(jsonResponse, "access_token");
                    String strExpiresIn = JsonUtils.getStr(jsonResponse, "expires_in");

                    UserManager.qqSignin(mThis, true, strOpenId, strAccessToken, strExpiresIn, new JsonResultHandler() {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject jsonResult) {
                            LogUtils.logInfo(LOG_TAG, "UserManager.qqSignin onSuccess");
                            // Sets the same result code 1 and closes the same way as the password
                            // path, so the caller sees the same outcome for both sign-in methods.
                            UserSigninActivity.this.setResult(1);
                            UserSigninActivity.this.closeActivity();
                        }

                        @Override
                        protected void onFailure(int statusCode, JSONObject jsonResult) {
                            LogUtils.logInfo(LOG_TAG, "UserManager.qqSignin onFailure, status Code:" + statusCode);
                            // jsonResult is checked for null before its body is logged. The user
                            // gets the same failure message either way.
                            if (null != jsonResult) {
                                LogUtils.logInfo(LOG_TAG, "UserManager.qqSignin onFailure, json:" + jsonResult.toString());
                            }

                            MessageUtils.showMessage(mThis, "QQ登录失败！");
                        }
                    });
                }

                @Override
                public void onError(UiError uiError) {
                    // The SDK error code is added to the log in brackets only when a UiError
                    // object is supplied. The message shown to the user does not depend on it.
                    String logText = "tencent.login： ";
                    logText += "onError";
                    if (null != uiError) {
                        logText += "(" + uiError.errorCode + ")";
                    }
                    LogUtils.logInfo(LOG_TAG, logText);
                    MessageUtils.showMessage(mThis, "QQ登录失败！");
                }
            });
        }
        else {
            MessageUtils.showMessage(this, "QQ登录暂不可用！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QQ SDK delivers the result of tencent.login through this callback, so passing it on
        // lets the IUiListener given in qqSignin fire. The instance is looked up again because
        // qqSignin keeps no reference to it.
        super.onActivityResult(requestCode, resultCode, data);

        Tencent tencent = UserManager.getTencent(getApplicationContext());
        if (null != tencent) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
