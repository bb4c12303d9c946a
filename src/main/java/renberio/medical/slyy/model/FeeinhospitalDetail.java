/*
 * Wraps a list of FeeDetail lines, the same line type and field name that FeeDetailResponse uses.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

/**
 * 住院费用查询：
 *消费清单
 */

public class FeeinhospitalDetail extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Null until set, with no empty-list default.
     */
    private List<FeeDetail> BeanOutFees;

    public List<FeeDetail> getBeanOutFees() {
        return BeanOutFees;
    }

    public void setBeanOutFees(List<FeeDetail> beanOutFees) {
        this.BeanOutFees = beanOutFees;
    }

    
}
