package renberio.medical.slyy.model;

/**
 * GetDoctorNumber request, parsed from a schedule cell: did (doctor), d (date), t (half day,
 * "1" morning, "2" afternoon). The east campus adds uk (the session hash) and sic.
 */
public class LisAdvanceTimeRequest {

	private String did;
	private String d;
	private String t;
	private String uk;
	private String sic;

	public String getDid() {
		return did;
	}

	public String getD() {
		return d;
	}

	public String getT() {
		return t;
	}

	public void setUk(String uk) {
		this.uk = uk;
	}

	public void setSic(String sic) {
		this.sic = sic;
	}
}
