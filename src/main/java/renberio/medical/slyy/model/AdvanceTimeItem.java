/*
 * Serializable holder for a single Num string, with a fixed serial version id.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class AdvanceTimeItem implements Serializable{

	private static final long serialVersionUID = 2192381938229941763L;
	
	private String Num;

	public String getNum() {
		return Num;
	}

	public void setNum(String num) {
		Num = num;
	}
	
}
