/*
 * Holds the two inputs of an inpatient fee query, a date string and an inpatient ID, both null
 * until set.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class FeeinhospitalDetailRequest extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 日期YYYY-MM-DD
     */
    private String Date;

    /**
     * 病人住院号
     */
    private String InPatiID;

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getInPatiID() {
        return InPatiID;
    }

    public void setInPatiID(String inPatiID) {
        InPatiID = inPatiID;
    }



}
