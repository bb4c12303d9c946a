package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

/**
 * 住院费用查询：
 *消费清单
 */

public class FeeinhospitalDetail extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<FeeDetail> BeanOutFees;

    /**
     * The accessor names say OutFeeList, but they read and write the BeanOutFees field.
     */
    public List<FeeDetail> getOutFeeList() {
        return BeanOutFees;
    }

    public void setOutFeeList(List<FeeDetail> outFeeList) {
        this.BeanOutFees = outFeeList;
    }

    
}
