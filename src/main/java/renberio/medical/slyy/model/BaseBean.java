/*
 * Base class for the request and response beans. It defines integer constants, one for each kind
 * of operation, and holds the chosen operation type, a result code, a result message, a user id
 * and a CurrentVison string. Subclasses inherit these fields, so one object can carry both the
 * request's type and the outcome written back into it.
 */
package renberio.medical.slyy.model;

public class BaseBean {

	/**
	 * The codes are not contiguous: 16 is skipped, and the values jump from 23 to 68 and from 73
	 * to 80, so any new code must be checked against every existing one for clashes.
	 */
	public static final int OPT_TYPE_REGESTRY_NEW_USER = 1;
	public static final int OPT_TYPE_EDIT_USER_INFO = 2;
	public static final int OPT_TYPE_USER_LOGIN = 3;
	public static final int OPT_TYPE_GET_CURRENT_VERSION = 4;
	public static final int OPT_TYPE_GET_LIS_ITEM = 5;
	public static final int OPT_TYPE_GET_LIS_DETAIL = 6;
	
	public static final int OPT_TYPE_GET_FEE_DETAIL = 7;
	public static final int OPT_TYPE_GET_FEEINHOSPITAL_DETAIL = 8;
	
	public static final int OPT_TYPE_BIND_IMEI = 9;
	public static final int OPT_TYPE_UNBIND_IMEI = 10;
	public static final int OPT_TYPE_CHECK_IMEI = 11;
	public static final int OPT_TYPE_FIND_PASSWD_BACK = 12;// 用户找回密码
	public static final int OPT_TYPE_VERIFY_CARD_OUT = 13;// 离院认证
	public static final int OPT_TYPE_VERIFY_CARD_IN = 14;// 入院认证
	public static final int OPT_TYPE_CHATTING_LOGIN = 15;// 聊天模块
	public static final int OPT_TYPE_CHATTING_SEND = 17;// 聊天模块
	public static final int OPT_TYPE_VERIFY_MEDICAL = 18;

	public static final int OPT_TYPE_DIVISION = 19;// 预约挂号
	public static final int OPT_TYPE_DIVISION_SUB = 20;// 预约挂号
	public static final int OPT_TYPE_SCHEDULE_DOCTOR = 21;// 预约挂号
    public static final int OPT_TYPE_ADVANCE_LIST = 22;// 预约挂号	
    public static final int OPT_TYPE_GUIDE = 23;
    public static final int OPT_TYPE_QUERY_USER_ATTEN = 68;//判断关注
	public static final int OPT_TYPE_INSERT_USER_ATTEN = 69;
	public static final int OPT_TYPE_UPDATE_USER_ATTEN = 70;
	public static final int OPT_TYPE_DELETE_USER_ATTEN = 71;
	 
	public static final int OPT_TYPE_GET_MEDICAL_LIS_CODE = 72;// 检验接口
	public static final int OPT_TYPE_GET_MEDICAL_LIS_DETAIL = 73;// 检验接口
	public static final int OPT_TYPE_GET_MEDICAL_LIS_ITEM = 80;//检验接口
	/**
	 * 0 matches none of the constants, so a bean whose type was never set can be told apart from
	 * one that was.
	 */
	private int optType = 0;// 当前动作类型
	private int ResultCode = 0;// 请求成功or失败标记
	private String ResultMessage = "";// 请求的返回值
	private String UserIDAction;
	
	public int getOptType() {
		return optType;
	}

	public void setOptType(int optType) {
		this.optType = optType;
	}

	public int getResultCode() {
		return ResultCode;
	}

	public void setResultCode(int resultCode) {
		ResultCode = resultCode;
	}

	public String getResultMessage() {
		return ResultMessage;
	}

	public void setResultMessage(String resultMessage) {
		ResultMessage = resultMessage;
	}

	/**
	 * The accessor is named UserID but reads and writes the UserIDAction field.
	 */
	public String getUserID() {
		return UserIDAction;
	}

	public void setUserID(String userID) {
		UserIDAction = userID;
	}

	private String CurrentVison;

	public String getCurrentVison() {
		return CurrentVison;
	}

	public void setCurrentVison(String currentVison) {
		CurrentVison = currentVison;
	}
}
