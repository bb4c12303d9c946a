/*
 * Carries a doctor ID and a department code for a doctor-duty request; the code has a setter but
 * no getter.
 */
package renberio.medical.slyy.model;

/**
 * GETDOCTORDUTY request: the doctor and the doctor's department.
 */
public class ScheduleAndDoctorRequest extends BaseBean {

	private String doctor_id;
	private String department_code;

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public void setDepartment_code(String department_code) {
		this.department_code = department_code;
	}
}
