/*
 * Tests of the exam report path, using LisTest.tile to log in and open the exam tile. The
 * outpatient click leads to a list of exam codes, and tapping a code opens its rows: a summary row
 * plus parts, each with a number. Each row then opens its detail screen. A user without an exam
 * account gets EditInfoMedicalActivity instead.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.hospital.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
	}

	@Test
	public void examListsItsSummaryAndPartsWithTheirTests() {
		MedicalLisSelectorActivity selector = (MedicalLisSelectorActivity) LisTest.tile("zhangsan", "123456", "体检查询");
		selector.onOutMedicalLisClick(null);
		Activity codes = Host.follow(20000);
		String shown = Host.screen(codes);
		// Splitting on the label yields three pieces only when the label occurs twice with text
		// after the second, so two exams are listed.
		assertTrue(shown, shown.contains("张三\n  体检报告\n  ") && shown.split("体检报告\n").length == 3);

		// The exam row is chosen by its time text.
		Activity exam = LisTest.tap(codes, R.id.medical_code_name_listview, "08:30:00");
		shown = Host.screen(exam);
		assertTrue(shown, shown.contains("总检结论") && shown.contains("一般检查\n  01") && shown.contains("血脂\n  02"));

		shown = Host.screen(LisTest.tap(exam, R.id.medical_item_name_listview, "总检结论"));
		assertTrue(shown, shown.contains("1. 血压偏高；2. 总胆固醇偏高。低盐低脂饮食"));

		shown = Host.screen(LisTest.tap(exam, R.id.medical_item_name_listview, "血脂"));
		assertTrue(shown, shown.contains("总胆固醇\n  6.1↑\n  2.8-5.7mmol/L") && shown.contains("甘油三酯\n  1.5\n  0.5-1.7mmol/L"));
	}

	@Test
	public void withoutExamAccountTheBindingScreenOpens() {
		MedicalLisSelectorActivity selector = (MedicalLisSelectorActivity) LisTest.tile("lisi", "654321", "体检查询");
		selector.onOutMedicalLisClick(null);
		assertEquals(EditInfoMedicalActivity.class, Host.start(Host.nextStarted()).getClass());
	}

	@Test
	public void examWithoutSummaryOpensNothingForItsSummaryRow() {
		// An empty ExamTypeRList gives the exam no summary, so the row at position 0 has nothing
		// to open.
		HospitalServer.answer("GetExamRepType", "{\"ResultCode\":0,\"ResultMessage\":\"查询成功\",\"ExamTypeRList\":[]}");
		MedicalLisSelectorActivity selector = (MedicalLisSelectorActivity) LisTest.tile("zhangsan", "123456", "体检查询");
		selector.onOutMedicalLisClick(null);
		Activity exam = LisTest.tap(Host.follow(20000), R.id.medical_code_name_listview, "08:30:00");
		ListView rows = (ListView) exam.findViewById(R.id.medical_item_name_listview);
		// The click goes through performItemClick with a freshly built row view at position 0.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertNull(Host.nextStarted());
	}
}
