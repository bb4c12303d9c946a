/*
 * Request bean holding the uk value and a pg string, with the operation type and result fields
 * inherited from BaseBean.
 */
package renberio.medical.slyy.model;

public class AdvanceListRequest extends BaseBean {
	private String uk;
	private String pg;

	public String getUk() {
		return uk;
	}

	public void setUk(String uk) {
		this.uk = uk;
	}

	public String getPg() {
		return pg;
	}

	public void setPg(String pg) {
		this.pg = pg;
	}

}
