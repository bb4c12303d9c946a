/*
 * Walks the appointment flow from the home screen under Robolectric: department classes,
 * departments, the doctor list, the doctor's tabbed screen with schedule and profile, a half day's
 * times, the patient picker and the success screen. The helpers read list rows only after layout,
 * through waitFor and row, and tap returns the screen a click starts through Host.follow. Some
 * tests change the server's state behind the app's back, with someoneBooks or
 * HospitalServer.answer. Others block networking on the main thread. These tests check that the
 * screens report the outcome and stay usable.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import renberio.medical.slyy.model.UserRattenQueryResponse;
import stubs.hospital.HospitalServer;

/** Booking an appointment, as a logged-in user drives the screens from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	/**
	 * Home screen of the login made in setUp; each test starts its own path from here.
	 */
	private MainActivity home;

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		home = (MainActivity) Host.logIn("zhangsan", "123456");
	}

	static void waitFor(BooleanSupplier done) {
		// Fails as an assertion when the condition is still false after 20000 ms of idling, rather
		// than with a null later on.
		assertTrue(Host.idleUntil(done, 20000));
	}

	/** The list's row at position, once the list has laid it out. */
	static View row(ListView list, int position) {
		// ListView children are only the laid-out rows, so a child index equals the adapter
		// position only while the list is at the top, which these tests rely on.
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	static Activity tap(ListView list, int position) {
		// Passes the row view, the position and the adapter's id at that position, as a real tap
		// would, then follows the started screen for up to 20000 ms.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		return Host.follow(20000);
	}

	/** The central campus's department classes. */
	private AdvanceDivisionActivity classes() {
		// false selects the central campus; the east-campus test passes true.
		PatientTest.menu(home, false).onAdvanceClick(null);
		return (AdvanceDivisionActivity) Host.follow(20000);
	}

	private static ListView divisions(Activity a) {
		return (ListView) a.findViewById(R.id.advance_division_name_listview);
	}

	private static ListView doctorList(Activity a) {
		return (ListView) a.findViewById(R.id.doctor_lis_listview);
	}

	/** The schedule tab's cell (0 date, 1 morning, 2 afternoon) of the day in row day. */
	private static TextView cell(AdvanceMaintabActivity doctor, int day, int half) {
		// The schedule tab's list exists only once the tab is built, hence the wait; day 0 is at
		// list row 1, so day 6 is at row 7.
		waitFor(() -> doctor.findViewById(R.id.advance_schedule_listView) != null);
		ListView schedule = (ListView) doctor.findViewById(R.id.advance_schedule_listView);
		View r = row(schedule, day + 1);
		int[] ids = { R.id.advance_schedule_item_date, R.id.advance_schedule_item_am, R.id.advance_schedule_item_pm };
		return (TextView) r.findViewById(ids[half]);
	}

	/** From the doctor's schedule: a half day's times, the first time, the patient picker. */
	private static AdvancePatientSelectorAcitivity pickFirstTime(AdvanceMaintabActivity doctor, int day, int half) {
		// Tapping a half-day cell opens its times, and the first time's radio button moves on to
		// the patient picker, whose list is awaited until it has more than two rows.
		cell(doctor, day, half).performClick();
		AdvanceTimeLisActivity times = (AdvanceTimeLisActivity) Host.follow(5000);
		RadioButton first = (RadioButton) row((ListView) times.findViewById(R.id.adcance_time_listview), 0)
				.findViewById(R.id.radio0);
		first.performClick();
		AdvancePatientSelectorAcitivity patients = (AdvancePatientSelectorAcitivity) Host.follow(20000);
		waitFor(() -> ((ListView) patients.findViewById(R.id.advance_patient_listview)).getChildCount() > 2);
		return patients;
	}

	private static void book(AdvancePatientSelectorAcitivity patients) {
		patients.findViewById(R.id.btneditInfo).performClick();
	}

	/** 李秀兰 (心血管内科, four numbers a half day, every day) as picked from the central campus's lists. */
	private AdvanceMaintabActivity liXiulan() {
		// First class, then first department, then the doctor at list row 1.
		Activity doctors = tap(divisions(tap(divisions(classes()), 0)), 0);
		return (AdvanceMaintabActivity) tap(doctorList(doctors), 1);
	}

	/** Another account (lisi) books 李秀兰's morning time on that day for the patient with that card. */
	private static String someoneBooks(String day, String time, String card) {
		// Sends a RESERVATION request straight to HospitalServer on MAIN_PORT, bypassing the app,
		// and returns the raw reply; time 0800 is the slot the app shows as 08:00, and a different
		// card number gives a separate booking.
		return HospitalServer.handle(HospitalServer.MAIN_PORT, "RESERVATION", "{\"uk\":\"0f1e2d3c4b5a69788796a5b4c3d2e1f0\","
				+ "\"did\":\"1002\",\"schdate\":\"" + day + "\",\"schtime\":\"" + time + "\",\"ordertime\":\"1\","
				+ "\"realname\":\"李四\",\"id_card\":\"" + card + "\"}");
	}

	@Test
	public void bookAtTheCentralCampus() throws Exception {
		// A 7 by 5 PNG is served as this doctor's photo, so a bitmap width of 7 later shows that
		// this image was loaded into the profile.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(7, 5, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		HospitalServer.putFile("/photos/1002.jpg", png.toByteArray());

		AdvanceDivisionActivity classes = classes();
		assertTrue(Host.screen(classes).contains("妇儿科"));
		Activity depts = tap(divisions(classes), 0);
		assertTrue(Host.screen(depts).contains("消化内科"));
		Activity doctors = tap(divisions(depts), 0);
		row(doctorList(doctors), 1);
		assertTrue(Host.screen(doctors).contains("李秀兰\n  副主任医师"));
		AdvanceMaintabActivity doctor = (AdvanceMaintabActivity) tap(doctorList(doctors), 1);
		assertEquals("李秀兰", Host.text(doctor, R.id.base_topbar_title));
		// Day 0's date text is kept for the success screen's time line, and its morning cell
		// offers booking.
		String day = cell(doctor, 0, 0).getText().toString();
		assertEquals("预约", cell(doctor, 0, 1).getText().toString());

		((FragmentTabHost) doctor.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The profile's views exist only after switching to tab 1, so the test waits for them
		// before reading the screen.
		waitFor(() -> doctor.findViewById(R.id.doctor_introduce) != null);
		String profile = Host.screen(doctor);
		assertTrue(profile, profile.contains("李秀兰\n  副主任医师\n  心血管内科  心内二组"));
		assertTrue(profile.contains("心律失常的药物及射频消融治疗"));
		ImageView photo = (ImageView) doctor.findViewById(R.id.doctor_icon);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 7);

		((FragmentTabHost) doctor.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		// Back on the schedule tab, the morning of day 0 and its first slot.
		AdvancePatientSelectorAcitivity patients = pickFirstTime(doctor, 0, 1);
		assertTrue(Host.screen(patients).contains("张三\n  张小明"));
		book(patients);
		AdvanceSuccessActivity done = (AdvanceSuccessActivity) Host.follow(20000);
		assertEquals("李秀兰", Host.text(done, R.id.advance_success_doctor));
		assertEquals("心血管内科", Host.text(done, R.id.advance_success_pname));
		// The time line joins the kept date, 上午 for the morning and the first slot 08:00.
		assertEquals(day + " 上午 08:00", Host.text(done, R.id.advance_success_time));
		assertEquals("张三", Host.text(done, R.id.advance_success_patient));

		done.onSuccessBackClick(null);
		Intent back = Host.nextStarted();
		assertEquals(AdvanceSelectorActivity.class, Host.start(back).getClass());
		// The flag means that if an AdvanceSelectorActivity is already in the stack, the booking
		// screens above it are removed.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		cell(doctor, 0, 1).performClick();   // the morning's times again: the booked one is gone
		Activity times = Host.follow(5000);
		row((ListView) times.findViewById(R.id.adcance_time_listview), 0);
		// 08:30 remains, so only the booked slot left the list.
		String left = Host.screen(times);
		assertFalse(left, left.contains("08:00"));
		assertTrue(left, left.contains("08:30"));
	}

	@Test
	public void bookAtTheEastCampus() {
		PatientTest.menu(home, true).onAdvanceClick(null);
		Activity depts = Host.follow(20000);
		// The east campus skips the class level and opens its departments directly.
		assertEquals(AdvanceDivisionSubActivity.class, depts.getClass());
		assertTrue(Host.screen(depts).contains("东院心血管内科\n  东院骨科"));
		Activity doctors = tap(divisions(depts), 0);
		row(doctorList(doctors), 0);
		assertTrue(Host.screen(doctors).contains("周强"));
		AdvanceMaintabActivity doctor = (AdvanceMaintabActivity) tap(doctorList(doctors), 0);
		String day = cell(doctor, 1, 0).getText().toString();
		// Day 1's afternoon this time, so the success line reads 下午 14:00.
		book(pickFirstTime(doctor, 1, 2));
		AdvanceSuccessActivity done = (AdvanceSuccessActivity) Host.follow(20000);
		assertEquals("周强", Host.text(done, R.id.advance_success_doctor));
		assertEquals("东院心血管内科", Host.text(done, R.id.advance_success_pname));
		assertEquals(day + " 下午 14:00", Host.text(done, R.id.advance_success_time));
		assertEquals("张三", Host.text(done, R.id.advance_success_patient));
		JsonArray bookings = HospitalServer.table("bookings");
		// The last row of the bookings table is this booking, recorded with campus east and doctor
		// 2001.
		JsonObject made = bookings.get(bookings.size() - 1).getAsJsonObject();
		assertEquals("east", made.get("campus").getAsString());
		assertEquals("2001", made.get("doctor").getAsString());
	}

	@Test
	public void searchDoctorsByName() {
		AdvanceDivisionActivity classes = classes();
		((EditText) classes.findViewById(R.id.advance_division_search_et)).setText("王");
		// A one-character search from the classes screen finds exactly one doctor.
		classes.onSearchDoctorList(classes.findViewById(R.id.advance_division_search_bt));
		Activity found = Host.follow(5000);
		row(doctorList(found), 0);
		assertEquals(1, doctorList(found).getCount());
		assertTrue(Host.screen(found).contains("王建国\n  心血管内科"));

		AdvanceDivisionSubActivity depts = (AdvanceDivisionSubActivity) tap(divisions(classes), 2);
		((EditText) depts.findViewById(R.id.advance_division_search_et)).setText("孙");
		// The same search also works from the department screen reached through class row 2.
		depts.onSearchDoctorList(depts.findViewById(R.id.advance_division_search_bt));
		DoctorLisActivity list = (DoctorLisActivity) Host.follow(5000);
		row(doctorList(list), 0);
		assertTrue(Host.screen(list).contains("孙静\n  儿科"));

		((EditText) list.findViewById(R.id.advance_division_search_et)).setText("陈");
		// On the doctor list, searchDoctor reloads the same screen instead of starting another, so
		// the wait is on that screen's text.
		list.searchDoctor(null);
		waitFor(() -> Host.screen(list).contains("陈明\n  消化内科"));
		assertEquals(1, doctorList(list).getCount());
	}

	@Test
	public void aTimeTakenMeanwhileShowsTheRefusalAndTheAppGoesOn() {
		AdvanceMaintabActivity doctor = liXiulan();
		String day = cell(doctor, 0, 0).getText().toString();
		// The picker is already open when another account takes 08:00 on that day, so the app's
		// view of the slot is out of date.
		AdvancePatientSelectorAcitivity patients = pickFirstTime(doctor, 0, 1);
		String other = someoneBooks(day, "0800", "370103198506120021");
		// The direct booking must succeed with ResultCode 0, or the refusal below would prove
		// nothing.
		assertTrue(other, other.contains("\"ResultCode\":0"));

		book(patients);
		// Booking now fails with the slot-taken toast; no screen starts, the waiting dialog
		// closes, and the picker stays until the user goes back.
		waitFor(() -> "该号源已被预约，请选择其他时间".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Host.nextStarted());
		assertFalse(patients.isFinishing());
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		patients.onBackClick(null);
		assertTrue(patients.isFinishing());
	}

	@Test
	public void aHalfDayFilledMeanwhileClosesItsTimes() {
		AdvanceMaintabActivity doctor = liXiulan();
		String day = cell(doctor, 0, 0).getText().toString();
		String[] times = { "0800", "0830", "0900", "0930" };
		// All four morning slots of the day are taken directly, with card numbers ending in 0 to
		// 3.
		for (int i = 0; i < times.length; i++) {
			someoneBooks(day, times[i], "37010319850612002" + i);
		}
		cell(doctor, 0, 1).performClick();
		Activity full = Host.follow(5000);
		// The times screen for that morning then reports the half day full and finishes itself.
		waitFor(() -> "该时段号源已约满，请选择其他时段".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(full::isFinishing);
	}

	@Test
	public void recycledScheduleAndPatientRowsKeepTheirOwnDayAndPatient() {
		AdvanceMaintabActivity doctor = liXiulan();
		String last = cell(doctor, 6, 0).getText().toString();
		ListView schedule = (ListView) doctor.findViewById(R.id.advance_schedule_listView);
		View first = row(schedule, 1);
		// Asks the adapter for position 7 (day 6) while reusing row 1's view, as a ListView does
		// when scrolling; the reused view must show day 6's date.
		View recycled = schedule.getAdapter().getView(7, first, schedule);
		assertEquals(last, ((TextView) recycled.findViewById(R.id.advance_schedule_item_date)).getText().toString());
		recycled.findViewById(R.id.advance_schedule_item_am).performClick();
		// The reused view's morning tap must send day 6's date in LisAdvanceTimeRequest, not the
		// date the view showed before.
		assertTrue(Host.nextStarted().getStringExtra("LisAdvanceTimeRequest").contains(last));

		AdvancePatientSelectorAcitivity patients = pickFirstTime(doctor, 0, 1);
		ListView list = (ListView) patients.findViewById(R.id.advance_patient_listview);
		// Position 1 is drawn into row 0's view; booking must still name the patient the earlier
		// test booked for, so redrawing a row does not change the choice.
		list.getAdapter().getView(1, row(list, 0), list);
		book(patients);
		AdvanceSuccessActivity done = (AdvanceSuccessActivity) Host.follow(20000);
		assertEquals("张三", Host.text(done, R.id.advance_success_patient));
	}

	/**
	 * As on a phone, until closed: a connection opened on the main thread fails with
	 * NetworkOnMainThreadException (Robolectric's host lets it through).
	 */
	static AutoCloseable noNetworkOnTheMainThread() {
		ProxySelector was = ProxySelector.getDefault();
		// Works through the default ProxySelector, which JDK URL connections consult before
		// connecting: on the main looper's thread it throws, and on any other thread it defers to
		// the previous selector.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					throw new NetworkOnMainThreadException();
				}
				return was.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				// Failures are passed on so the previous selector keeps its own handling.
				was.connectFailed(uri, sa, e);
			}
		});
		// Closing puts the previous selector back, so the block stays limited to the try that
		// opened it.
		return () -> ProxySelector.setDefault(was);
	}

	@Test
	public void theDoctorScreenShowsAndClosesItsWaitingDialogAndLeavesTheScreensWhenDestroyed() throws Exception {
		AdvanceMaintabActivity doctor = liXiulan();
		// The screen's own show and dismiss methods are called with a null argument, and the
		// dialog is checked after each.
		doctor.showWaitingDialog(null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		doctor.dismissWaitingDialog();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(doctor); // as at a rotation
		// Destroying the screen directly must take it out of HomeTest.openScreens.
		assertFalse(HomeTest.openScreens().contains(doctor));
	}

	@Test
	public void pickingATimeLooksUpThePatientsOffTheMainThread() throws Exception {
		AdvanceMaintabActivity doctor = liXiulan();
		// The whole path from the time tap runs with networking blocked on the main thread.
		try (AutoCloseable phone = noNetworkOnTheMainThread()) {
			cell(doctor, 0, 1).performClick();
			AdvanceTimeLisActivity times = (AdvanceTimeLisActivity) Host.follow(5000);
			row((ListView) times.findViewById(R.id.adcance_time_listview), 0).findViewById(R.id.radio0).performClick();
			Intent[] next = new Intent[1];
			waitFor(() -> (next[0] = Host.nextStarted()) != null);
			UserRattenQueryResponse patients = (UserRattenQueryResponse) next[0].getSerializableExtra("UserRattenQueryResponse");
			// The patient lookup must still succeed with ResultCode 0 and two patients, which
			// shows it ran on another thread.
			assertEquals(patients.getResultMessage(), 0, patients.getResultCode());
			assertEquals(2, patients.getUserAttenList().size());
		}
	}

	@Test
	public void aServiceThatAnswersNothingClosesTheWaitingDialogAndSaysSo() {
		Activity depts = tap(divisions(classes()), 0);
		DoctorLisActivity doctors = (DoctorLisActivity) tap(divisions(depts), 0);
		AdvanceMaintabActivity doctor = (AdvanceMaintabActivity) tap(doctorList(doctors), 1);
		AdvancePatientSelectorAcitivity patients = pickFirstTime(doctor, 0, 1);
		// Empty replies for doctor info, doctor numbers and the patient list, set after the picker
		// has loaded its patients.
		for (String command : new String[] { "GetDoctorInfo", "GetDoctorNumber", "GETATTENLIST" }) {
			HospitalServer.answer(command, "");
		}

		// Each failing call shows 服务器异常 and keeps what the screen already showed: the doctor list
		// keeps its doctor, and the picker keeps its patients.
		LisTest.failsWith("服务器异常", () -> doctors.searchDoctor(null));
		assertTrue(Host.screen(doctors).contains("李秀兰"));
		LisTest.failsWith("服务器异常", () -> {
			cell(doctor, 0, 1).performClick();
			Host.follow(5000);
		});
		// Resuming the picker makes it reload its patients, which now get the empty reply.
		LisTest.failsWith("服务器异常", () -> androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(patients));
		assertTrue(Host.screen(patients).contains("张三\n  张小明"));
	}

	@Test
	public void withTheServiceDownTheDoctorAndTheBookingShowTheFailure() {
		Activity doctors = tap(divisions(tap(divisions(classes()), 0)), 0);
		ListView list = doctorList(doctors);
		View li = row(list, 1);
		// Stands.hospitalDown runs its block with the hospital service unreachable, and tapping
		// the doctor then shows the timeout toast.
		Stands.hospitalDown(() -> {
			LisTest.failsWith("网络连接超时", () -> list.performItemClick(li, 1, list.getItemIdAtPosition(1)));
		});
		// Outside the block the service answers again, so the same row opens the doctor as usual.
		AdvancePatientSelectorAcitivity patients = pickFirstTime((AdvanceMaintabActivity) tap(list, 1), 0, 1);
		Stands.hospitalDown(() -> {
			// Booking with the service down shows the same timeout toast.
			LisTest.failsWith("网络连接超时", () -> book(patients));
		});
	}
}
