/*
 * Wraps a list of ExamCodeRItem in ExamCodeRList; it is null until set and the getter returns the
 * same list reference.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

/**
 * 体检信息查询
 * 
 */

public class LisMedicalCodeResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    List<ExamCodeRItem> ExamCodeRList;


	public List<ExamCodeRItem> getExamCodeRList() {
		return ExamCodeRList;
	}

	public void setExamCodeRList(List<ExamCodeRItem> examCodeRList) {
		ExamCodeRList = examCodeRList;
	}

}
