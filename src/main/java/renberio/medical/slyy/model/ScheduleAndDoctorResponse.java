/*
 * Pairs one DoctorItem with one ScheduleResponse in a single serializable object so they travel
 * together; both references stay null until their setters run, and the setters store the objects
 * as given.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

//排班信息
public class ScheduleAndDoctorResponse extends BaseBean implements Serializable {
	private DoctorItem doctorItem;
	private ScheduleResponse scheduleResponse;
	private static final long serialVersionUID = 1L;
	public ScheduleAndDoctorResponse() {
		
	}
	public DoctorItem getDoctorItem() {
		return doctorItem;
	}

	public void setDoctorItem(DoctorItem doctorItem) {
		this.doctorItem = doctorItem;
	}

	public ScheduleResponse getScheduleResponse() {
		return scheduleResponse;
	}

	public void setScheduleResponse(ScheduleResponse scheduleResponse) {
		this.scheduleResponse = scheduleResponse;
	}

	
}
