/*
 * Response bean wrapping a single AdvanceList under the PHPReturn field, plus the result code and
 * message inherited from BaseBean.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class AdvanceListResponse extends BaseBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private AdvanceList PHPReturn;

	public AdvanceList getPHPReturn() {
		return PHPReturn;
	}

	public void setPHPReturn(AdvanceList pHPReturn) {
		PHPReturn = pHPReturn;
	}
	

}
