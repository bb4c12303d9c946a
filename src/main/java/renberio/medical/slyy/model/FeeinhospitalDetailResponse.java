/*
 * Combines two results in one object: a FeeinhospitalDetail holding fee lines and a
 * FeeinhospitalPrepaymentResponse holding balance, prepayments, patient name and admission date.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class FeeinhospitalDetailResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Either part is null until set, and nothing ties the two together, so one can be present
     * without the other.
     */
    private FeeinhospitalDetail BeanInFee;
    private FeeinhospitalPrepaymentResponse BeanInPrePays;

    public FeeinhospitalDetail getBeanInFee() {
        return BeanInFee;
    }

    public void setBeanInFee(FeeinhospitalDetail beanInFee) {
        BeanInFee = beanInFee;
    }

    public FeeinhospitalPrepaymentResponse getBeanInPrePays() {
        return BeanInPrePays;
    }

    public void setBeanInPrePays(FeeinhospitalPrepaymentResponse beanInPrePays) {
        BeanInPrePays = beanInPrePays;
    }

}
