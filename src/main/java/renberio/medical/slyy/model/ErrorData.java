package renberio.medical.slyy.model;

import java.io.Serializable;

/**
 * RESERVATION's PHPReturn: error_msg says why a booking was refused.
 */
public class ErrorData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String error_msg;

	public String getError_msg() {
		return error_msg;
	}
}
