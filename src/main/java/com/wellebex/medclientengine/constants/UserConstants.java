/*
 * Holds user type codes 0 to 3 and the string key names for account, password, type, ids, QQ open
 * id, access token, expiry, phone and user data.
 */
package com.wellebex.medclientengine.constants;

/**
 * 用户常量
 *
 */
public class UserConstants {
	/**
	 * Zero stands for an unknown type, separate from the three real types 1 to 3.
	 */
	public static final int USER_TYPE_UNKNOW = 0;
	public static final int USER_TYPE_PATIENT_DEF = 1;//用户自己注册的
	public static final int USER_TYPE_PATIENT_QQ = 2;//通过QQ登录成功后显示
	public static final int USER_TYPE_DOCTOR = 3;//医生类型
	

	public static final String KEY_USER_ACCOUNT = "userAccount";//帐号 : JID或者"anonymous"
	public static final String KEY_USER_PASSWORD = "userPassword";//密码
	
	public static final String KEY_USER_TYPE = "userType";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_DOCTOR_ID = "doctorId";
	public static final String KEY_USER_OPEN_ID = "openId";
	/**
	 * The token and its expiry use separate keys from the open id above.
	 */
	public static final String KEY_USER_ACCESS_TOKEN = "accessToken";
	public static final String KEY_USER_EXPIRES_IN = "expiresIn";
	
	public static final String KEY_PHONE="phone";
	public static final String KEY_USER_DATA="userData";
}
