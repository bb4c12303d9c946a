package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class LisDetailResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    List<LisDetail> DetailRList;

    /**
     * The accessor names say ListBillDetial, but they read and write DetailRList.
     */
    public List<LisDetail> getListBillDetial() {
        return DetailRList;
    }

    public void setListBillDetial(List<LisDetail> listBillDetial) {
        DetailRList = listBillDetial;
    }

}
