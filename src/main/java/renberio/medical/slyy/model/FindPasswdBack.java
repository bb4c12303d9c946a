/*
 * Holds three strings, UserId, UEamil and IMEI, all null until set; unlike most classes here it
 * does not itself declare Serializable or a serialVersionUID.
 */
package renberio.medical.slyy.model;

public class FindPasswdBack extends BaseBean {


    private String UserId;
    private String UEamil;
    private String IMEI;
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getUEamil() {
		return UEamil;
	}
	public void setUEamil(String uEamil) {
		UEamil = uEamil;
	}
	public String getIMEI() {
		return IMEI;
	}
	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

 

}
