package renberio.medical.slyy.model;

import java.io.Serializable;

/**
 * GETDEPARTINFO: the request carries DeptClassID (the east campus sends none and gets every
 * department); the reply's DeptList holds one of these per department.
 */
public class DivisionSubRequest extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String DeptID;
	private String DeptName;
	private String Address;
	private String DeptClassID;

	public String getDeptID() {
		return DeptID;
	}

	public String getDeptName() {
		return DeptName;
	}

	public String getAddress() {
		return Address;
	}

	public String getDeptClassID() {
		return DeptClassID;
	}

	public void setDeptClassID(String deptClassID) {
		DeptClassID = deptClassID;
	}
}
