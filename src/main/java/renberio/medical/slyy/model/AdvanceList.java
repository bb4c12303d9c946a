package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

/**
 * RESERVATIONLIST's PHPReturn: one page of the user's bookings.
 */
public class AdvanceList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AdvanceListR> rows;

	public List<AdvanceListR> getRows() {
		return rows;
	}
}
