/*
 * Sends two keys, ApplyNo and RepCategoryNm, both null until set; LisItem carries fields with the
 * same two names.
 */
package renberio.medical.slyy.model;

/**
 * 检验结果查询
 */

public class LisDetailRequest extends BaseBean {


    private String ApplyNo;

    private String RepCategoryNm;

    public String getApplyNo() {
		return ApplyNo;
	}

	public void setApplyNo(String applyNo) {
		ApplyNo = applyNo;
	}

	public String getRepCategoryNm() {
		return RepCategoryNm;
	}

	public void setRepCategoryNm(String repCategoryNm) {
		RepCategoryNm = repCategoryNm;
	}

   
}
