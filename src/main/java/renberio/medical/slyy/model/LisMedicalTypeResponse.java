/*
 * Returns two independent lists, ExamRepRItem rows and ExamTypeRItem rows; each row type has its
 * own CheckCode, and nothing here checks that they agree.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;
import java.util.List;

public class LisMedicalTypeResponse extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both lists are package-private and null until set.
     */
    List<ExamRepRItem> ExamRepRList;
    List<ExamTypeRItem> ExamTypeRList;
    public List<ExamRepRItem> getExamRepRList() {
		return ExamRepRList;
	}
	public void setExamRepRList(List<ExamRepRItem> examRepRList) {
		ExamRepRList = examRepRList;
	}
	public List<ExamTypeRItem> getExamTypeRList() {
		return ExamTypeRList;
	}
	public void setExamTypeRList(List<ExamTypeRItem> examTypeRList) {
		ExamTypeRList = examTypeRList;
	}
}
