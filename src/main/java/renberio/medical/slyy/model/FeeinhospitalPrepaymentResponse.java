/*
 * Holds four strings about an inpatient stay: balance, prepayments, patient name and admission
 * date, each stored and returned unchanged.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class FeeinhospitalPrepaymentResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Amounts are text, so comparing or summing Balance and PrePays needs parsing by the caller; a
     * value such as "14.00" compares as text, not as a number.
     */
    private String Balance;
    private String PrePays;
    private String PatiName;
    private String AdmitDate;

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getPrePays() {
        return PrePays;
    }

    public void setPrePays(String prePays) {
        PrePays = prePays;
    }

    public String getPatiName() {
        return PatiName;
    }

    public void setPatiName(String patiName) {
        PatiName = patiName;
    }

    public String getAdmitDate() {
        return AdmitDate;
    }

    public void setAdmitDate(String admitDate) {
        AdmitDate = admitDate;
    }

 


}
