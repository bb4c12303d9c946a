/*
 * Wraps a list of LisItem rows in MainRList, null until set and shared by reference with whoever
 * set it.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class LisItemResponse extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	List<LisItem> MainRList;
	public List<LisItem> getMainRList() {
		return MainRList;
	}
	public void setMainRList(List<LisItem> mainRList) {
		MainRList = mainRList;
	}

  
}
