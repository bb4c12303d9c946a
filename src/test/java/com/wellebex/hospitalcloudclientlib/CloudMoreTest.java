/*
 * Drives the cloud library's 设置 tab under Robolectric: each test starts from a signed-in
 * StartActivity opened on its HMC_MORE fragment, taps one row and checks the screen it leads to.
 * setUp runs the environment reset, the phone setup, AppConfig.init and the cloud sign-in in that
 * order before the home starts. open() chains a row tap to Host.follow to reach the next activity.
 * The feedback test also reads the cloud server's debug data to prove the submission arrived with
 * both recipient flags set.
 */
package com.wellebex.hospitalcloudclientlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.activity.AboutActivity;
import com.wellebex.hospitalcloudclientlib.activity.FeedbackActivity;
import com.wellebex.hospitalcloudclientlib.activity.FriendsActivity;
import com.wellebex.hospitalcloudclientlib.activity.StartActivity;
import com.wellebex.medclientengine.app.AppConfig;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renberio.medical.slyy.Host;
import renberio.medical.slyy.Stands;
import stubs.cloud.CloudServer;

/** 设置: feedback, invite friends and about. */
@RunWith(RobolectricTestRunner.class)
public class CloudMoreTest {

	private Activity home;

	/**
	 * The sign-in happens before the home is started, so the more tab opens for a signed-in user
	 * whose id the invitation link later carries.
	 */
	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		AppConfig.init(Host.app());   // the host app's part, before any cloud screen
		Host.cloudSignIn("13800000001", "123456");
		home = Host.start(new Intent(Host.app(), StartActivity.class).putExtra(StartActivity.SELECT_FRAGMENT, "HMC_MORE"));
	}

	/**
	 * Clicks a row of the home's more tab and returns the activity that Host.follow reports next,
	 * with 20000 as its wait limit. The callers check its class before using it.
	 */
	private Activity open(int row) {
		home.findViewById(row).performClick();
		return Host.follow(20000);
	}

	@Test
	public void feedbackReachesTheHospital() throws Exception {
		Activity feedback = open(R.id.more_feedback_text);
		assertEquals(FeedbackActivity.class, feedback.getClass());
		((EditText) feedback.findViewById(R.id.feedback_content_edit)).setText("挂号页面希望显示医生照片");
		((EditText) feedback.findViewById(R.id.feedback_email_edit)).setText("zhangli@example.com");
		((CheckBox) feedback.findViewById(R.id.feedback_to_wellebex_check)).setChecked(true);
		feedback.findViewById(R.id.feedback_submit_button).performClick();   // 779
		// Submission completes asynchronously: the screen finishing is the sign that the reply
		// came, and only then is the toast read.
		assertTrue(Host.idleUntil(feedback::isFinishing, 20000));
		assertEquals("发送成功", Host.latestToast());
		// The server's debug endpoint returns what it stored for feedback. The assertion passes
		// the whole body as its message, so a failure shows what was kept. It expects the typed
		// text with both tohospital and tocloud set to 1.
		try (InputStream in = new URL(CloudServer.baseUrl() + "debug/data/feedback").openStream()) {
			String kept = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(kept, kept.contains("挂号页面希望显示医生照片") && kept.contains("\"tohospital\":1") && kept.contains("\"tocloud\":1"));
		}
	}

	@Test
	public void inviteFriendsShowsTheQrImageAndTheSmsCarriesTheLink() {
		Activity friends = open(R.id.more_friends_text);   // after 261
		assertEquals(FriendsActivity.class, friends.getClass());
		ImageView qr = (ImageView) friends.findViewById(R.id.friends_code_image);
		assertTrue(Host.idleUntil(() -> qr.getVisibility() == View.VISIBLE && qr.getDrawable() != null, 20000));

		friends.findViewById(R.id.friend_send_invitation_text).performClick();
		Intent sms = Host.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// In the expected link hosId is empty and usId is u1001, the signed-in account's id on the
		// server.
		assertTrue(sms.getStringExtra("sms_body").contains(CloudServer.baseUrl() + "api/barcode/route?hosId=&usId=u1001"));
	}

	@Test
	public void aboutShowsTheVersion() {
		Activity about = open(R.id.more_about_text);
		assertEquals(AboutActivity.class, about.getClass());
		assertEquals("Android版 v1.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
	}
}
