package renberio.medical.slyy.model;

import java.io.Serializable;

/**
 * One day of a doctor's duty (GETDOCTORDUTY dutyItem). am and pm are "" when the half day has no
 * bookable number, otherwise the JSON text of a LisAdvanceTimeRequest for that half day.
 */
public class Schedule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String date;
	private String am;
	private String pm;

	public String getDate() {
		return date;
	}

	public String getAm() {
		return am;
	}

	public String getPm() {
		return pm;
	}
}
