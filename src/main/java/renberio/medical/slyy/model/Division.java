/*
 * Serializable entry pairing a department class id with its display name, both strings;
 * DivisionResponse carries lists of these.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class Division implements Serializable {
	private static final long serialVersionUID = 1L;
	private String DeptClassID;
	private String DeptClassName;

	public String getDeptClassID() {
		return DeptClassID;
	}

	public void setDeptClassID(String deptClassID) {
		DeptClassID = deptClassID;
	}

	public String getDeptClassName() {
		return DeptClassName;
	}

	public void setDeptClassName(String deptClassName) {
		DeptClassName = deptClassName;
	}

}
