/*
 * Holds a list of LisItemResponse objects, each of which holds its own MainRList of LisItem, so
 * rows sit two list levels deep.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class ListBillMainBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
   
    private List<LisItemResponse> ListInfo;

	public List<LisItemResponse> getListInfo() {
		return ListInfo;
	}

	public void setListInfo(List<LisItemResponse> listInfo) {
		ListInfo = listInfo;
	}



}
