/*
 * Covers the 预约挂号 screen reached from the home's 个人中心 without a cloud sign-in: its notice, the
 * symptom checker, and the ordinary and expert department lists. texts flattens a view tree into
 * its text lines. tapRow uses texts to find a list row by label and fires the list's item click
 * with that row, so tests pick rows as a user would. The ordinary list hands off to the host app's
 * own doctor list through an intent action, and for that the host app is signed in first through
 * its LoginActivity.
 */
package com.wellebex.hospitalcloudclientlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.activity.StartActivity;
import com.wellebex.hospitalcloudclientlib.activity.department.DepartmentListActivity;
import com.wellebex.hospitalcloudclientlib.activity.department.DoctorListActivity;
import com.wellebex.hospitalcloudclientlib.activity.registration.DoctorRegisterActivity;
import com.wellebex.hospitalcloudclientlib.activity.registration.HospitalRegisterActivity;
import com.wellebex.hospitalcloudclientlib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.hospitalcloudclientlib.activity.registration.symptom.SymptomCheckerActivity;
import com.wellebex.medclientengine.app.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renberio.medical.slyy.DoctorLisActivity;
import renberio.medical.slyy.Host;
import renberio.medical.slyy.LoginActivity;
import renberio.medical.slyy.Stands;

/** 预约挂号 (HospitalRegisterActivity): the notice, the department lists and where they lead, the symptom check. */
@RunWith(RobolectricTestRunner.class)
public class CloudRegistrationTest {

	private Activity register;

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		AppConfig.init(Host.app());   // the host app's part, before any cloud screen
		Activity home = Host.start(new Intent(Host.app(), StartActivity.class));
		home.findViewById(R.id.my_register_text).performClick();   // 个人中心 → 预约挂号
		register = Host.follow(5000);
	}

	/** The texts a view shows, one a line. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				sb.append(texts(((ViewGroup) v).getChildAt(k)));
			}
		}
		return sb.toString();
	}

	/** Taps the row of a list whose text holds label. */
	static void tapRow(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from the adapter with no recycled view, so the match does not
			// depend on what the ListView has laid out. The built row is passed to
			// performItemClick with both position and id set to i.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(label)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// When no row matches, the error lists every text in the list.
		throw new AssertionError("no row " + label + " in " + texts(list));
	}

	@Test
	public void theNoticeAndTheSymptomCheckOpen() {
		assertEquals(HospitalRegisterActivity.class, register.getClass());
		register.findViewById(R.id.hos_reg_view_intro).performClick();
		Activity notice = Host.follow(5000);
		assertEquals(HospitalRegisterIntroActivity.class, notice.getClass());
		assertTrue(Host.screen(notice).contains("取号密码"));

		View symptom = register.findViewById(R.id.register_symptom_button);
		assertTrue(symptom.isShown());   // the app turns the body guide on
		symptom.performClick();
		assertEquals(SymptomCheckerActivity.class, Host.follow(5000).getClass());
	}

	@Test
	public void aDepartmentOfTheOrdinaryListOpensTheHospitalsDoctors() {
		// The host app's user is signed in to the hospital, whose doctor list this opens.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(renberio.medical.slyy.R.id.loginIdentityId)).setText("zhangsan");
		((EditText) login.findViewById(renberio.medical.slyy.R.id.loginPassword)).setText("123456");
		// onLoginClick is called directly with a null view, and Host.follow takes the screen the
		// login leads to.
		login.onLoginClick(null);
		Host.follow(20000);

		register.findViewById(R.id.register_ordinary_button).performClick();
		Activity list = Host.follow(20000);
		assertEquals(DepartmentListActivity.class, list.getClass());
		String screen = Host.screen(list);
		assertTrue(screen, screen.contains("妇产科(0302)") && screen.contains("消化内科(0102)") && screen.contains("心血管内科(0101)"));

		tapRow((ListView) list.findViewById(R.id.dep_list_view), "消化内科(0102)");
		Intent toDoctors = Host.nextStarted();
		// The department row does not open a cloud screen: its intent carries the host app's
		// action and, as pid, the code from the row label, 0102 here.
		assertEquals("renberio.medical.slyy.DoctorLisActivity", toDoctors.getAction());
		assertEquals("0102", toDoctors.getStringExtra("pid"));
		// Starting the intent through Host shows that the action resolves to the host's
		// DoctorLisActivity, which then loads the department's doctors.
		Activity doctors = Host.start(toDoctors);
		assertEquals(DoctorLisActivity.class, doctors.getClass());
		assertTrue(Host.idleUntil(() -> Host.screen(doctors).contains("陈明"), 20000));
	}

	@Test
	public void theExpertSearchBoxFiltersTheList() {
		register.findViewById(R.id.register_proficient_button).performClick();
		Activity list = Host.follow(20000);
		EditText search = (EditText) list.findViewById(R.id.dep_list_search_edit);
		assertEquals("请输入专家名称", search.getHint().toString());
		// Typing one character filters the adapter immediately, down to one row, while the screen
		// text changes later, hence the wait.
		search.setText("儿");
		ListView rows = (ListView) list.findViewById(R.id.dep_list_view);
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(Host.idleUntil(() -> !Host.screen(list).contains("消化内科"), 5000));

		tapRow(rows, "儿科(0301)");
		assertEquals("0301", Host.nextStarted().getStringExtra("pid"));
	}

	@Test
	public void searchingAnExpertByNameOpensTheDoctorAndTheirSchedule() {
		register.findViewById(R.id.register_proficient_button).performClick();
		Activity list = Host.follow(20000);
		((EditText) list.findViewById(R.id.dep_list_search_edit)).setText("王慧");
		// The header's right button runs the search by name and opens DoctorListActivity with the
		// matches.
		list.findViewById(R.id.uikit_header_right_button).performClick();   // 搜索 (777)
		Activity doctors = Host.follow(20000);
		assertEquals(DoctorListActivity.class, doctors.getClass());
		ListView rows = (ListView) doctors.findViewById(R.id.dr_list_listview);
		assertEquals(1, rows.getAdapter().getCount());

		tapRow(rows, "王慧");   // 773
		Activity doctor = Host.follow(20000);
		assertEquals(DoctorRegisterActivity.class, doctor.getClass());
		assertEquals("专家挂号", ((TextView) doctor.findViewById(R.id.uikit_header_title)).getText().toString());
		ListView schedule = (ListView) doctor.findViewById(R.id.register_listview);
		// The schedule list may have no adapter until the server replies, so the test waits for
		// both an adapter and a non-zero count.
		assertTrue(Host.idleUntil(() -> schedule.getAdapter() != null && schedule.getAdapter().getCount() > 0, 20000));
	}
}
