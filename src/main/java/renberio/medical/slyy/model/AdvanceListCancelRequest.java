/*
 * Request bean carrying the uk value and a log_id, with the operation type and result fields
 * inherited from BaseBean.
 */
package renberio.medical.slyy.model;

public class AdvanceListCancelRequest extends BaseBean {
	private String uk;
	private String log_id;

	public String getUk() {
		return uk;
	}

	public void setUk(String uk) {
		this.uk = uk;
	}

	public String getLog_id() {
		return log_id;
	}

	public void setLog_id(String log_id) {
		this.log_id = log_id;
	}

}
