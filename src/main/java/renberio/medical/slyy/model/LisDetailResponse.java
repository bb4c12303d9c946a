/*
 * Wraps the LisDetail rows in DetailRList; the list is null until set and the getter returns the
 * exact list the setter received.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class LisDetailResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    List<LisDetail> DetailRList;

    public List<LisDetail> getDetailRList() {
        return DetailRList;
    }

    public void setDetailRList(List<LisDetail> detailRList) {
        DetailRList = detailRList;
    }

}
