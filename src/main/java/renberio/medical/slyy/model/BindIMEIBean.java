/*
 * Binds a device: the request carries only an IMEI and a user ID, both set through setters.
 */
package renberio.medical.slyy.model;

/**
 * 绑定本机：只带设备号和用户ID
 */
public class BindIMEIBean extends BaseBean {

	private String IMEI;
	private String UserId;

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}
}
