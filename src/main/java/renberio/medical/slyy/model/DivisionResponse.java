/*
 * Serializable response carrying a list of Division entries in DeptList, which stays null until
 * set, alongside BaseBean's result fields.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class DivisionResponse extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Division> DeptList;

	public List<Division> getDeptList() {
		return DeptList;
	}

	public void setDeptList(List<Division> deptList) {
		DeptList = deptList;
	}

}
