/*
 * Robolectric tests of the appointments list, reached through the booking menu while logged in as
 * zhangsan. appointments opens the list of the central or east campus through PatientTest.menu,
 * and status reads a booking's status from the stub's bookings table by log_id. The tests check
 * the row texts for each campus, that a past booking offers no cancel, that cancelling updates the
 * server and the list off the main thread, and how empty list replies are handled.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonElement;

import stubs.hospital.HospitalServer;

/** My appointments, from the booking menu: the list and cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class MyAppointmentsTest {

	private MainActivity home;

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		home = (MainActivity) Host.logIn("zhangsan", "123456");
	}

	private AdvanceListActivity appointments(boolean east) {
		PatientTest.menu(home, east).onAdvanceListClick(null);
		// The list loads from the server, so the screen is awaited rather than created at once.
		return (AdvanceListActivity) Host.follow(20000);
	}

	/**
	 * Returns null when no booking has this log_id, and each booking row must have log_id and
	 * status.
	 */
	private static String status(String logId) {
		for (JsonElement b : HospitalServer.table("bookings")) {
			if (logId.equals(b.getAsJsonObject().get("log_id").getAsString())) {
				return b.getAsJsonObject().get("status").getAsString();
			}
		}
		return null;
	}

	@Test
	public void listsBookingsAndCancelsOneThatIsStillAhead() {
		AdvanceListActivity list = appointments(false);
		ListView rows = (ListView) list.findViewById(R.id.advance_list_listview);
		BookingTest.row(rows, 1);
		String shown = Host.screen(list);
		assertTrue(shown, shown.contains("张小明\n  身份证号：\n  370102201208080058"));
		// The central list shows the patient's ID card number, the time and the doctor.
		assertTrue(shown, shown.contains("14:30\n  医生：\n  李秀兰"));
		assertTrue(shown, shown.contains("张三"));

		// the past booking (order_flag 2) offers no cancel
		BookingTest.row(rows, 1).findViewById(R.id.advance_cancel_btn).performClick();
		// A null latest dialog shows that the tap asked nothing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Confirming the cancel on row 0 must leave one row, set booking 1002 to status 0 and
		// leave 1001 at status 1.
		BookingTest.row(rows, 0).findViewById(R.id.advance_cancel_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消就诊人张小明对医生李秀兰的预约吗？", String.valueOf(org.robolectric.Shadows.shadowOf(ask).getMessage()));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BookingTest.waitFor(() -> rows.getCount() == 1);
		assertFalse(Host.screen(list).contains("张小明"));
		assertEquals("0", status("1002"));
		assertEquals("1", status("1001"));
	}

	@Test
	public void theEastCampusListShowsThePhoneNumber() {
		// A reservation is first made on the east port, so the east list has a row to show, with
		// the phone number in place of the ID card.
		HospitalServer.handle(HospitalServer.EAST_PORT, "RESERVATION", "{\"uk\":\"a1b2c3d4e5f60718293a4b5c6d7e8f01\","
				+ "\"sic\":\"2001\",\"tn\":\"0800\",\"realname\":\"张三\",\"id_card\":\"370102198001010015\","
				+ "\"txttele\":\"13800000001\",\"changeflg\":\"1\"}");
		AdvanceListActivity list = appointments(true);
		BookingTest.row((ListView) list.findViewById(R.id.advance_list_listview), 0);
		String shown = Host.screen(list);
		assertTrue(shown, shown.contains("张三\n  手机号：\n  13800000001"));
		assertTrue(shown, shown.contains("周强"));
	}

	/** Confirms cancelling the first row's booking. */
	private static void cancelFirst(ListView rows) {
		BookingTest.row(rows, 0).findViewById(R.id.advance_cancel_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theCancelIsSentOffTheMainThread() throws Exception {
		AdvanceListActivity list = appointments(false);
		ListView rows = (ListView) list.findViewById(R.id.advance_list_listview);
		// The resource is closed when the try ends, after the list has shrunk to one row, and the
		// cancel and reload must work while it is open.
		try (AutoCloseable phone = BookingTest.noNetworkOnTheMainThread()) {
			cancelFirst(rows);
			BookingTest.waitFor(() -> rows.getCount() == 1);
		}
		assertEquals("0", status("1002"));
	}

	@Test
	public void aReloadThatGetsNoReplyClosesTheWaitingDialogAndSaysSo() {
		AdvanceListActivity list = appointments(false);
		ListView rows = (ListView) list.findViewById(R.id.advance_list_listview);
		// Only the reload after the cancel gets a blank reply. The cancel itself still reaches the
		// server (status 0), but the list keeps both rows and the screen stays open.
		HospitalServer.answer("RESERVATIONLIST", "");
		LisTest.failsWith("服务器异常", () -> cancelFirst(rows));
		assertEquals("0", status("1002"));
		assertEquals(2, rows.getCount());
		assertFalse(list.isFinishing());
	}

	@Test
	public void anEmptyListReplyShowsAServerError() {
		AdvanceSelectorActivity menu = PatientTest.menu(home, false);
		// Here the very first list request gets a blank reply, before any list screen exists.
		HospitalServer.answer("RESERVATIONLIST", "");
		LisTest.failsWith("服务器异常", () -> menu.onAdvanceListClick(null));
	}
}
