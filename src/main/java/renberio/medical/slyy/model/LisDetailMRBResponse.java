package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class LisDetailMRBResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    List<LisDetailMRB> MicrobeDetailRList;

    /**
     * The accessor names say ListResult, but they read and write MicrobeDetailRList.
     */
    public List<LisDetailMRB> getListResult() {
        return MicrobeDetailRList;
    }

    public void setListResult(List<LisDetailMRB> listResult) {
        MicrobeDetailRList = listResult;
    }

}
