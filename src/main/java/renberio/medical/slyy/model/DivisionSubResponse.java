/*
 * Serializable response whose DeptList holds DivisionSubRequest objects rather than Division
 * entries, alongside BaseBean's result fields; the list is null until set.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class DivisionSubResponse extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<DivisionSubRequest> DeptList;

	public List<DivisionSubRequest> getDeptList() {
		return DeptList;
	}

	public void setDeptList(List<DivisionSubRequest> deptList) {
		DeptList = deptList;
	}

}
