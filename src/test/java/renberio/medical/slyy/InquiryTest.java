/*
 * Tests of the queue, fee and balance screens, driven by HospitalServer data for three users. Each
 * test saves a session, opens a screen by its action, and waits until the date or the rows appear.
 * Lists are flattened to text by rows and texts, and dates are compared in the form built by
 * daysBack. Day changes come from the arrow or from a fling built by fling, and HospitalServer's
 * day override is cleared after each test by realDay.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.hospital.HospitalServer;

/** Queue, fees and balances: zhangsan has everything bound, lisi nothing, wangfang is an inpatient in arrears and waits nowhere. */
@RunWith(RobolectricTestRunner.class)
public class InquiryTest {

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
	}

	@After
	public void realDay() {
		HospitalServer.setToday(null);
	}

	/** Saves the session as the app does after a login, from the stand-in's UserLogin reply. */
	private static Activity open(String screen) {
		// Builds the action from the class name, and Host.start resolves it through the manifest.
		return Host.start(new Intent("renberio.medical.slyy." + screen));
	}

	/** Each row the list shows, its texts joined by " | ". */
	private static List<String> rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		List<String> out = new ArrayList<>();
		// Reads child views, not adapter items, so only the rows actually laid out are counted.
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(list.getChildAt(i), sb);
			out.add(sb.toString());
		}
		return out;
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			// A separator goes before every text but the first, and an empty text still gets one.
			// For example, a row of "当前无等待信息", "" and "" becomes "当前无等待信息 |  | ".
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The app's date of a day counted back from today ("yyyy-M-d"). */
	private static String daysBack(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -n);
		// MONTH is zero-based, hence the +1, and nothing is zero-padded, so the 5th of March
		// renders as year-3-5.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	private static void fling(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// One DOWN, four MOVEs in equal steps and an UP at 50 ms. For 20 to 300, the moves land at
		// 90, 160, 230 and 300, with y held at 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 100, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private static int arrearsAlerts() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Counts every shown AlertDialog with this title, so a repeated arrears alert would
			// raise the count above 1.
			if (d instanceof AlertDialog && "欠费提醒".equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getTitle()))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void queueFromTheHomeTileListsDepartmentsAndRefreshAsksAgain() {
		Host.session("zhangsan", "123456");
		MainActivity main = (MainActivity) Host.start(new Intent("renberio.medical.slyy.MainActivity"));
		((GridView) main.findViewById(R.id.gvHospitalMain)).performItemClick(null, 0, 0);
		Activity queue = Host.follow(5000);
		assertEquals(InquiryQueueActivity.class, queue.getClass());
		String today = LocalDate.now().toString();
		// Two department rows plus the refresh row make 3.
		assertTrue(Host.idleUntil(() -> rows(queue, R.id.inquiry_queue_listView).size() == 3, 20000));
		List<String> rows = rows(queue, R.id.inquiry_queue_listView);
		// Each row is name | waiting count | date and time; the prefix match leaves the time open.
		assertTrue(rows.get(0), rows.get(0).startsWith("心血管内科门诊（门诊楼2楼A区） | 1 | " + today + " "));
		assertTrue(rows.get(1), rows.get(1).startsWith("检验科抽血处（门诊楼1楼） | 0 | " + today + " "));
		assertEquals("刷新", rows.get(2));

		// HospitalServer now answers for tomorrow, so after the refresh button in row 2 is
		// clicked, the rows must carry tomorrow's date.
		HospitalServer.setToday(LocalDate.now().plusDays(1));
		String tomorrow = LocalDate.now().plusDays(1).toString();
		((ViewGroup) ((ListView) queue.findViewById(R.id.inquiry_queue_listView)).getChildAt(2)).getChildAt(0).performClick();
		assertTrue(Host.idleUntil(() -> rows(queue, R.id.inquiry_queue_listView).get(0).contains(tomorrow), 20000));
		assertEquals(3, rows(queue, R.id.inquiry_queue_listView).size());
		// The refresh reloads in place, keeping the row count and the screen open.
		assertFalse(queue.isFinishing());
	}

	@Test
	public void queueWithNobodyWaitingShowsTheRowThenCloses() {
		Host.session("wangfang", "666666");
		Activity queue = open("InquiryQueueActivity");
		// wangfang waits nowhere: the only rows are the no-waiting row with two empty texts, plus
		// refresh.
		assertTrue(Host.idleUntil(() -> rows(queue, R.id.inquiry_queue_listView).toString().equals("[当前无等待信息 |  | , 刷新]"), 20000));
		assertFalse(queue.isFinishing());
		// That screen stays open while the row shows and then finishes by itself within 5 s.
		assertTrue(Host.idleUntil(queue::isFinishing, 5000));
	}

	/** The screen (and balance flag) that the fee menu asked for. */
	private static String opened() {
		// Takes the next requested intent and resolves it to a short class name, appending
		// banlanceFlag when present; for example, the inpatient balance gives
		// InquiryBanlanceActivity:1.
		Intent i = Host.nextStarted();
		ResolveInfo ri = Host.app().getPackageManager().resolveActivity(i, 0);
		String name = ri.activityInfo.name.substring(ri.activityInfo.name.lastIndexOf('.') + 1);
		return i.hasExtra("banlanceFlag") ? name + ":" + i.getIntExtra("banlanceFlag", -1) : name;
	}

	@Test
	public void feeMenuOpensEachScreenOrTheBindingScreen() {
		Host.session("lisi", "654321");
		InquiryFeeSelectorActivity menu = (InquiryFeeSelectorActivity) open("InquiryFeeSelectorActivity");
		menu.onInquiryFeeClick(null);
		assertEquals("EditInfoOutActivity", opened());
		menu.onInquiryFeeinhospitalClick(null);
		assertEquals("EditInfoInActivity", opened());
		menu.onOutBanlanceClick(null);
		assertEquals("EditInfoOutActivity", opened());
		menu.onInBanlanceClick(null);
		assertEquals("EditInfoInActivity", opened());

		// Resets the static session state before saving the second user, as a new process would.
		Host.phone();
		Host.session("zhangsan", "123456");
		menu = (InquiryFeeSelectorActivity) open("InquiryFeeSelectorActivity");
		menu.onInquiryFeeClick(null);
		assertEquals("InquiryFeeDetailActivity", opened());
		menu.onInquiryFeeinhospitalClick(null);
		assertEquals("InquiryFeeinhospitalDetailActivity", opened());
		menu.onOutBanlanceClick(null);
		assertEquals("InquiryBanlanceActivity:0", opened());
		menu.onInBanlanceClick(null);
		assertEquals("InquiryBanlanceActivity:1", opened());
	}

	@Test
	public void outpatientFeesGoBackByArrowAndFlingAsFarAsThreeDays() {
		Host.session("zhangsan", "123456");
		Activity fees = open("InquiryFeeDetailActivity");
		// The date field shows today once the first fee fetch completes.
		assertTrue(Host.idleUntil(() -> daysBack(0).equals(Host.text(fees, R.id.inquiry_fee_detail_date)), 20000));
		assertEquals("张三", Host.text(fees, R.id.inquiry_fee_detail_patiname));
		assertEquals("[挂号费 | 10.00 | 1 | 10.00, 血常规 | 20.00 | 1 | 20.00, 心电图 | 25.00 | 1 | 25.00, 东院诊查费 | 15.00 | 1 | 15.00]",
				rows(fees, R.id.inquiry_fee_listView).toString());

		// The left arrow goes back one day.
		fees.findViewById(R.id.inquiry_fee_date_left).performClick();
		assertTrue(Host.idleUntil(() -> daysBack(1).equals(Host.text(fees, R.id.inquiry_fee_detail_date)), 20000));
		assertEquals("[诊查费 | 15.00 | 1 | 15.00, 阿莫西林胶囊 | 18.50 | 2 | 37.00]", rows(fees, R.id.inquiry_fee_listView).toString());

		// A left-to-right fling also goes back one day, like the arrow.
		fling(fees.findViewById(R.id.inquiry_fee_listView), 20, 300);
		assertTrue(Host.idleUntil(() -> daysBack(2).equals(Host.text(fees, R.id.inquiry_fee_detail_date)), 20000));
		assertEquals("[胸部CT平扫 | 280.00 | 1 | 280.00]", rows(fees, R.id.inquiry_fee_listView).toString());

		fees.findViewById(R.id.inquiry_fee_date_left).performClick();
		// Only today and the two days before can be shown; a third step back is refused with a
		// toast, and the date stays at two days back.
		assertEquals("只能查询最近三天的费用", ShadowToast.getTextOfLatestToast());
		Host.idle(500);
		assertEquals(daysBack(2), Host.text(fees, R.id.inquiry_fee_detail_date));

		// A right-to-left fling moves forward one day.
		fling(fees.findViewById(R.id.inquiry_fee_listView), 300, 20);
		assertTrue(Host.idleUntil(() -> daysBack(1).equals(Host.text(fees, R.id.inquiry_fee_detail_date)), 20000));
	}

	@Test
	public void outpatientDayWithoutFeesShowsTheNoDataRow() {
		Host.session("wangfang", "666666");
		Activity fees = open("InquiryFeeDetailActivity");
		assertTrue(Host.idleUntil(() -> daysBack(0).equals(Host.text(fees, R.id.inquiry_fee_detail_date)), 20000));
		// A day with no fees shows a single no-data row instead of an empty list.
		assertEquals("[当日无费用信息]", rows(fees, R.id.inquiry_fee_listView).toString());
	}

	@Test
	public void outpatientFeesSaySoWhenAFeeCallAnswersNothingOrNotJson() {
		Host.session("zhangsan", "123456");
		Activity fees = open("InquiryFeeDetailActivity");
		assertTrue(Host.idleUntil(() -> daysBack(0).equals(Host.text(fees, R.id.inquiry_fee_detail_date)), 20000));
		// Both an empty body and a non-JSON body must produce the server-error toast.
		for (String reply : new String[] { "", "Service Unavailable" }) {
			HospitalServer.answer("GetExpenseOutDetail", reply);
			// Clearing toasts first keeps an earlier toast from satisfying the wait.
			ShadowToast.reset();
			fees.findViewById(R.id.inquiry_fee_date_left).performClick();
			assertTrue(Host.idleUntil(() -> Host.app().getString(R.string.error_server_exception).equals(Host.latestToast()), 20000));
			// The dialog shown during the fetch must be closed after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void inpatientFeesShowItemsNameAndTheArrearsAlertOnce() {
		Host.session("wangfang", "666666");
		Activity fees = open("InquiryFeeinhospitalDetailActivity");
		assertTrue(Host.idleUntil(() -> daysBack(0).equals(Host.text(fees, R.id.inquiry_feeinhospital_detail_date)), 20000));
		assertEquals("王芳", Host.text(fees, R.id.inquiry_feeinhospital_detail_patiname));
		assertEquals("[床位费 | 60.00 | 1 | 60.00]", rows(fees, R.id.inquiry_feeinhospital_detail_listview).toString());
		// The arrears alert appears once when the screen opens.
		assertEquals(1, arrearsAlerts());
		// wangfang owes 260.00, and the message carries that amount.
		assertEquals("您已经欠费260.00元,请及时交费", String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		fees.findViewById(R.id.inquiry_fee_date_left).performClick();
		assertTrue(Host.idleUntil(() -> daysBack(1).equals(Host.text(fees, R.id.inquiry_feeinhospital_detail_date)), 20000));
		assertEquals("[当日无费用信息]", rows(fees, R.id.inquiry_feeinhospital_detail_listview).toString());
		// Changing the day does not raise the alert again.
		assertEquals(1, arrearsAlerts());
	}

	@Test
	public void balancesOutpatientAndInpatient() {
		Host.session("zhangsan", "123456");
		InquiryFeeSelectorActivity menu = (InquiryFeeSelectorActivity) open("InquiryFeeSelectorActivity");
		menu.onOutBanlanceClick(null);
		Activity out = Host.follow(5000);
		// The outpatient balance is a single row.
		assertTrue(Host.idleUntil(() -> rows(out, R.id.inquiry_banlance_listView).size() == 1, 20000));
		String row = rows(out, R.id.inquiry_banlance_listView).get(0);
		// The balance is 256.5, and the update time is dated today.
		assertTrue(row, row.startsWith("姓名： | 张三 | 余额 | ： | 256.5 | 更新时间 | ： | " + LocalDate.now() + " "));

		menu.onInBanlanceClick(null);
		Activity in = Host.follow(5000);
		assertTrue(Host.idleUntil(() -> rows(in, R.id.inquiry_banlance_listView).size() == 1, 20000));
		// The inpatient row shows the balance 4539.20 and an admission date five days back.
		assertEquals("姓名： | 张三 | 住院余额 | ： | 4539.20 | 入院日期 | ： | " + LocalDate.now().minusDays(5),
				rows(in, R.id.inquiry_banlance_listView).get(0));
	}

	@Test
	public void inpatientFeesOpenWhenThePrepaymentCallFailsAndSaySoWhenAFeeCallAnswersNothing() {
		Host.session("wangfang", "666666");
		// A failing prepayment reply must still let the screen open, with no arrears alert.
		HospitalServer.answer("GetPrePayList", "{\"ResultCode\":1,\"ResultMessage\":\"预交金查询失败\"}");
		Activity fees = open("InquiryFeeinhospitalDetailActivity");
		assertTrue(Host.idleUntil(() -> daysBack(0).equals(Host.text(fees, R.id.inquiry_feeinhospital_detail_date)), 20000));
		assertEquals(0, arrearsAlerts());
		assertFalse(fees.isFinishing());

		// An empty inpatient fee reply then gives the same server-error toast, and the dialog
		// closes.
		HospitalServer.answer("GetExpenseInDetail", "");
		fees.findViewById(R.id.inquiry_fee_date_left).performClick();
		assertTrue(Host.idleUntil(() -> Host.app().getString(R.string.error_server_exception).equals(Host.latestToast()), 20000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
