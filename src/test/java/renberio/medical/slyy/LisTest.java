/*
 * Robolectric tests of the lab-report screens. Each test logs in, opens the lab-query home tile
 * and drives the outpatient or inpatient report list, then a report's detail, checking the screen
 * text against the stub hospital server's data. Some tests replace a server reply with
 * HospitalServer.answer to check the date-range check, culture reports and empty or non-JSON
 * replies. The static helpers tile, tap and failsWith are package-visible, and failsWith is also
 * used by MyAppointmentsTest and PatientTest.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.hospital.HospitalServer;

import stubs.hospital.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class LisTest {

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
	}

	/** Logs in on the login screen and opens the home tile with this title. */
	static Activity tile(String user, String pass, String title) {
		Activity main = Host.logIn(user, pass);
		GridView grid = (GridView) main.findViewById(R.id.gvHospitalMain);
		// Titles come from the adapter's HospitalMainItemData, not from laid-out views, and the
		// first equal title wins.
		for (int i = 0; i < grid.getCount(); i++) {
			if (title.equals(((HospitalMainItemData) grid.getItemAtPosition(i)).getMainTitle())) {
				// The click passes a null view, with i as both position and id.
				grid.performItemClick(null, i, i);
				return Host.follow(5000);
			}
		}
		// Reached when no tile's title equals title, so the failure names the missing tile.
		throw new AssertionError("no tile " + title);
	}

	/** Taps the row of a list that shows this text, and creates the screen it asks for. */
	static Activity tap(Activity a, int list, String text) {
		click(a, list, text);
		// Unlike click, this waits for the started screen and returns it, whereas failsWith calls
		// click because no screen should open.
		return Host.follow(20000);
	}

	/** Opens a date picker of the screen, sets the day so many days from today and confirms it. */
	private static void pick(Activity lis, int picker, int days) {
		// The framework reads Robolectric's clock (1970 by default), the app the real one; a phone
		// has one clock, and the picker's bounds come from the app's.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Clicking the picker view must open a DatePickerDialog, which ShadowDialog then returns
		// as the latest dialog.
		lis.findViewById(picker).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// days may be negative, and Calendar.add rolls into earlier months, so -5 on 3 March gives
		// 26 February in a non-leap year.
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar.MONTH and updateDate's month are both zero-based, so the value passes through
		// unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(50);
	}

	private static Activity outpatientReports() {
		Activity selector = tile("zhangsan", "123456", "检验查询");
		((InquiryLisSelectorActivity) selector).onOutLisClick(null);
		// The selector's handler leaves a started intent, and Host.start(Host.nextStarted())
		// creates the report-list screen from it.
		return Host.start(Host.nextStarted());
	}

	@Test
	public void pickedRangeListsReportsAndAReportShowsItsItems() {
		Activity lis = outpatientReports();
		// A start three days back and an end five days back make the end earlier than the start.
		// The screen must reject this with a toast, and the null from nextStarted shows that no
		// screen opened.
		pick(lis, R.id.inquiry_lis_startdatepicker, -3);
		pick(lis, R.id.inquiry_lis_enddatepicker, -5);
		lis.findViewById(R.id.lis_btn_inquire).performClick();
		assertEquals("结束日期不能早于开始日期", Host.latestToast());
		assertNull(Host.nextStarted());

		// Moving the end to today gives a valid range from three days back to today.
		pick(lis, R.id.inquiry_lis_enddatepicker, 0);
		lis.findViewById(R.id.lis_btn_inquire).performClick();
		Activity items = Host.follow(20000);
		String shown = Host.screen(items);
		assertTrue(shown, shown.contains("张三") && shown.contains("空腹血糖") && shown.contains("血常规"));
		// 肝功能 must be absent from the reports listed for this range.
		assertTrue(shown, !shown.contains("肝功能"));

		Activity detail = tap(items, R.id.inquiry_item_name_listview, "血常规");
		shown = Host.screen(detail);
		// The detail text gives each label followed by its indented value. Here the result 11.2 is
		// above the 3.5-9.5 range, and the row ends with ↑.
		assertTrue(shown, shown.contains("白细胞计数(WBC)\n  单位\n  10^9/L\n  结果\n  11.2\n  参考范围\n  3.5-9.5\n  ↑"));
	}

	@Test
	public void microbiologyReportListsOrganismsAndAntibioticsOrItsText() {
		Activity lis = outpatientReports();
		// No date is picked, so the inquiry uses the screen's own default range.
		lis.findViewById(R.id.lis_btn_inquire).performClick();
		Activity items = Host.follow(20000);

		String shown = Host.screen(tap(items, R.id.inquiry_item_name_listview, "尿培养"));
		// A culture report shows organism, antibiotic, value and result in that order.
		assertTrue(shown, shown.contains("细菌\n  大肠埃希菌\n  抗生素\n  头孢曲松\n  数值\n  ≤1\n  结果\n  敏感"));

		// The same list screen is tapped again, and this culture report has no organism rows, so
		// its free text is shown instead.
		shown = Host.screen(tap(items, R.id.inquiry_item_name_listview, "血培养"));
		assertTrue(shown, shown.contains("培养5天无细菌生长"));
	}

	@Test
	public void inpatientReportsAreFoundByTheInpatientNumber() {
		Activity selector = tile("zhangsan", "123456", "检验查询");
		((InquiryLisSelectorActivity) selector).onInLisClick(null);
		Activity lis = Host.start(Host.nextStarted());
		lis.findViewById(R.id.lis_btn_inquire).performClick();
		String shown = Host.screen(Host.follow(20000));
		assertTrue(shown, shown.contains("电解质") && !shown.contains("血常规"));
	}

	@Test
	public void withNothingBoundTheSelectorAsksForTheNumbers() {
		InquiryLisSelectorActivity selector = (InquiryLisSelectorActivity) tile("lisi", "654321", "检验查询");
		// For lisi the selector opens no report list and starts an intent whose action is one of
		// the edit-info string resources.
		selector.onInLisClick(null);
		assertEquals(getString(R.string.ACTION_EDIT_IN_INFO), Host.nextStarted().getAction());
		selector.onOutLisClick(null);
		assertEquals(getString(R.string.ACTION_EDIT_OUT_INFO), Host.nextStarted().getAction());
	}

	private static String getString(int id) {
		// Reads the text from the app's own resources, so the comparison uses exactly what the app
		// used.
		return Host.app().getString(id);
	}

	@Test
	public void microbiologyReportWithoutAStoredResultAsksForItsOrganisms() {
		// Replaces the report list with one culture report (RepCategoryNm 9). Tapping it must
		// still show its organism 大肠埃希菌.
		HospitalServer.answer("SelectVerifyReport", "{\"ResultCode\":0,\"ResultMessage\":\"共查询到1份检验报告\",\"MainRList\":[{\"ApplyNo\":\"L2301003\","
				+ "\"PatientsNm\":\"张三\",\"ExamItem\":\"尿培养+药敏\",\"ReportDt\":\"2024-01-08T09:40:00\",\"RepCategoryNm\":\"9\"}]}");
		Activity lis = outpatientReports();
		lis.findViewById(R.id.lis_btn_inquire).performClick();
		String shown = Host.screen(tap(Host.follow(20000), R.id.inquiry_item_name_listview, "尿培养"));
		assertTrue(shown, shown.contains("细菌\n  大肠埃希菌"));
	}

	/** Does act, then waits for the toast: the waiting dialog is closed and no screen opens. */
	static void failsWith(String toast, Runnable act) {
		// Reset first, so a toast left over from an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		act.run();
		// Fails unless the latest toast equals the expected text within the wait passed to
		// idleUntil.
		assertTrue(Host.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 20000));
		Dialog d = ShadowDialog.getLatestDialog();
		// A null latest dialog counts as closed, and only a dialog still showing fails.
		assertFalse(d != null && d.isShowing());
		assertNull(Host.nextStarted());
	}

	/** Taps the row of a list that shows this text. */
	private static void click(Activity a, int list, String text) {
		ListView lv = (ListView) a.findViewById(list);
		for (int i = 0; i < lv.getCount(); i++) {
			// Rows match on the adapter item's string form containing text, so part of the row
			// text is enough and the first match wins.
			if (String.valueOf(lv.getItemAtPosition(i)).contains(text)) {
				// A row view is built from the adapter because the list may have no laid-out child
				// at position i.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		// The message carries the whole screen text, to show which rows were there.
		throw new AssertionError("no row " + text + " in " + Host.screen(a));
	}

	@Test
	public void anEmptyReplyShowsAServerErrorAndLetsTheUserGoOn() {
		Activity lis = outpatientReports();
		lis.findViewById(R.id.lis_btn_inquire).performClick();
		Activity items = Host.follow(20000);
		// A blank detail reply must give the server-error toast for both a regular report and a
		// culture report.
		HospitalServer.answer("SeleteVerifyReportDetail", "");
		failsWith("服务器异常", () -> click(items, R.id.inquiry_item_name_listview, "血常规"));
		failsWith("服务器异常", () -> click(items, R.id.inquiry_item_name_listview, "尿培养"));
		HospitalServer.answer("SeleteVerifyReportDetail", "Service Unavailable"); // a reply that is not JSON
		failsWith("服务器异常", () -> click(items, R.id.inquiry_item_name_listview, "尿培养"));

		// The list query is checked in the same way, both with a blank reply and with a non-JSON
		// one, through the inquire button.
		HospitalServer.answer("SelectVerifyReport", "");
		failsWith("服务器异常", () -> lis.findViewById(R.id.lis_btn_inquire).performClick());
		HospitalServer.answer("SelectVerifyReport", "Service Unavailable");
		failsWith("服务器异常", () -> lis.findViewById(R.id.lis_btn_inquire).performClick());
	}
}
