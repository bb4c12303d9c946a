/*
 * Holds one summary row of six strings, ApplyNo, PatientsNm, ExamItem, ReportDt, RepCategoryNm and
 * CheckResult, each stored unchanged.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class LisItem implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * ApplyNo and RepCategoryNm share their names and type with the two fields of
     * LisDetailRequest, so a row's values can be copied into that request one to one.
     */
    private String ApplyNo;
    private String PatientsNm;
    private String ExamItem;
    /**
     * The report date is text, so sorting rows by it follows string order, which matches time
     * order only for a fixed-width format.
     */
    private String ReportDt;
    private String RepCategoryNm;
    private String CheckResult;

    public String getApplyNo() {
        return ApplyNo;
    }

    public void setApplyNo(String ApplyNo) {
        this.ApplyNo = ApplyNo;
    }

    public String getPatientsNm() {
        return PatientsNm;
    }

    public void setPatientsNm(String PatientsNm) {
        this.PatientsNm = PatientsNm;
    }

    public String getExamItem() {
        return ExamItem;
    }

    public void setExamItem(String ExamItem) {
        this.ExamItem = ExamItem;
    }

    public String getReportDt() {
        return ReportDt;
    }

    public void setReportDt(String ReportDt) {
        this.ReportDt = ReportDt;
    }

	public String getRepCategoryNm() {
		return RepCategoryNm;
	}

	public void setRepCategoryNm(String repCategoryNm) {
		RepCategoryNm = repCategoryNm;
	}

	public String getCheckResult() {
		return CheckResult;
	}

	public void setCheckResult(String checkResult) {
		CheckResult = checkResult;
	}



}
