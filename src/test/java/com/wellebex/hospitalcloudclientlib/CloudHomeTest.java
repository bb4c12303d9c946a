/*
 * Checks the cloud home (StartActivity) tab by tab: which tab the SelectFragment extra opens,
 * which screen each row of the 个人中心 and 设置 tabs starts and with what arguments, and how the
 * message tab lists stored pushes and takes broadcast ones. Most tests do not open the started
 * screens. They read the intents the home asks for through next(), then parse the "json" extra
 * with args() and data(). Tab switching works by the home starting itself again with a tab name,
 * which the tests deliver back with newIntent or a fresh start.
 */
package com.wellebex.hospitalcloudclientlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.activity.AboutActivity;
import com.wellebex.hospitalcloudclientlib.activity.FeedbackActivity;
import com.wellebex.hospitalcloudclientlib.activity.FriendsActivity;
import com.wellebex.hospitalcloudclientlib.activity.StartActivity;
import com.wellebex.hospitalcloudclientlib.activity.registration.RegisterDetailActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserPasswordActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserPersonalActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserSigninActivity;
import com.wellebex.hospitalcloudclientlib.widget.TabBar;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medclientuikit.utils.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import renberio.medical.slyy.Host;
import renberio.medical.slyy.Stands;

/** The cloud library's home: its three tabs and the screens each tab opens. */
@RunWith(RobolectricTestRunner.class)
public class CloudHomeTest {

	/**
	 * These screens are checked by class-name string against the intent's component, never by
	 * class literal.
	 */
	private static final String DOCTOR_LIST = "com.wellebex.hospitalcloudclientlib.activity.department.DoctorListActivity";
	private static final String HOSPITAL_REGISTER = "com.wellebex.hospitalcloudclientlib.activity.registration.HospitalRegisterActivity";
	private static final String DYNAMIC_MESSAGE = "com.wellebex.hospitalcloudclientlib.activity.DynamicMessageActivity";

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		AppConfig.init(Host.app());   // the host app's part, before any cloud screen
	}

	private static Intent homeIntent(String tab) {
		Intent i = new Intent(Host.app(), StartActivity.class);
		// With a null tab, no extra is set and the home opens on its default tab.
		return tab == null ? i : i.putExtra(StartActivity.SELECT_FRAGMENT, tab);
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.uikit_header_title)).getText().toString();
	}

	private static void signIn(String account, String password) {
		Host.cloudSignIn(account, password);
	}

	/** The next screen asked for, after the reply it waits for. */
	private static Intent next() {
		// A one-element array lets the lambda keep what nextStarted returned. The loop polls
		// because a row may start its screen only after a reply. The result is null if nothing
		// starts within the wait.
		final Intent[] got = new Intent[1];
		Host.idleUntil(() -> (got[0] = Host.nextStarted()) != null, 20000);
		return got[0];
	}

	private static JSONObject args(Intent i) throws JSONException {
		return new JSONObject(i.getStringExtra("json"));
	}

	private static JSONObject data(Intent i) throws JSONException {
		// "data" inside the json extra is itself a JSON string, so it is parsed a second time.
		return new JSONObject(args(i).getString("data"));
	}

	private static TabBar tabBar(View v) {
		// Depth-first over the view tree; a TabBar that is not shown is skipped and its children
		// are not searched, and null comes back when no shown TabBar exists.
		if (v instanceof TabBar && v.isShown()) {
			return (TabBar) v;
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				TabBar t = tabBar(((ViewGroup) v).getChildAt(k));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static void tab(Activity home, String label) {
		TabBar bar = tabBar(home.getWindow().getDecorView());
		// Every child whose text equals the label is clicked; each child must be a TextView or the
		// cast fails.
		for (int k = 0; k < bar.getChildCount(); k++) {
			if (label.equals(((TextView) bar.getChildAt(k)).getText().toString())) {
				bar.getChildAt(k).performClick();
			}
		}
	}

	@Test
	public void threeTabsAndTheExtraPicksOne() {
		// A controller, unlike Host.start, lets the test deliver newIntent and recreate to the
		// same activity.
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class, homeIntent(null)).setup();
		StartActivity home = c.get();
		assertEquals("个人中心", title(home));
		assertTrue(Host.screen(home).contains("修改密码"));

		tab(home, "设置");
		// Tapping a tab does not switch in place: the home starts itself with the tab name in
		// SelectFragment.
		Intent toMore = Host.nextStarted();
		assertEquals("HMC_MORE", toMore.getStringExtra("SelectFragment"));
		c.newIntent(toMore);   // singleTask: the running home gets the tab's intent
		Host.idle(100);
		assertEquals("设置", title(home));
		assertTrue(Host.screen(home).contains("邀请好友"));

		// A fresh start with HMC_MESSAGE opens straight on the message tab, which is empty because
		// no push is stored yet.
		Activity fresh = Host.start(homeIntent("HMC_MESSAGE"));
		Host.idle(100);
		assertEquals("我的消息", title(fresh));
		assertTrue(Host.screen(fresh).contains("暂无消息"));
	}

	@Test
	public void myTabOpensEachPersonalScreenWithItsData() throws Exception {
		signIn("13800000001", "123456");
		Activity home = Host.start(homeIntent(null));
		assertTrue(Host.screen(home).contains("已登录：13800000001"));

		home.findViewById(R.id.my_signin_text).performClick();
		// The sign-in row starts UserSigninActivity for a result with request code 16, which the
		// test checks.
		IntentForResult signin = shadowOf(home).getNextStartedActivityForResult();
		Host.nextStarted();
		assertEquals(UserSigninActivity.class.getName(), signin.intent.getComponent().getClassName());
		assertEquals(16, signin.requestCode);

		home.findViewById(R.id.my_personal_text).performClick();
		Intent personal = next();
		assertEquals(UserPersonalActivity.class.getName(), personal.getComponent().getClassName());
		// The personal screen receives the signed-in user's nickname in its data.
		assertEquals("张丽", data(personal).getString("nickname"));

		home.findViewById(R.id.my_password_text).performClick();
		assertEquals(UserPasswordActivity.class.getName(), next().getComponent().getClassName());

		home.findViewById(R.id.my_doctors_text).performClick();
		Intent doctors = next();
		assertEquals(DOCTOR_LIST, doctors.getComponent().getClassName());
		// The doctor list is opened with module 1 and the user's doctors in items.
		assertEquals(1, args(doctors).getInt("module"));
		assertEquals("王慧", data(doctors).getJSONArray("items").getJSONObject(0).getString("name"));

		home.findViewById(R.id.my_register_text).performClick();
		assertEquals(HOSPITAL_REGISTER, next().getComponent().getClassName());

		home.findViewById(R.id.my_registrations_text).performClick();
		// 我的挂号 shows a choice dialog once the reply comes; item 0 is taken and the detail is
		// actually started so its credential can be read.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity detail = Host.start(next());
		assertEquals(RegisterDetailActivity.class, detail.getClass());
		assertEquals("384912", ((TextView) detail.findViewById(R.id.reg_detail_credence_text)).getText().toString());
	}

	@Test
	public void moreTabOpensEachScreen() throws Exception {
		signIn("13800000001", "123456");
		Activity home = Host.start(homeIntent("HMC_MORE"));

		home.findViewById(R.id.more_message_text).performClick();
		assertEquals(DYNAMIC_MESSAGE, next().getComponent().getClassName());

		home.findViewById(R.id.more_friends_text).performClick();
		Intent friends = next();
		assertEquals(FriendsActivity.class.getName(), friends.getComponent().getClassName());
		// The invite image URL carries the signed-in user's id.
		assertTrue(data(friends).getString("url").contains("/api/barcode/inviteFriend.png?usId=u1001"));

		home.findViewById(R.id.more_feedback_text).performClick();
		assertEquals(FeedbackActivity.class.getName(), next().getComponent().getClassName());

		home.findViewById(R.id.more_about_text).performClick();
		assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void messageTabListsKeptPushesAndTakesNewOnes() throws Exception {
		signIn("13800000001", "123456");
		ArrayList<PushData> kept = new ArrayList<PushData>();
		// The kept push is dated a minute earlier than the one broadcast below, so it must sort
		// after it.
		kept.add(new PushData(new JSONObject().put("title", "检查报告已出").put("msgContent", "请到检验科取报告")
				.put("sendTime", System.currentTimeMillis() - 60000).put("showTime", "2015-03-01 09:00")));
		DBManager.getInstance().addPush(Host.app(), kept);   // as the push service keeps them

		Activity home = Host.start(homeIntent("HMC_MESSAGE"));
		// A leading ● marks the kept push as unread.
		assertTrue(Host.screen(home).contains("● 检查报告已出"));

		JSONArray pushed = new JSONArray().put(new JSONObject().put("title", "预约成功").put("msgContent", "您已预约王慧医生")
				.put("sendTime", System.currentTimeMillis()));
		// A broadcast carrying a push array adds the push to the open message tab without a
		// restart.
		ToolUtils.sendMessageBroadcast(Host.app(), 2, pushed);
		Host.idleUntil(() -> Host.screen(home).contains("预约成功"), 5000);
		String screen = Host.screen(home);
		// The newer push must be listed above the older one.
		assertTrue(screen, screen.indexOf("预约成功") < screen.indexOf("检查报告已出"));

		android.widget.ListView list = (android.widget.ListView) home.findViewById(R.id.message_list_view);
		// After the new push, position 1 is the kept one; clicking it must leave no unread push
		// and show its content.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(0, DBManager.getInstance().getMsgPushNoReadCount(Host.app()));
		assertTrue(Host.screen(home).contains("请到检验科取报告"));
	}

	@Test
	public void theTabShownStaysWhenTheHomeIsRecreatedAndTakesPushes() throws Exception {
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class, homeIntent(null)).setup();
		// Delivering a HMC_MESSAGE intent does what tapping 我的消息 does.
		c.newIntent(homeIntent("HMC_MESSAGE"));   // the tab bar's 我的消息
		Host.idle(100);
		assertEquals("我的消息", title(c.get()));

		// After recreate the controller holds a new activity, so home is fetched again; the shown
		// tab must survive and the new instance must still take broadcasts.
		c.recreate();   // e.g. the phone is turned
		Host.idle(100);
		StartActivity home = c.get();
		assertEquals("我的消息", title(home));
		ToolUtils.sendMessageBroadcast(Host.app(), 1, new JSONArray().put(new JSONObject().put("title", "预约成功")
				.put("msgContent", "您已预约王慧医生").put("sendTime", System.currentTimeMillis())));
		assertTrue(Host.idleUntil(() -> Host.screen(home).contains("预约成功"), 5000));
	}
}
