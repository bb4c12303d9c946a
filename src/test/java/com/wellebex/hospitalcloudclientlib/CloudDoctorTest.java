/*
 * Exercises a doctor's and a department's registration screens against the cloud server. It covers
 * the schedule, the favourite toggle in the header's right button, and booking a bookable slot
 * through to the registration detail with its credential and QR image. It also covers the redirect
 * to sign-in when signed out, the call dialog when the hospital registers by phone, and how a
 * doctor search text is put into request URLs. The doctor's screen is reached either by walking
 * from the home screen (doctorFromMyDoctors) or by starting DoctorRegisterActivity directly with a
 * header style JSON (expertDoctor).
 */
package com.wellebex.hospitalcloudclientlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.wellebex.hospitalcloudclientlib.activity.StartActivity;
import com.wellebex.hospitalcloudclientlib.activity.department.DepartmentRegisterActivity;
import com.wellebex.hospitalcloudclientlib.activity.department.DoctorListActivity;
import com.wellebex.hospitalcloudclientlib.activity.registration.DoctorRegisterActivity;
import com.wellebex.hospitalcloudclientlib.activity.registration.RegisterDetailActivity;
import com.wellebex.hospitalcloudclientlib.activity.registration.RegisterSubmitActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientuikit.ui.dialog.CallDialog;
import com.wellebex.medutilities.CommonUtils;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import renberio.medical.slyy.Host;
import renberio.medical.slyy.Stands;
import stubs.cloud.CloudServer;

/** A doctor (我的医生 → DoctorRegisterActivity) and a department (DepartmentRegisterActivity): schedule, favourite, registering a slot. */
@RunWith(RobolectricTestRunner.class)
public class CloudDoctorTest {

	/**
	 * Sign-in is left out of setUp so that one test can run signed out.
	 */
	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		AppConfig.init(Host.app());   // the host app's part, before any cloud screen
	}

	private static void signIn() {
		Host.cloudSignIn("13800000001", "123456");
	}

	/**
	 * The header's right button does a different job on each screen: favourite on the doctor's
	 * screen, 选择患者 on the submit screen, and the department's registration on the doctor list.
	 */
	private static Button right(Activity a) {
		return (Button) a.findViewById(R.id.uikit_header_right_button);
	}

	/** 个人中心 → 我的医生 → 王慧: the doctor's screen once its schedule is shown. */
	private static Activity doctorFromMyDoctors() {
		// The home screen's 我的医生 row leads to DoctorListActivity, and the doctor's row leads to
		// DoctorRegisterActivity; the class checks catch a wrong turn early.
		Activity home = Host.start(new Intent(Host.app(), StartActivity.class));
		home.findViewById(R.id.my_doctors_text).performClick();
		Activity list = Host.follow(20000);
		assertEquals(DoctorListActivity.class, list.getClass());
		CloudRegistrationTest.tapRow((ListView) list.findViewById(R.id.dr_list_listview), "王慧");
		Activity doctor = Host.follow(20000);
		assertEquals(DoctorRegisterActivity.class, doctor.getClass());
		ListView schedule = (ListView) doctor.findViewById(R.id.register_listview);
		// The schedule arrives with a server reply, so the test waits until it has rows;
		// tapFreeSlot would fail on an empty list.
		assertTrue(Host.idleUntil(() -> schedule.getAdapter() != null && schedule.getAdapter().getCount() > 0, 20000));
		return doctor;
	}

	/** Taps the first bookable (status 1) slot of a schedule list. */
	private static void tapFreeSlot(ListView schedule) {
		// getView builds a row view for position i because performItemClick needs one; position
		// and id are both passed as i.
		for (int i = 0; i < schedule.getAdapter().getCount(); i++) {
			if (((ScheduleData) schedule.getAdapter().getItem(i)).getState() == 1) {
				schedule.performItemClick(schedule.getAdapter().getView(i, null, schedule), i, i);
				return;
			}
		}
		// Reached only when no row has state 1, for example a fully booked schedule, so the test
		// fails here and not later on the wrong screen.
		throw new AssertionError("no free slot");
	}

	@Test
	public void aFreeSlotOfTheDoctorRegistersAPatientAndShowsTheCredentialsQrImage() {
		signIn();
		Activity doctor = doctorFromMyDoctors();
		// The doctor's title and fee are read from the loaded screen, with the fee shown as ￥
		// followed by a one-decimal amount.
		assertEquals("主任医师", Host.text(doctor, R.id.doctor_title));
		assertTrue(Host.screen(doctor).contains("￥15.0"));

		tapFreeSlot((ListView) doctor.findViewById(R.id.register_listview));
		Activity submit = Host.follow(20000);   // after 778 says online
		assertEquals(RegisterSubmitActivity.class, submit.getClass());
		// The submit screen fills in a default patient after a reply, so the test waits for that
		// name before changing it.
		assertTrue(Host.idleUntil(() -> Host.text(submit, R.id.reg_submit_patient_text).contains("张丽"), 20000));
		right(submit).performClick();   // 选择患者
		// Item 1 of the latest list dialog is the second patient offered.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Host.text(submit, R.id.reg_submit_patient_text).contains("张小宝"));

		submit.findViewById(R.id.reg_submit_commit_button).performClick();
		Activity detail = Host.follow(20000);
		assertEquals(RegisterDetailActivity.class, detail.getClass());
		// Once the detail opens, the submit screen must be finishing, so it does not stay behind
		// the detail.
		assertTrue(submit.isFinishing());
		assertEquals("张小宝", Host.text(detail, R.id.reg_detail_name_text));
		assertEquals("王慧", Host.text(detail, R.id.reg_detail_dr_name_text));
		// The credential must be exactly six digits, nothing more or less.
		assertTrue(Host.text(detail, R.id.reg_detail_credence_text).matches("\\d{6}"));
		ImageView qr = (ImageView) detail.findViewById(R.id.reg_detail_image_view);
		// The QR image loads after the screen opens, so the test waits until the view is both
		// visible and holding a drawable.
		assertTrue(Host.idleUntil(() -> qr.getVisibility() == View.VISIBLE && qr.getDrawable() != null, 20000));
	}

	/** The doctor's screen as the expert list opens it (its header starts at 未收藏), with a doctor from 773. */
	private static Activity expertDoctor() throws Exception {
		// The first argument evaluates to 2 + 512 = 514, a 2 in the low byte and a 2 in the next
		// one; the right button starts as unfavorite/未收藏.
		JSONObject style = new JSONObject();
		CommonUtils.makeHeaderStyle(2 | 2 << 8, "专家挂号", DoctorRegisterActivity.class.getName(), "back", "返回",
				"unfavorite", "未收藏", style);
		// The doctor goes in as a JSON string under "data", not as a nested object.
		style.put("data", new JSONObject().put("id", "dr1").put("name", "王慧").toString());
		return Host.start(new Intent(Host.app(), DoctorRegisterActivity.class).putExtra("json", style.toString()));
	}

	@Test
	public void unfavouriteThenFavouriteAgain() throws Exception {
		signIn();
		Activity doctor = expertDoctor();
		// 1034: 王慧 is a favourite
		assertTrue(Host.idleUntil(() -> "收藏".equals(right(doctor).getText().toString()), 20000));

		// Each tap flips the label only when the server answers, so the test waits on the label
		// before the next step.
		right(doctor).performClick();   // 1036
		assertTrue(Host.idleUntil(() -> "未收藏".equals(right(doctor).getText().toString()), 20000));
		// After the favourite is removed, the 我的医生 list opened afresh must no longer name the
		// doctor.
		Activity home = Host.start(new Intent(Host.app(), StartActivity.class));
		home.findViewById(R.id.my_doctors_text).performClick();
		assertFalse(Host.screen(Host.follow(20000)).contains("王慧"));

		right(doctor).performClick();   // 1035
		assertTrue(Host.idleUntil(() -> "收藏".equals(right(doctor).getText().toString()), 20000));
		// Adding the favourite back must also show the success toast.
		assertEquals("添加收藏成功！", Host.latestToast());
	}

	@Test
	public void signedOutTheFavouriteAndASlotAskToSignInFirst() throws Exception {
		// No sign-in in this test: both the favourite and a slot must send the user to
		// UserSigninActivity.
		Activity doctor = expertDoctor();
		ListView schedule = (ListView) doctor.findViewById(R.id.register_listview);
		// Waits only for an adapter; tapFreeSlot still needs a row with state 1 once the schedule
		// is loaded.
		assertTrue(Host.idleUntil(() -> schedule.getAdapter() != null, 20000));

		// Signed out, the favourite button opens sign-in at once instead of toggling.
		right(doctor).performClick();
		assertEquals(UserSigninActivity.class, Host.follow(5000).getClass());
		tapFreeSlot(schedule);
		// A slot leads to sign-in only after a server reply, hence the longer wait.
		assertEquals(UserSigninActivity.class, Host.follow(20000).getClass());   // after 778
	}

	@Test
	public void whenRegistrationIsByPhoneASlotOffersTheCallDialog() throws Exception {
		// Reflection reaches CloudServer's private static store and sets the hospital's
		// registration type to 1 before any request is made; from then on the app replies to a
		// slot tap with the call dialog.
		java.lang.reflect.Field f = CloudServer.class.getDeclaredField("store");
		f.setAccessible(true);
		Object store = f.get(null);
		java.lang.reflect.Method hospital = store.getClass().getDeclaredMethod("hospital");
		hospital.setAccessible(true);
		((JsonObject) hospital.invoke(store)).getAsJsonObject("registration").addProperty("type", 1);

		signIn();
		Activity doctor = doctorFromMyDoctors();
		tapFreeSlot((ListView) doctor.findViewById(R.id.register_listview));
		// Instead of opening the submit screen, the slot tap must show a CallDialog.
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CallDialog, 20000));
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(Host.screen(doctor).contains("028-88885114"));
		((AlertDialog) call).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A short idle lets the click's activity start be recorded before nextStarted reads it.
		Host.idle(100);
		Intent dial = Host.nextStarted();
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does not
		// place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:028-88885114", dial.getDataString());
	}

	@Test
	public void aDepartmentsFreeSlotRegistersToo() throws Exception {
		signIn();
		JSONObject style = new JSONObject();
		// Here the right button is set up as department/科室挂号 on DoctorListActivity.
		CommonUtils.makeHeaderStyle(3, "妇产科", DoctorListActivity.class.getName(), "back", "返回", "department", "科室挂号", style);
		JSONObject dep = new JSONObject().put("id", "d101").put("name", "妇产科(0302)");
		// "data" carries both department_data and the list of doctors in items, again as a JSON
		// string.
		style.put("data", new JSONObject().put("department_data", dep)
				.put("items", new JSONArray().put(new JSONObject().put("id", "dr1").put("name", "王慧"))).toString());
		Activity doctors = Host.start(new Intent(Host.app(), DoctorListActivity.class).putExtra("json", style.toString()));

		// On the doctor list, the right button opens the department's own registration screen.
		right(doctors).performClick();   // 771
		Activity department = Host.follow(20000);
		assertEquals(DepartmentRegisterActivity.class, department.getClass());
		assertEquals("妇产科(0302)", Host.text(department, R.id.uikit_header_title));
		assertTrue(Host.text(department, R.id.dep_reg_address_text).contains("门诊楼3楼东区"));
		ListView schedule = (ListView) department.findViewById(R.id.dep_reg_listview);
		assertTrue(Host.idleUntil(() -> schedule.getAdapter() != null && schedule.getAdapter().getCount() > 0, 20000));

		tapFreeSlot(schedule);
		Activity submit = Host.follow(20000);
		assertEquals(RegisterSubmitActivity.class, submit.getClass());
		// Booked through a department, the submit screen's title is 挂号.
		assertEquals("挂号", Host.text(submit, R.id.uikit_header_title));
	}

	/** The search text as the cloud stand-in reads it from a request's URL: its "q", decoded. */
	private static String searchText(String url) {
		// getRawQuery keeps the percent-encoding, so the split on & happens before decoding, and
		// an encoded & inside the text cannot cut it; returns null when no parameter starts with
		// q=.
		for (String kv : URI.create(url).getRawQuery().split("&")) {
			if (kv.startsWith("q=")) {
				// substring(2) drops "q="; URLDecoder turns both + and %20 back into a space, so
				// q=a+b gives "a b".
				return URLDecoder.decode(kv.substring(2), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	@Test
	public void aDoctorSearchTextWithASpaceGoesWhole() throws Exception {
		JSONObject search = new JSONObject().put("id", "d1").put("name", "王 慧");
		// Both requests must carry the whole name, space included, as one q value, not split into
		// words.
		assertEquals("王 慧", searchText(AppConfig.getRequestUrl(Host.app(), 2308, search)));
		assertEquals("王 慧", searchText(AppConfig.getRequestUrl(Host.app(), 2309, search)));
	}
}
