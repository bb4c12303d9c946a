/*
 * Holds one test result row as eight string fields: codes for the item, exam type and test, plus
 * the test's name, result, normal range, abnormal flag and unit. No field has an initializer, so
 * unlike the empty-string defaults in PatientQueuePara each getter returns null until its setter
 * runs.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

//体检状态查询
public class TypeItem extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// 项目编码
	private String CheckCode;
	// 检验编码
	private String ExamTypeCode;
	// 检验项目编码
	private String TestCode;
	// 检验项目名称
	private String TestName;
	// 检验结果
	private String TestResult;
	// 正常结果范围
	private String TestRange;
	// 异常标志
	private String TestStatus;
	// 检验结果单位
	private String TestUnit;
	/**
	 * Leaves every field null; values arrive only through the setters.
	 */
	public TypeItem() {
	}
	
	public String getCheckCode() {
		return CheckCode;
	}

	public void setCheckCode(String checkCode) {
		CheckCode = checkCode;
	}

	public String getExamTypeCode() {
		return ExamTypeCode;
	}

	public void setExamTypeCode(String examTypeCode) {
		ExamTypeCode = examTypeCode;
	}

	public String getTestCode() {
		return TestCode;
	}

	public void setTestCode(String testCode) {
		TestCode = testCode;
	}

	public String getTestName() {
		return TestName;
	}

	public void setTestName(String testName) {
		TestName = testName;
	}

	public String getTestResult() {
		return TestResult;
	}

	public void setTestResult(String testResult) {
		TestResult = testResult;
	}

	public String getTestRange() {
		return TestRange;
	}

	public void setTestRange(String testRange) {
		TestRange = testRange;
	}

	public String getTestStatus() {
		return TestStatus;
	}

	public void setTestStatus(String testStatus) {
		TestStatus = testStatus;
	}

	public String getTestUnit() {
		return TestUnit;
	}

	public void setTestUnit(String testUnit) {
		TestUnit = testUnit;
	}

	
}
