/*
 * Mutable holder for four patient lookup strings, each with its own get/set pair; all start as ""
 * so a getter returns an empty string, not null, until its setter runs.
 */
package renberio.medical.slyy.model;

public class PatientQueuePara extends BaseBean{
	private String PatiID="";
	private String CardID="";
	private String Mobile="";
	/**就诊编码  编码，门诊号、病历号等*/
	private String EastOutPatiID="";

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getCardID() {
		return CardID;
	}

	public void setCardID(String cardID) {
		CardID = cardID;
	}

	public String getPatiID() {
		return PatiID;
	}

	public void setPatiID(String patiID) {
		PatiID = patiID;
	}

	public String getEastOutPatiID(){
		return EastOutPatiID;
	}

	public void setEastOutPatiID(String eastOutPatiID){
		this.EastOutPatiID=eastOutPatiID;
	}
	
	
}
