/*
 * Keeps the signed-in user's type, account, password, QQ tokens and ids in the private "userData"
 * SharedPreferences, plus an in-memory signed-in flag. Each sign-in builds a JSON request with
 * request_type and request_entity and sends it through CloudUtils.sendRequests. If the needed
 * credentials are empty, it falls back to anonymous sign-in instead. On success, a foreground call
 * stores the credentials, and then onSignin records the user id, sets the flag and broadcasts the
 * online action. autoSignin replays the stored credentials in the background according to the
 * stored type. Server results are forwarded to the caller's JsonResultHandler when one is given.
 */
package com.wellebex.medclientengine.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.wellebex.medclientengine.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * 用户管理器.
 * 
 */
public class UserManager {
    /**
     * Created lazily by getTencent from the qq_app_id resource. userSignout logs out through it
     * only if it was already created in this process.
     */
    private static Tencent mTencent = null;
    /**
     * Kept in memory only, not in preferences. After a process restart isSignin reports false
     * until a sign-in succeeds, even though the stored userId persists.
     */
    private static boolean mIsSignIn = false;

    public static Tencent getTencent(Context context) {
        // No lock is taken here. The first caller's Context is the one passed to
        // Tencent.createInstance.
        if (mTencent == null) {
            String appID = context.getResources().getString(R.string.qq_app_id);
            mTencent = Tencent.createInstance(appID, context);
        }

        return mTencent;
    }

    /** 获取用户登录类型, 0-默认, 1-患者手机登录, 2-患者QQ登录, 3-医生登录. */
    public static int getUserType(Context context) {
        // With nothing stored, the default is USER_TYPE_UNKNOW, which autoSignin's switch ignores
        // without calling the handler.
        return getPreferences(context).getInt("userType", UserConstants.USER_TYPE_UNKNOW);
    }

    public static void setUserType(Context context, int userType) {
        SharedPreferences sp = getPreferences(context);
        // commit writes synchronously, so the value is on disk and readable by the next getter
        // before this returns.
        sp.edit().putInt("userType", userType).commit();
    }

    private static String getOpenId(Context context) {
        return getPreferences(context).getString("openId", null);
    }

    private static void setOpenId(Context context, String openId) {
        SharedPreferences sp = getPreferences(context);
        sp.edit().putString("openId", openId).commit();
    }

    private static String getAccessToken(Context context) {
        return getPreferences(context).getString("accessToken", null);
    }

    private static void setAccessToken(Context context, String accessToken) {
        SharedPreferences sp = getPreferences(context);
        sp.edit().putString("accessToken", accessToken).commit();
    }

    private static String getExpiredsIn(Context context) {
        return getPreferences(context).getString("expiresIn", null);
    }

    private static void setExpiredsIn(Context context, String expiredsIn) {
        SharedPreferences sp = getPreferences(context);
        sp.edit().putString("expiresIn", expiredsIn).commit();
    }

    public static String getPhone(Context context) {
        return getPreferences(context).getString("phone", null);
    }

    public static void setPhone(Context context, String phone) {
        SharedPreferences sp = getPreferences(context);
        sp.edit().putString("phone", phone).commit();
    }

    /**
     * The context argument is not consulted; the value comes from the static flag.
     */
    public static boolean isSignin(Context context) {
        return mIsSignIn;
    }

    public static void setUserSignin(Context context, boolean isSignin) {
        mIsSignIn = isSignin;
    }

    public static String getUserId(Context context) {
        return getPreferences(context).getString("userId", null);
    }

    public static void setUserId(Context context, String userId) {
        SharedPreferences sp = getPreferences(context);
        sp.edit().putString("userId", userId).commit();
    }

    public static String getDoctorId(Context context) {
        return getPreferences(context).getString("doctorId", null);
    }

    public static void setDoctorId(Context context, String doctorId) {
        SharedPreferences sp = getPreferences(context);
        sp.edit().putString("doctorId", doctorId).commit();
    }

    /** 如果用户登录类型是1-手机登录, 那么存储的是手机号, 如果是3-医生登录, 则存的是工号. */
    public static String getUserAccount(Context context) {
        // qqSignin overwrites this with an empty string after a foreground QQ sign-in.
        return getPreferences(context).getString("userAccount", null);
    }

    private static void setUserAccount(Context context, String userAccount) {
        SharedPreferences sp = getPreferences(context);
        sp.edit().putString("userAccount", userAccount).commit();
    }

    public static String getPassword(Context context) {
        return getPreferences(context).getString("userPassword", null);
    }

    public static void setPassword(Context context, String password) {
        SharedPreferences sp = getPreferences(context);
        sp.edit().putString("userPassword", password).commit();
    }

    /**
     * 自动登录. 登录方式参照{@link UserManager#getUserType(Context)}
     * 
     * @param resultHandler
     */
    public static void autoSignin(Context context, JsonResultHandler resultHandler) {
        // Every branch passes isForeground=false, so the stored credentials are reused but not
        // rewritten. For an unknown type nothing is sent and resultHandler receives no callback.
        switch (getUserType(context)) {
        case UserConstants.USER_TYPE_PATIENT_DEF:// 患者手机登录
            patientSignin(context, false, getUserAccount(context), getPassword(context), resultHandler);
            break;
        case UserConstants.USER_TYPE_PATIENT_QQ: // 患者QQ登录
            qqSignin(context, false, getOpenId(context), getAccessToken(context), getExpiredsIn(context), resultHandler);
            break;
        case UserConstants.USER_TYPE_DOCTOR:// 医生登录
            doctorSignin(context, false, getUserAccount(context), getPassword(context), resultHandler);
            break;
        default:
            break;
        }
    }

    public static void userSignup(final Context context, final String strNickname, final String strPhone, final String strPassword, final JsonResultHandler resultHandler) {
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_USER_SIGNUP);
            jsonReq.put("request_entity", jsonEntity);
            jsonEntity.put("nickname", strNickname);
            jsonEntity.put("phone", strPhone);
            jsonEntity.put("password", strPassword);

            // Sent as a foreground request. Sign-up itself does not call onSignin; that happens
            // through the autoSignin below.
            CloudUtils.sendRequests(context, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // The type, phone and password must be stored before autoSignin runs, because
                    // autoSignin reads them back to send a background phone sign-in. The caller's
                    // handler receives the sign-up response, not the sign-in one.
                    setUserType(context, UserConstants.USER_TYPE_PATIENT_DEF);
                    setUserAccount(context, strPhone);
                    setPassword(context, strPassword);

                    UserManager.autoSignin(context, null);

                    if (resultHandler != null) {
                        resultHandler.sendSuccessMessage(statusCode, json);
                    }
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    if (resultHandler != null) {
                        resultHandler.sendFailureMessage(statusCode, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void userSignout(Context context) {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_USER_SIGNOUT);

            // Sent as a background request with no handler, so the server's answer is not
            // observed.
            CloudUtils.sendRequests(context, false, jsonReq, null);

            // 如果是QQ登录
            if (UserConstants.USER_TYPE_PATIENT_QQ == getUserType(context) && mTencent != null) {
                mTencent.logout(context);
            }

            // Local sign-out happens right after the request is sent, without waiting for the
            // server's reply.
            onSignout(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 匿名登录, 不是任何用户. */
    public static void anonymSignin(Context context, boolean isForeground, final JsonResultHandler resultHandler) {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_ANONYM_SIGNIN);

            // Anonymous success does not call onSignin. The signed-in flag, userId and online
            // broadcast are left as they were, and the response is only forwarded.
            CloudUtils.sendRequests(context, isForeground, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    if (resultHandler != null) {
                        resultHandler.sendSuccessMessage(statusCode, json);
                    }
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    if (resultHandler != null) {
                        resultHandler.sendFailureMessage(statusCode, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机号码登录.
     * 
     * @param isForeground
     *            是否在前台, 前台有提示信息, 后台不提示或不往界面跳转.
     * @param resultHandler
     *            用户返回服务器的数据.
     */
    public static void patientSignin(final Context context, final boolean isForeground, final String strUserAccount, final String strPassword, final JsonResultHandler resultHandler) {
        // 如果没填写
        if (CommonUtils.isEmptyString(strUserAccount) || CommonUtils.isEmptyString(strPassword)) {
            // If either value is empty, the caller's handler receives the anonymous sign-in result
            // instead of a patient sign-in result.
            anonymSignin(context, isForeground, resultHandler);
        } else {
            try {
                JSONObject jsonReq = new JSONObject();
                JSONObject jsonEntity = new JSONObject();
                jsonReq.put("request_type", RequestConstants.REQUEST_USER_SIGNIN);// 257登录
                jsonReq.put("request_entity", jsonEntity);
                jsonEntity.put("username", strUserAccount);
                jsonEntity.put("password", strPassword);
                // The reconnect flag lets the server tell a user-initiated sign-in (0) from an
                // automatic replay (1).
                if (isForeground) {
                    jsonEntity.put("reconnect", 0);// 0前台
                } else {
                    jsonEntity.put("reconnect", 1);// 1后台
                }

                CloudUtils.sendRequests(context, isForeground, jsonReq, new JsonResultHandler() {
                    @Override
                    protected void onSuccess(int statusCode, JSONObject json) {

                        // Only foreground calls persist credentials. Background calls come from
                        // autoSignin, which already passes the stored values.
                        if (isForeground) {
                            setUserType(context, UserConstants.USER_TYPE_PATIENT_DEF);
                            setUserAccount(context, strUserAccount);
                            setPassword(context, strPassword);
                        }

                        // Runs after setUserType, because onSignin decides from the stored type
                        // whether to save a doctor id.
                        UserManager.onSignin(context, json);

                        if (resultHandler != null) {
                            resultHandler.sendSuccessMessage(statusCode, json);
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, JSONObject json) {
                        if (resultHandler != null) {
                            resultHandler.sendFailureMessage(statusCode, json);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 医生登录.
     * 
     * @param isForeground
     *            是否在前台, 前台有提示信息, 后台不提示或不往界面跳转.
     * @param resultHandler
     *            用户返回服务器的数据.
     */
    public static void doctorSignin(final Context context, final boolean isForeground, final String strJobNum, final String strPassword, final JsonResultHandler resultHandler) {
        // 如果没填写
        if (CommonUtils.isEmptyString(strJobNum) || CommonUtils.isEmptyString(strPassword)) {
            // Same anonymous fallback as patientSignin when the job number or password is empty.
            anonymSignin(context, isForeground, resultHandler);
        } else {
            try {
                JSONObject jsonReq = new JSONObject();
                JSONObject jsonEntity = new JSONObject();
                jsonReq.put("request_type", RequestConstants.REQUEST_USER_SIGNIN);// 257登录
                jsonReq.put("request_entity", jsonEntity);
                // The doctor request sends the account as job_no rather than username, together
                // with a role field.
                jsonEntity.put("job_no", strJobNum);
                jsonEntity.put("password", strPassword);
                jsonEntity.put("role", 1);// 1医生
                if (isForeground) {
                    jsonEntity.put("reconnect", 0);// 0前台
                } else {
                    jsonEntity.put("reconnect", 1);// 1后台
                }

                CloudUtils.sendRequests(context, isForeground, jsonReq, new JsonResultHandler() {
                    @Override
                    protected void onSuccess(int statusCode, JSONObject json) {
                        if (isForeground) {
                            // The type must be DOCTOR before onSignin runs, or the doctor id in
                            // the response is not saved. On the background path it is already
                            // DOCTOR from the earlier foreground sign-in.
                            setUserType(context, UserConstants.USER_TYPE_DOCTOR);
                            setUserAccount(context, strJobNum);
                            setPassword(context, strPassword);
                        }

                        UserManager.onSignin(context, json);

                        if (resultHandler != null) {
                            resultHandler.sendSuccessMessage(statusCode, json);
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, JSONObject json) {
                        if (resultHandler != null) {
                            resultHandler.sendFailureMessage(statusCode, json);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * QQ用户登录.
     * 
     * @param context
     * @param isForeground
     *            是否在前台, 前台有提示信息, 后台不提示或不往界面跳转.
     */
    public static void qqSignin(final Context context, final boolean isForeground, final String strId, final String strToken, final String strIn, final JsonResultHandler resultHandler) {
        // 缺少QQ授权信息时匿名登录
        if (CommonUtils.isEmptyString(strId) || CommonUtils.isEmptyString(strToken) || CommonUtils.isEmptyString(strIn)) {
            // All three QQ values are required. If any is empty, the result is an anonymous
            // sign-in.
            anonymSignin(context, isForeground, resultHandler);
        } else {
            try {
                JSONObject jsonReq = new JSONObject();
                JSONObject jsonEntity = new JSONObject();
                // The appid comes from the same resource that getTencent uses, so the server sees
                // the app id the Tencent instance was created with.
                jsonEntity.put("appid", context.getResources().getString(R.string.qq_app_id));
                jsonEntity.put("openid", strId);
                jsonEntity.put("access_token", strToken);

                jsonReq.put("request_type", RequestConstants.REQUEST_USER_QQ_SIGNIN);// 258是QQ登录
                jsonReq.put("request_entity", jsonEntity);

                CloudUtils.sendRequests(context, isForeground, jsonReq, new JsonResultHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json) {
                        if (isForeground) {
                            // Clearing the account and password stops stale phone or doctor
                            // credentials from surviving a switch to QQ sign-in.
                            setUserAccount(context, "");
                            setPassword(context, "");
                            setUserType(context, UserConstants.USER_TYPE_PATIENT_QQ);// type2是qq登录
                            setOpenId(context, strId);
                            setAccessToken(context, strToken);
                            // The expires-in value is not part of the request. It is stored so
                            // that a later autoSignin can check it for emptiness.
                            setExpiredsIn(context, strIn);
                        }

                        UserManager.onSignin(context, json);

                        if (resultHandler != null) {
                            resultHandler.sendSuccessMessage(statusCode, json);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, JSONObject json) {
                        if (resultHandler != null) {
                            resultHandler.sendFailureMessage(statusCode, json);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every key in this class shares this one private preferences file.
        return context.getSharedPreferences("userData", Context.MODE_PRIVATE);
    }

    private static void onSignin(Context context, JSONObject json) {
        setUserSignin(context, true);
        // The user id comes from the response's "id" field. DBManager tags and filters push rows
        // with it.
        setUserId(context, JsonUtils.getStr(json, "id"));
        sendOnlineBroadcast(context);

        // The doctor id is refreshed only for doctor sign-ins. For other types, any previously
        // stored doctorId is left in place.
        if (getUserType(context) == UserConstants.USER_TYPE_DOCTOR) {
            JSONObject jsonDoctor = JsonUtils.getJson(json, "doctor");
            if (jsonDoctor != null) {
                String doctorID = JsonUtils.getStr(jsonDoctor, "id");
                setDoctorId(context, doctorID);
            }
        }
    }

    private static void onSignout(Context context) {
        setUserSignin(context, false);
        // The id is stored as an empty string rather than removed, so getUserId returns ""
        // afterwards, not null.
        setUserId(context, "");
        sendOfflineBroadcast(context);
    }

    // 再次上线广播的Action
    private static final String getOnlineAction(Context context) {
        // Receivers must listen for the same string resource to match this action.
        return context.getString(R.string.online_broadcast);
    }

    private static final String getOfflineAction(Context context) {
        return context.getString(R.string.offline_broadcast);
    }

    // 发送再次上线广播
    public static void sendOnlineBroadcast(Context context) {
        Intent intent = new Intent();
        String action = getOnlineAction(context);
        intent.setAction(action);
        // The intent carries only the action, with no extras or target component. Receivers learn
        // just that the user went online.
        context.sendBroadcast(intent);
    }

    public static void sendOfflineBroadcast(Context context) {
        Intent intent = new Intent();
        String action = getOfflineAction(context);
        intent.setAction(action);
        // Mirrors sendOnlineBroadcast, using the offline action string.
        context.sendBroadcast(intent);
    }
}
