package renberio.medical.slyy.model;

/**
 * Request of SelectVerifyReport: the report date range ("yyyy-M-d") and the patient's numbers.
 */
public class LisItemRequest extends BaseBean {

	private String StartTime;
	private String EndTime;
	private String ApplyNo;
	private String RegNo;

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public void setApplyNo(String applyNo) {
		ApplyNo = applyNo;
	}

	public void setRegNo(String regNo) {
		RegNo = regNo;
	}
}
