/*
 * Tests the 消息中心 screen reached from the 设置 tab. setUp signs in, stores one unread push and opens
 * the centre, keeping it in the centre field for each test. The tests check that the hospital news
 * list loads and opens an article, that 我的消息 and 我的咨询 lead to their screens, and that the unread
 * badge follows the count sent by broadcast.
 */
package com.wellebex.hospitalcloudclientlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.activity.DynamicMessageActivity;
import com.wellebex.hospitalcloudclientlib.activity.MyConsultationListActivity;
import com.wellebex.hospitalcloudclientlib.activity.StartActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medclientuikit.activity.media.MediaArticleList;
import com.wellebex.medclientuikit.utils.ToolUtils;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import renberio.medical.slyy.Host;
import renberio.medical.slyy.Stands;

/** 消息中心 (设置 → 消息中心): hospital news, my messages, my consultations and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class CloudMessageCentreTest {

	/**
	 * Opened afresh by setUp for every test.
	 */
	private Activity centre;

	@Before
	public void setUp() throws Exception {
		Stands.up();
		Host.phone();
		AppConfig.init(Host.app());   // the host app's part, before any cloud screen
		Host.cloudSignIn("13800000001", "123456");
		ArrayList<PushData> kept = new ArrayList<PushData>();   // one unread push, as the push service keeps it
		kept.add(new PushData(new JSONObject().put("title", "产检提醒").put("msgContent", "请按时到产科门诊建档。")
				.put("sendTime", System.currentTimeMillis())));
		DBManager.getInstance().addPush(Host.app(), kept);
		// The home is started on the HMC_MORE tab, whose 消息中心 row leads to the centre.
		Activity home = Host.start(new Intent(Host.app(), StartActivity.class).putExtra(StartActivity.SELECT_FRAGMENT, "HMC_MORE"));
		home.findViewById(R.id.more_message_text).performClick();
		centre = Host.follow(5000);
		assertEquals(DynamicMessageActivity.class, centre.getClass());
	}

	private String badge() {
		TextView number = (TextView) centre.findViewById(R.id.dynamicmessage_mymessage_badge_number);
		// A hidden badge reads as "" whatever text its number view still holds.
		return centre.findViewById(R.id.dynamicmessage_mymessage_badge).isShown() ? number.getText().toString() : "";
	}

	@Test
	public void hospitalNewsListsTheArticlesAndOneOpens() {
		centre.findViewById(R.id.dynamicmessage_hospitalnews).performClick();
		Activity news = Host.follow(5000);
		assertEquals(MediaArticleList.class, news.getClass());
		// Articles arrive with a reply, so the test waits for the first title before checking the
		// second.
		assertTrue(Host.idleUntil(() -> Host.screen(news).contains("新门诊楼正式启用"), 20000));
		assertTrue(Host.screen(news).contains("我院开展免费宫颈癌筛查活动"));

		CloudRegistrationTest.tapRow((ListView) news.findViewById(R.id.uikit_media_article_listview), "新门诊楼正式启用");
		// After the row is tapped, the article's body text must appear within the wait.
		assertTrue(Host.idleUntil(() -> Host.screen(news).contains("妇产科、儿科已搬迁至新楼"), 20000));
	}

	@Test
	public void myMessagesAndMyConsultationsOpen() {
		centre.findViewById(R.id.dynamicmessage_mymessage).performClick();
		Intent toMessages = Host.nextStarted();
		// 我的消息 opens no screen of its own; it starts the home on HMC_MESSAGE, which the test then
		// starts itself.
		assertEquals("HMC_MESSAGE", toMessages.getStringExtra(StartActivity.SELECT_FRAGMENT));
		Activity messages = Host.start(toMessages);
		Host.idle(100);
		assertTrue(Host.screen(messages).contains("产检提醒"));

		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));   // a later tap, not a double tap
		centre.findViewById(R.id.dynamicmessage_myconsultation).performClick();   // shown: consultation is on
		assertEquals(MyConsultationListActivity.class, Host.follow(5000).getClass());
	}

	@Test
	public void theBadgeShowsTheUnreadCount() {
		// The single push stored in setUp gives a badge of 1.
		assertEquals("1", badge());
		ToolUtils.sendMessageBroadcast(Host.app(), 3, null);
		// A broadcast with a count and no payload sets the badge to that count; a count of 0 hides
		// it, which badge() reads as "".
		assertTrue(Host.idleUntil(() -> "3".equals(badge()), 5000));
		ToolUtils.sendMessageBroadcast(Host.app(), 0, null);
		assertTrue(Host.idleUntil(() -> "".equals(badge()), 5000));
	}
}
