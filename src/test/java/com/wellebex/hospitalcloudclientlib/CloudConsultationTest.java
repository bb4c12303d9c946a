/*
 * Drives the consultation screens end to end under Robolectric. Each test signs in, then walks
 * from the home screen through 我的医生 and the doctor's screen to the doctor's list of consultation
 * rooms. From there it opens the signed-in user's own room, another patient's room, or the 我的咨询
 * list, and checks what each one shows. A room's send bar is expected only in a room the user has
 * joined. The tests share only the rooms field, which each of them sets again through
 * doctorsRooms.
 */
package com.wellebex.hospitalcloudclientlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.wellebex.hospitalcloudclientlib.activity.MyConsultationListActivity;
import com.wellebex.hospitalcloudclientlib.activity.department.ConsultationDetailActivity;
import com.wellebex.hospitalcloudclientlib.activity.department.ConsultationListActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medutilities.CommonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renberio.medical.slyy.Host;
import renberio.medical.slyy.Stands;

/** 专家咨询: a doctor's rooms, my room with its messages and a new one, and 我的咨询. */
@RunWith(RobolectricTestRunner.class)
public class CloudConsultationTest {

	/**
	 * The room list that the current test last reached; each test assigns it before using it.
	 */
	private Activity rooms;

	/**
	 * The order matters here: stubs and phone setup come first, then AppConfig.init before any
	 * cloud screen opens, then sign-in so that every request in a test runs as that user.
	 */
	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		AppConfig.init(Host.app());   // the host app's part, before any cloud screen
		Host.cloudSignIn("13800000001", "123456");
	}

	/** 我的医生 → 王慧 → 专家咨询: the doctor's rooms (2561), once listed. */
	private Activity doctorsRooms() {
		// Each tap below starts a new screen, and Host.follow picks that screen up so the walk can
		// go on from it.
		Activity home = Host.start(new Intent(Host.app(), com.wellebex.hospitalcloudclientlib.activity.StartActivity.class));
		home.findViewById(R.id.my_doctors_text).performClick();
		Activity list = Host.follow(20000);
		CloudRegistrationTest.tapRow((ListView) list.findViewById(R.id.dr_list_listview), "王慧");
		Activity doctor = Host.follow(20000);
		doctor.findViewById(R.id.register_dr_zjzx).performClick();   // shown: the app turns consultation on
		Activity a = Host.follow(5000);
		assertEquals(ConsultationListActivity.class, a.getClass());
		ListView l = (ListView) a.findViewById(R.id.consultation_list_view);
		// The room list fills only after a server reply, so the test idles until an adapter exists
		// and holds at least one row; if that never happens within the wait, the assertion fails.
		assertTrue(Host.idleUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0, 20000));
		return a;
	}

	@Test
	public void myRoomShowsItsMessagesAndSendsOne() {
		rooms = doctorsRooms();
		String screen = Host.screen(rooms);
		// The whole screen text is the assertion message, so a failure shows what was listed; both
		// patients' rooms must appear.
		assertTrue(screen, screen.contains("张丽") && screen.contains("李强"));

		// consult_commit opens the signed-in user's own room, not a row of the list.
		rooms.findViewById(R.id.consult_commit).performClick();   // 2564, then my avatar (2050)
		Activity room = Host.follow(20000);
		assertEquals(ConsultationDetailActivity.class, room.getClass());
		// Waits for the doctor's reply to load before it checks the header line naming the doctor.
		assertTrue(Host.idleUntil(() -> Host.screen(room).contains("如果没有阴道流血"), 20000));
		assertTrue(Host.screen(room).contains("咨询医生：王慧"));

		EditText edit = (EditText) room.findViewById(R.id.consult_detail_content_edit);
		edit.setText("好的，谢谢王医生");
		room.findViewById(R.id.consult_detail_send_button).performClick();   // 2563
		// An emptied edit box marks a finished send; the sent text must then show in the room
		// within a shorter wait.
		assertTrue(Host.idleUntil(() -> edit.getText().length() == 0, 20000));
		assertTrue(Host.idleUntil(() -> Host.screen(room).contains("好的，谢谢王医生"), 5000));
	}

	@Test
	public void anotherPatientsRoomIsReadOnly() {
		rooms = doctorsRooms();
		// A room started by another patient is opened from its list row, unlike the user's own
		// room.
		CloudRegistrationTest.tapRow((ListView) rooms.findViewById(R.id.consultation_list_view), "李强");
		Activity room = Host.follow(5000);
		assertTrue(Host.idleUntil(() -> Host.screen(room).contains("请问爱人产检需要空腹吗？"), 20000));
		// Read-only means the send layout is not shown at all.
		assertFalse(room.findViewById(R.id.consult_detail_send_layout).isShown());
	}

	@Test
	public void myConsultationsListTheRoomsIJoined() throws Exception {
		// MyConsultationListActivity takes its header as a style JSON in the "json" extra, built
		// here with makeHeaderStyle.
		JSONObject style = new JSONObject();
		CommonUtils.makeHeaderStyle(0, "我的咨询", MyConsultationListActivity.class.getName(), "back", "返回", null, null, style);
		Intent mine = new Intent(Host.app(), MyConsultationListActivity.class).putExtra("json", style.toString());
		// Before any room is joined, the list must not name the doctor, so the later check proves
		// that visiting the room added it.
		assertFalse(Host.screen(Host.start(mine)).contains("王慧"));

		rooms = doctorsRooms();
		rooms.findViewById(R.id.consult_commit).performClick();
		Activity room = Host.follow(20000);
		assertTrue(Host.idleUntil(() -> Host.screen(room).contains("如果没有阴道流血"), 20000));

		// The list is started afresh after the visit so that it loads again.
		Activity list = Host.start(mine);
		String screen = Host.screen(list);
		assertTrue(screen, screen.contains("王慧") && screen.contains("如果没有阴道流血"));
		CloudRegistrationTest.tapRow((ListView) list.findViewById(R.id.my_consultation_list_view), "王慧");
		Activity again = Host.follow(20000);
		assertEquals(ConsultationDetailActivity.class, again.getClass());
		assertTrue(Host.idleUntil(() -> Host.screen(again).contains("王医生您好"), 20000));
		// Reopened from 我的咨询, the room is the user's own, so its send bar is shown.
		assertTrue(again.findViewById(R.id.consult_detail_send_layout).isShown());
	}
}
