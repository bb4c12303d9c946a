/*
 * Holds one balance row: a patient id, name, card id, a balance and a send date string. Balance is
 * kept as a float while every other field is a string, and the class does not extend BaseBean.
 */
package renberio.medical.slyy.model;

public class BeanOutBalance {
	private String PatiId;// 医院ID
	private String PatiName;
	private String CardId;
	private float Balance;
	public float getBalance() {
		return Balance;
	}

	public void setBalance(float balance) {
		Balance = balance;
	}

	public String getPatiId() {
		return PatiId;
	}

	public void setPatiId(String patiId) {
		PatiId = patiId;
	}

	public String getPatiName() {
		return PatiName;
	}

	public void setPatiName(String patiName) {
		PatiName = patiName;
	}

	public String getCardId() {
		return CardId;
	}

	public void setCardId(String cardId) {
		CardId = cardId;
	}

	private String SendDate;

	public String getSendDate() {
		return SendDate;
	}

	public void setSendDate(String sendDate) {
		SendDate = sendDate;
	}
}
