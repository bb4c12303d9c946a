/*
 * Carries the query keys for a fee lookup: a patient ID, an outpatient ID and a date.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class FeeDetailRequset extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * All three fields start as the empty string, so getters return "" rather than null until a
     * setter runs; a setter passed null stores null.
     */
    private String PatiID = "";// 病人号
    private String EastOutPatiID = "";// 门诊号
    private String Date = "";// 时间

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public String getPatiID() {
        return PatiID;
    }

    public void setPatiID(String PatiID) {
        this.PatiID = PatiID;
    }

    public String getEastOutPatiID() {
        return EastOutPatiID;
    }

    public void setEastOutPatiID(String EastOutPatiID) {
        this.EastOutPatiID = EastOutPatiID;
    }

}
