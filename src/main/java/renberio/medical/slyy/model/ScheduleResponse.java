/*
 * Serializable wrapper for a list of Schedule entries under dutyItem; the list is null until set
 * and is stored and returned as the same reference.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

//排班信息
public class ScheduleResponse extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Schedule> dutyItem;

	public List<Schedule> getDutyItem() {
		return dutyItem;
	}

	public void setDutyItem(List<Schedule> dutyItem) {
		this.dutyItem = dutyItem;
	}

	
	

	
}
