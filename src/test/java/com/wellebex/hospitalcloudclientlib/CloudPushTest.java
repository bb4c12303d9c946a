/*
 * Checks the push path. A cloud sign-in sends an online broadcast, whose manifest receivers start
 * PushService; the service keeps the pushes in DBManager, reports them to the cloud server as
 * delivered and updates the open screens. deliver plays the system's part by finding the latest
 * matching broadcast and instantiating each receiver that the package manager resolves for it.
 * setUp queues one push for u1001 before any sign-in, and the screens are also expected to show a
 * second push, 产检提醒, from the server.
 */
package com.wellebex.hospitalcloudclientlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.activity.DynamicMessageActivity;
import com.wellebex.hospitalcloudclientlib.activity.StartActivity;
import com.wellebex.hospitalcloudclientlib.base.PushService;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medutilities.CommonUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renberio.medical.slyy.Host;
import renberio.medical.slyy.Stands;
import stubs.cloud.CloudServer;

/** Push: a sign-in starts PushService, which keeps the pushes and tells the screens; the sign-out stops it. */
@RunWith(RobolectricTestRunner.class)
public class CloudPushTest {

	/**
	 * The action that the started service intent must carry and that the stop request repeats
	 * after sign-out.
	 */
	private static final String ACTION = "com.wellebex.hospitalcloudclientlib.base.PushService";

	private Activity centre;

	@Before
	public void setUp() throws Exception {
		Stands.up();
		Host.phone();
		AppConfig.init(Host.app());   // the host app's part, before any cloud screen
		CloudServer.addPush("u1001", "停诊通知", "王慧医生3月9日上午停诊。");
	}

	/** The message centre (设置 → 消息中心), open while the pushes come. */
	private void openCentre() throws Exception {
		JSONObject style = new JSONObject();
		CommonUtils.makeHeaderStyle(0, "消息中心", DynamicMessageActivity.class.getName(), "back", "返回", null, null, style);
		centre = Host.start(new Intent(Host.app(), DynamicMessageActivity.class).putExtra("json", style.toString()));
	}

	/**
	 * Delivers the app's latest broadcast with this action to the receivers its packaged manifest
	 * declares for it, as the system does.
	 */
	static void deliver(String action) throws Exception {
		// The loop keeps the last match, so a broadcast sent more than once is delivered once, in
		// its latest form.
		Intent sent = null;
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				sent = i;
			}
		}
		assertNotNull("no broadcast " + action, sent);
		// Receivers are resolved from the packaged manifest through the package manager. An empty
		// list fails the test, because nothing would then start or stop the service.
		List<ResolveInfo> receivers = Host.app().getPackageManager().queryBroadcastReceivers(sent, 0);
		assertFalse(receivers.isEmpty());
		for (ResolveInfo ri : receivers) {
			((BroadcastReceiver) Class.forName(ri.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(Host.app(), sent);
		}
	}

	/** Signs in through the engine; the service the online broadcast asks for, started as the system does. */
	private static PushService signInAndStartTheService() throws Exception {
		Host.cloudSignIn("13800000001", "123456");
		// The online broadcast's action is a string resource of the host app, read at run time.
		deliver(Host.app().getString(renberio.medical.slyy.R.string.online_broadcast));
		Intent start = shadowOf(Host.app()).getNextStartedService();
		assertEquals(ACTION, start.getAction());
		// Resolving the intent checks that the manifest maps this action to PushService before the
		// service is built.
		assertEquals(PushService.class.getName(), Host.app().getPackageManager().resolveService(start, 0).serviceInfo.name);
		// Robolectric's builder runs onCreate and then onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(PushService.class, start).create().startCommand(0, 1).get();
	}

	private String badge() {
		TextView number = (TextView) centre.findViewById(R.id.dynamicmessage_mymessage_badge_number);
		// The number counts only while the badge is shown. A hidden badge reads as the empty
		// string, so waiting for "2" cannot pass on a stale value.
		return centre.findViewById(R.id.dynamicmessage_mymessage_badge).isShown() ? number.getText().toString() : "";
	}

	/** The stand-in's pushes, as its debug page lists them. */
	private static String standInPushes() {
		// The IOException is rethrown unchecked so the method can be called inside an idleUntil
		// lambda.
		try (InputStream in = new URL(CloudServer.baseUrl() + "debug/data/pushes").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	@Test
	public void theServiceKeepsThePushesReportsThemAndTheCentreShowsTheirCount() throws Exception {
		openCentre();
		signInAndStartTheService();
		// The centre's badge must reach two, matching the unread count that DBManager holds.
		assertTrue(Host.idleUntil(() -> "2".equals(badge()), 20000));
		assertEquals(2, DBManager.getInstance().getMsgPushNoReadCount(Host.app()));
		// reported: the stand-in holds them as delivered
		assertTrue(Host.idleUntil(() -> !standInPushes().contains("\"delivered\":false"), 20000));
		assertTrue(standInPushes().contains("\"delivered\":true"));

		// A message tab opened afterwards must list both pushes from what was stored.
		Activity tab = Host.start(new Intent(Host.app(), StartActivity.class).putExtra(StartActivity.SELECT_FRAGMENT, "HMC_MESSAGE"));
		Host.idle(100);
		String screen = Host.screen(tab);
		assertTrue(screen, screen.contains("停诊通知") && screen.contains("产检提醒"));
	}

	@Test
	public void thePushesShowOnTheOpenMessageTabAndTheSignOutStopsTheService() throws Exception {
		Activity messages = Host.start(new Intent(Host.app(), StartActivity.class).putExtra(StartActivity.SELECT_FRAGMENT, "HMC_MESSAGE"));
		PushService service = signInAndStartTheService();
		assertTrue(Host.idleUntil(() -> Host.screen(messages).contains("停诊通知"), 20000));

		// Signing out sends the offline broadcast; delivering it must stop the service. onDestroy
		// is then called by hand on the service the test built.
		UserManager.userSignout(Host.app());
		deliver(Host.app().getString(renberio.medical.slyy.R.string.offline_broadcast));
		assertEquals(ACTION, shadowOf(Host.app()).getNextStoppedService().getAction());
		service.onDestroy();
	}

	@Test
	public void aPushWrittenAsJsonAndReadBackKeepsItsPicture() throws Exception {
		PushData push = new PushData(new JSONObject().put("title", "停诊通知").put("msgContent", "王慧医生3月9日上午停诊。")
				.put("imgUrl", CloudServer.baseUrl() + "files/color/3399cc.png").put("sendTime", System.currentTimeMillis()));
		// A push written to JSON and parsed back must return the same getImage value as the
		// original.
		assertEquals(push.getImage(), new PushData(push.toJson()).getImage());
	}
}
