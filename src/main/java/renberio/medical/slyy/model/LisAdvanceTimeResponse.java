/*
 * Wraps a single list of AdvanceTimeItem under the field name DoctorNumber; the field is null
 * until set and the setter keeps the caller's list reference.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class LisAdvanceTimeResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<AdvanceTimeItem> DoctorNumber;

    public List<AdvanceTimeItem> getDoctorNumber() {
        return DoctorNumber;
    }

    public void setDoctorNumber(List<AdvanceTimeItem> doctorNumber) {
        DoctorNumber = doctorNumber;
    }

 
    
}
