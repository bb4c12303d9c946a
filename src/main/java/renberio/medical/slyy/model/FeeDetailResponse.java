/*
 * Returns one patient name string together with a list of FeeDetail lines.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class FeeDetailResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    String PatiNames;
    /**
     * Package-private and null until set; the setter stores the caller's list reference, so later
     * changes to that list show through the getter.
     */
    List<FeeDetail> BeanOutFees;

    public String getPatiNames() {
        return PatiNames;
    }

    public void setPatiNames(String patiNames) {
        PatiNames = patiNames;
    }

    public List<FeeDetail> getBeanOutFees() {
        return BeanOutFees;
    }

    public void setBeanOutFees(List<FeeDetail> beanOutFees) {
        BeanOutFees = beanOutFees;
    }

}
