/*
 * Robolectric tests of the patient screens under the booking menu, checked against the stub
 * server's attendees table. menu opens a campus's booking menu from home and is reused by
 * MyAppointmentsTest. patients opens zhangsan's list and waits for its two patients plus the add
 * row, and form waits for the add or edit screen to fill its district spinner. The tests cover the
 * default mark, deleting, adding with area codes from the spinners, and editing a patient and
 * making it the default. They also cover ID-card checking, adding the first patient in the middle
 * of a booking, and blank area, list or insert replies.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.hospital.HospitalServer;

/** My patients, from the booking menu: the list, deleting, adding and editing one; adding the first one while booking. */
@RunWith(RobolectricTestRunner.class)
public class PatientTest {

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
	}

	/** Logs in and opens the booking menu of the central or the east campus. */
	static AdvanceSelectorActivity menu(String user, String pass, boolean east) {
		return menu((MainActivity) Host.logIn(user, pass), east);
	}

	/** From home's top-left button: a campus, the booking menu. */
	static AdvanceSelectorActivity menu(MainActivity home, boolean east) {
		home.onBackClick(null);
		AdvanceActivity campus = (AdvanceActivity) Host.follow(5000);
		// The campus screen offers one handler per campus, and its result is the booking menu.
		if (east) {
			campus.onEastAdvenceClick(null);
		} else {
			campus.onCenterAdvenceClick(null);
		}
		return (AdvanceSelectorActivity) Host.follow(5000);
	}

	private static AdvancePatientAcitivity patients() {
		menu("zhangsan", "123456", false).onPatientClick(null);
		// zhangsan has two patients on the stub, so the list is awaited at two.
		return shown((AdvancePatientAcitivity) Host.follow(5000), 2);
	}

	/** The patient list once it shows n patients. */
	private static AdvancePatientAcitivity shown(AdvancePatientAcitivity a, int n) {
		ListView list = list(a);
		// A list of n patients has n + 1 rows, the last being the add row. Waiting on the child
		// count too means the rows are laid out, which getChildAt in markedDefault and the tests
		// needs.
		BookingTest.waitFor(() -> list.getCount() == n + 1 && list.getChildCount() == n + 1);
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.advance_patient_listview);
	}

	private static boolean markedDefault(Activity a, int row) {
		ImageView mark = (ImageView) list(a).getChildAt(row).findViewById(R.id.default_radio);
		// A row counts as default only when its mark's drawable was created from buton_on, and a
		// missing drawable counts as not default.
		return mark.getDrawable() != null && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.buton_on;
	}

	/** The add or edit screen once its district list is loaded. */
	static EditAdvancePatientActivity form() {
		EditAdvancePatientActivity form = (EditAdvancePatientActivity) Host.follow(5000);
		// The form is used only once the district spinner shows a selection.
		BookingTest.waitFor(() -> picked(form, R.id.section_spinner) != null);
		return form;
	}

	/** Types a new patient, 王小红, with this ID card number, a mobile number and her sex. */
	private static void fillIn(EditAdvancePatientActivity form, String idCard) {
		type(form, R.id.editInfoRealName, "王小红");
		type(form, R.id.editInfoIdentityId, idCard);
		type(form, R.id.editInfoMobileNumber, "13900000005");
		((RadioButton) form.findViewById(R.id.editInfoSexWoman)).setChecked(true);
	}

	private static String picked(Activity form, int spinner) {
		View v = ((Spinner) form.findViewById(spinner)).getSelectedView();
		// Returns null until the spinner has a selected view, so it can serve as a wait condition,
		// and otherwise returns that view's item_name text.
		return v == null ? null : ((TextView) v.findViewById(R.id.item_name)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static JsonObject attendee(String name) {
		// Finds a patient by URealNm and returns null when there is none, which the deletion test
		// relies on.
		for (JsonElement e : HospitalServer.table("attendees")) {
			if (name.equals(e.getAsJsonObject().get("URealNm").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void listMarksTheDefaultPatientAndDeletesOne() {
		AdvancePatientAcitivity list = patients();
		// Rows read 张三, then 张小明, then the add row, in that order.
		assertTrue(Host.screen(list), Host.screen(list).contains("张三\n  张小明\n  添加就诊人"));
		assertTrue(markedDefault(list, 0));
		assertFalse(markedDefault(list, 1));
		// Asks the adapter for row 1 while handing it row 0's view to reuse. The default mark from
		// row 0 must be cleared, not carried over.
		ImageView recycled = (ImageView) list(list).getAdapter().getView(1, list(list).getChildAt(0), list(list)).findViewById(R.id.default_radio);
		assertNull(recycled.getDrawable());

		list(list).getChildAt(1).findViewById(R.id.patient_del_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除就诊人张小明吗？", String.valueOf(shadowOf(ask).getMessage()));
		// Confirming removes 张小明 both from the list, now one patient, and from the server's table.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shown(list, 1);
		assertFalse(Host.screen(list).contains("张小明"));
		assertNull(attendee("张小明"));
	}

	@Test
	public void addsAPatientWithTheAreaPickedFromTheLists() {
		AdvancePatientAcitivity list = patients();
		list.findViewById(R.id.btneditInfo).performClick();
		EditAdvancePatientActivity form = form();
		assertEquals("添加就诊人", Host.text(form, R.id.base_topbar_title));
		// A new patient's form starts on 山东省 and 济南市.
		assertEquals("山东省", picked(form, R.id.province_spinner));
		assertEquals("济南市", picked(form, R.id.city_spinner));
		((Spinner) form.findViewById(R.id.city_spinner)).setSelection(1, false); // as on a phone, the listener hears it on layout
		// Choosing the second city must refill the districts, with 市南区 selected.
		BookingTest.waitFor(() -> "市南区".equals(picked(form, R.id.section_spinner)));

		fillIn(form, "37020219950723004X");
		type(form, R.id.home_address, "香港中路8号");
		form.findViewById(R.id.btneditInfo).performClick();

		AdvancePatientAcitivity after = shown((AdvancePatientAcitivity) Host.follow(20000), 3);
		assertTrue(Host.screen(after), Host.screen(after).contains("张三\n  张小明\n  王小红"));
		JsonObject added = attendee("王小红");
		// The chosen district is stored as area code 370202 with postcode 266001, the woman button
		// as USex 2, and the flag as UDefaultFlag 1.
		assertEquals("370202", added.get("UAreaCode").getAsString());
		assertEquals("266001", added.get("UPostCode").getAsString());
		assertEquals("2", added.get("USex").getAsString());
		assertEquals("香港中路8号", added.get("UAddress").getAsString());
		assertEquals(1, added.get("UDefaultFlag").getAsInt());
	}

	@Test
	public void editsAPatientAndMakesItTheDefault() {
		AdvancePatientAcitivity list = patients();
		list(list).getChildAt(1).findViewById(R.id.patient_linear).performClick();
		EditAdvancePatientActivity form = form();
		// The edit form must also select the stored district, 历下区, before its fields are checked.
		BookingTest.waitFor(() -> "历下区".equals(picked(form, R.id.section_spinner)));
		assertEquals("修改就诊人", Host.text(form, R.id.base_topbar_title));
		assertEquals("张小明", Host.text(form, R.id.editInfoRealName));
		assertEquals("370102201208080058", Host.text(form, R.id.editInfoIdentityId));
		assertTrue(((RadioButton) form.findViewById(R.id.editInfoSexMan)).isChecked());
		assertEquals("济南市", picked(form, R.id.city_spinner));

		type(form, R.id.editInfoMobileNumber, "13900000006");
		((RadioButton) form.findViewById(R.id.editInfodefault)).setChecked(true);
		form.findViewById(R.id.btneditInfo).performClick();

		// After saving, row 1 carries the default mark and row 0 loses it, while the area code
		// stays 370102.
		AdvancePatientAcitivity after = shown((AdvancePatientAcitivity) Host.follow(20000), 2);
		assertFalse(markedDefault(after, 0));
		assertTrue(markedDefault(after, 1));
		assertEquals("13900000006", attendee("张小明").get("UMobile").getAsString());
		assertEquals("370102", attendee("张小明").get("UAreaCode").getAsString());
	}

	@Test
	public void aWrongIdCardNumberShowsTheScreensMessageAndSendsNothing() {
		AdvancePatientAcitivity list = patients();
		list.findViewById(R.id.btneditInfo).performClick();
		EditAdvancePatientActivity form = form();
		// The number differs from the accepted one only in its last character (1 instead of X).
		// The screen rejects it with its own toast, starts nothing, and the table keeps two
		// patients.
		fillIn(form, "370202199507230041");
		form.findViewById(R.id.btneditInfo).performClick();
		// There is no reply to wait for, so a short idle lets the click's handling finish.
		Host.idle(300);
		assertEquals("请输入正确的身份证格式", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStarted());
		assertEquals(2, HospitalServer.table("attendees").size());
	}

	@Test
	public void bookingWithNoPatientYetAddsOneAndThenBooksForIt() throws Exception {
		// lisi has no patient yet, and booking on the east campus goes from the first division and
		// the first doctor to row 2's afternoon slot and the first time.
		menu("lisi", "654321", true).onAdvanceClick(null);
		Activity doctors = BookingTest.tap((ListView) Host.follow(20000).findViewById(R.id.advance_division_name_listview), 0);
		AdvanceMaintabActivity doctor = (AdvanceMaintabActivity) BookingTest.tap((ListView) doctors.findViewById(R.id.doctor_lis_listview), 0);
		BookingTest.waitFor(() -> doctor.findViewById(R.id.advance_schedule_listView) != null);
		BookingTest.row((ListView) doctor.findViewById(R.id.advance_schedule_listView), 2).findViewById(R.id.advance_schedule_item_pm).performClick();
		AdvanceTimeLisActivity times = (AdvanceTimeLisActivity) Host.follow(5000);
		BookingTest.row((ListView) times.findViewById(R.id.adcance_time_listview), 0).findViewById(R.id.radio0).performClick();
		AdvancePatientSelectorAcitivity picker = (AdvancePatientSelectorAcitivity) Host.follow(20000);
		TextView button = (TextView) picker.findViewById(R.id.btneditInfo);
		Host.idle(300);
		// With no patient the picker's button offers adding one instead of booking.
		assertEquals("添加就诊人", button.getText().toString());

		button.performClick();
		EditAdvancePatientActivity form = form();
		type(form, R.id.editInfoRealName, "李四");
		type(form, R.id.editInfoIdentityId, "370103198506120021");
		type(form, R.id.editInfoMobileNumber, "13800000002");
		((RadioButton) form.findViewById(R.id.editInfoSexWoman)).setChecked(true);
		form.findViewById(R.id.btneditInfo).performClick();
		// A one-element array lets the lambda keep the intent it saw.
		final Intent[] back = new Intent[1];
		BookingTest.waitFor(() -> (back[0] = Host.nextStarted()) != null);

		// As the system does: CLEAR_TOP closes the form, and the picker below, singleTop, gets the intent and resumes.
		assertEquals(AdvancePatientSelectorAcitivity.class.getName(), back[0].getComponent().getClassName());
		assertTrue((back[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, Host.app().getPackageManager().getActivityInfo(back[0].getComponent(), 0).launchMode);
		// Finishing the form and delivering the intent and resume by hand stand in for what the
		// system does under CLEAR_TOP and singleTop.
		form.finish();
		Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		system.callActivityOnNewIntent(picker, back[0]);
		system.callActivityOnResume(picker);
		// After resuming, the picker must reload its list and switch its button to booking, which
		// then books 周强 for 李四.
		BookingTest.waitFor(() -> list(picker).getChildCount() == 2 && "预约".contentEquals(button.getText()));
		assertTrue(Host.screen(picker), Host.screen(picker).contains("李四\n  预约"));
		button.performClick();
		AdvanceSuccessActivity done = (AdvanceSuccessActivity) Host.follow(20000);
		assertEquals("周强", Host.text(done, R.id.advance_success_doctor));
		assertEquals("李四", Host.text(done, R.id.advance_success_patient));
	}

	@Test
	public void withNoAreaReplyTheFormSavesThePatientWithoutAreaAndEditsItLater() {
		// A blank area reply still lets the form open and close its waiting dialog. The patient is
		// then saved with an empty UAreaCode.
		HospitalServer.answer("GetAreaCode", "");
		AdvancePatientAcitivity list = patients();
		list.findViewById(R.id.btneditInfo).performClick();
		EditAdvancePatientActivity form = (EditAdvancePatientActivity) Host.follow(5000);
		assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));

		fillIn(form, "37020219950723004X");
		form.findViewById(R.id.btneditInfo).performClick();
		AdvancePatientAcitivity after = shown((AdvancePatientAcitivity) Host.follow(20000), 3);
		assertEquals("", attendee("王小红").get("UAreaCode").getAsString());

		// After answer is given null for GetAreaCode, the edit form loads the areas again and
		// shows the province for the saved patient.
		HospitalServer.answer("GetAreaCode", null);
		list(after).getChildAt(2).findViewById(R.id.patient_linear).performClick();
		EditAdvancePatientActivity edit = form();
		assertEquals("王小红", Host.text(edit, R.id.editInfoRealName));
		assertEquals("山东省", picked(edit, R.id.province_spinner));
	}

	@Test
	public void aReloadWithNoReplyOrNoServiceKeepsTheListAndSaysSo() {
		AdvancePatientAcitivity list = patients();
		Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		HospitalServer.answer("GETATTENLIST", "");
		// Resuming the list reloads it, so a blank reply must give the server-error toast and
		// leave both patients shown.
		LisTest.failsWith("服务器异常", () -> system.callActivityOnResume(list));
		shown(list, 2);

		Stands.hospitalDown(() -> {
			// With the hospital down, the reload gives the timeout toast and the list is kept.
			LisTest.failsWith("网络连接超时", () -> system.callActivityOnResume(list));
			shown(list, 2);
		});
	}

	@Test
	public void anEmptyReplyToAddingAPatientShowsAServerError() {
		AdvancePatientAcitivity list = patients();
		list.findViewById(R.id.btneditInfo).performClick();
		EditAdvancePatientActivity form = form();
		fillIn(form, "37020219950723004X");
		HospitalServer.answer("INSERTUSERATTEN", "");
		// A blank insert reply must give the server-error toast and keep the form open, so nothing
		// typed is lost.
		LisTest.failsWith("服务器异常", () -> form.findViewById(R.id.btneditInfo).performClick());
		assertFalse(form.isFinishing());
	}
}
