/*
 * Wraps a list of LisDetailMRB rows in MicrobeDetailRList, which is null until set and shared by
 * reference with the caller who set it.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class LisDetailMRBResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    List<LisDetailMRB> MicrobeDetailRList;

    public List<LisDetailMRB> getMicrobeDetailRList() {
        return MicrobeDetailRList;
    }

    public void setMicrobeDetailRList(List<LisDetailMRB> microbeDetailRList) {
        MicrobeDetailRList = microbeDetailRList;
    }

}
