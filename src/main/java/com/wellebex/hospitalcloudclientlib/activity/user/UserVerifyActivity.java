/*
 * Runs the phone verification screen. The user requests a verification code for a phone number and
 * then submits it. When the server confirms the code, UserSignupActivity opens with the verified
 * phone and this screen closes. A successful code request starts TimeCount, which disables the
 * get-code button and shows a seconds countdown for 60 s. onDestroy cancels the countdown.
 */
package com.wellebex.hospitalcloudclientlib.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class UserVerifyActivity extends BaseActivity {
    private ClearEditText editPhone = null;
    private ClearEditText editCode = null;
    private Button btnGet = null;
    private Button btnNext = null;
    /**
     * Runs 60000 ms in total with a tick every 1000 ms. It is created with the activity but
     * started only after a code request succeeds.
     */
    private TimeCount timeCount = new TimeCount(60000, 1000);

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonParam) {
        addMainView(R.layout.activity_user_verify);

        editPhone = (ClearEditText)findViewById(R.id.user_verify_phone_edit);
        editCode = (ClearEditText)findViewById(R.id.user_verify_code_edit);
        btnGet = (Button)findViewById(R.id.user_verify_getcode_button);
        btnNext = (Button)findViewById(R.id.user_verify_next_button);

        btnGet.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // Only an empty phone is rejected here, and the number is sent as typed, with no
                // trimming or format check.
                String strPhone = editPhone.getText().toString();
                if (null != strPhone && strPhone.length() != 0) {
                    getVerifyCode(strPhone);
                }
                else {
                    MessageUtils.showMessage(mThis, "请先输入您的手机号码");
                }
            }
        });

        btnNext.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // The phone is checked before the code, so with both boxes empty only the phone
                // message shows and the phone box gets focus.
                final String strPhone = editPhone.getText().toString();
                if (null != strPhone && strPhone.length() != 0) {
                    String strCode = editCode.getText().toString();
                    if (null != strCode && strCode.length() != 0) {
                        checkVerifyCode(strPhone, strCode);
                    }
                    else {
                        MessageUtils.showMessage(mThis, "请先输入验证码");
                        editCode.requestFocus();
                    }
                }
                else {
                    MessageUtils.showMessage(mThis, "请先输入您的手机号码");
                    editPhone.requestFocus();
                }
            }
        });
    }

    /**
     * Drives the get-code button. While the countdown runs the button is disabled, and when it
     * finishes the button is enabled again with its normal label from resources.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnGet.setEnabled(true);
            btnGet.setText(getResources().getString(R.string.user_verify_getcode));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnGet.setEnabled(false);
            // Integer division drops the fraction; for example, 45700 ms left shows "再次获取(45)".
            btnGet.setText("再次获取(" +millisUntilFinished / 1000 +")");
        }
    }

    private void getVerifyCode(String phone) {
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            // The type goes at the top level and the phone goes inside request_entity, giving
            // {"request_type": ..., "request_entity": {"phone": ...}}.
            jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_VERIFY_GET_CODE);
            jsonEntity.put("phone", phone);
            jsonReq.put("request_entity", jsonEntity);

            // 发送请求
            CloudUtils.sendRequests(mThis, false, jsonReq, new JsonResultHandler(){
                @Override
                protected void onSuccess(int statusCode, JSONObject jsonResult) {
                    // The countdown starts only once the server accepts the request, so a failed
                    // request leaves the button usable right away.
                    timeCount.start();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkVerifyCode(final String phone, final String code) {
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHECK_CODE);
            jsonEntity.put("phone", phone);
            jsonEntity.put("code", code);
            jsonReq.put("request_entity", jsonEntity);

            // 发送请求
            CloudUtils.sendRequests(mThis, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, final JSONObject jsonResult) {
                    // Only status 1 counts as a correct code. Any other value shows the retry
                    // message and leaves this screen open.
                    int status = JsonUtils.getInt(jsonResult, "status");
                    if (1 == status) {
                        try {
                            // The verified phone goes to UserSignupActivity as the JSON string
                            // {"phone": ...}, so the sign-up screen can take the number from it.
                            JSONObject jsonData = new JSONObject();
                            jsonData.put("phone", phone);

                            openActivity(
                                    makeStyle(UserSignupActivity.class, mModuleType, "注册", "back", "返回", null, null),
                                    jsonData.toString());

                            closeActivity();
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        MessageUtils.showMessage(mThis, "输入的验证码错误，请重新获取！");
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before the superclass teardown stops later ticks from updating btnGet after
        // the screen is gone.
        timeCount.cancel();
        super.onDestroy();
    }
}
