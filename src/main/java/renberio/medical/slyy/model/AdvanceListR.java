/*
 * Serializable record of one advance list row: a log id, scheduled date and time, a person's name
 * and ID card, a doctor's name and code, and an order_flag with a flag_name. Every field is a
 * plain string, set and read through getters and setters with no validation or conversion.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class AdvanceListR implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String log_id;
	private String schdl_date;
	private String schdl_time;
	private String name;
	private String id_card;
	private String doctor_name;
	/**
	 * order_flag and flag_name are stored independently, and nothing here keeps the two
	 * consistent.
	 */
	private String order_flag;
	private String flag_name;
	private String doctor_code;

	public String getLog_id() {
		return log_id;
	}

	public void setLog_id(String log_id) {
		this.log_id = log_id;
	}

	public String getSchdl_date() {
		return schdl_date;
	}

	public void setSchdl_date(String schdl_date) {
		this.schdl_date = schdl_date;
	}

	public String getSchdl_time() {
		return schdl_time;
	}

	public void setSchdl_time(String schdl_time) {
		this.schdl_time = schdl_time;
	}

	public String getOrder_flag() {
		return order_flag;
	}

	public void setOrder_flag(String order_flag) {
		this.order_flag = order_flag;
	}

	public String getFlag_name() {
		return flag_name;
	}

	public void setFlag_name(String flag_name) {
		this.flag_name = flag_name;
	}

	public String getDoctor_code() {
		return doctor_code;
	}

	public void setDoctor_code(String doctor_code) {
		this.doctor_code = doctor_code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

}
