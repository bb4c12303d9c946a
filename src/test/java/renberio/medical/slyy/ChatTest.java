/*
 * Robolectric tests of the chat screen, each starting from a fresh process state with zhangsan's
 * session already saved. openChat goes through ChattingLoginBackgroundWorker, launched from
 * another screen, and then creates whatever activity it asks for. The tests post messages to
 * HospitalServer before opening, so those messages appear in the history. Scrolling to the top
 * pulls in earlier pages, and answers from the hospital arrive only through the screen's polling.
 * tearDown destroys the opened chat and restores the default time zone, which one test shifts.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import renberio.medical.slyy.model.ChattingClientBean;
import renberio.medical.slyy.model.ChattingSender;
import renberio.medical.slyy.remote.wsbw.ChattingLoginBackgroundWorker;
import stubs.hospital.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * The chat that openChat created, kept so tearDown can destroy it; it stays null in a test
	 * that never opens one.
	 */
	private ChattingActivity chat;

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		Host.session("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		if (chat != null) {
			chat.onDestroy();
		}
		// Passing null makes the next lookup rebuild the default zone, undoing the shift set by
		// the sent-message test.
		TimeZone.setDefault(null);
	}

	private ChattingActivity openChat() {
		// The worker needs a BaseActivity to start from, so AboutActivity is created by resolving
		// its action through the manifest.
		BaseActivity from = (BaseActivity) Host.start(new Intent("renberio.medical.slyy.AboutActivity"));
		new ChattingLoginBackgroundWorker(from).execute("zhangsan");
		// The worker's result is a request to start an activity, and the cast fails if anything
		// other than ChattingActivity opens within 20 s.
		chat = (ChattingActivity) Host.follow(20000);
		return chat;
	}

	/** The texts of the chat list's rows, top to bottom. */
	private String rows() {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Only ChattingSender rows are appended, so other adapter items add nothing and the
			// string holds message contents alone.
			if (row instanceof ChattingSender) {
				sb.append(((ChattingSender) row).getContent()).append('\n');
			}
		}
		return sb.toString();
	}

	private void scrollToTop() {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// Reporting first-visible position 0 followed by the idle state imitates reaching the top
		// of the list, which is what asks the screen for an earlier page.
		chat.onScroll(list, 0, list.getChildCount(), list.getCount());
		chat.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.idle(300);
	}

	@Test
	public void loginWorkerOpensChatAndLoadMorePagesTheHistory() {
		// These three messages are stored before the chat opens, so they belong to the history
		// rather than to the live conversation.
		for (String text : new String[] { "第五条", "第六条", "第七条" }) {
			HospitalServer.handle(1336, "SendMessage",
					"{\"SendID\":\"zhangsan\",\"ReceiveID\":\"-100\",\"Content\":\"" + text + "\"}");
		}
		openChat();
		assertEquals("欢迎使用在线咨询", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.screen(chat).contains("你好，这里是示例机构。"));

		Host.idle(300);
		scrollToTop();
		// After one load, the three stored messages sit just above the greeting, and the question
		// from the older page is not loaded yet.
		assertTrue(rows().startsWith("第五条\n第六条\n第七条\n你好，这里是示例机构。\n"));
		assertFalse(rows().contains("请问心内科周三上午有专家门诊吗？"));

		scrollToTop();
		// A second scroll to the top loads that older page, which now heads the list.
		assertTrue(rows().startsWith("您好，这里是医院在线咨询。\n请问心内科周三上午有专家门诊吗？\n"));
	}

	@Test
	public void sentMessageShowsAndTheHospitalsAnswerArrivesByPolling() {
		// The phone's clock reads 15 o'clock: the zone where it is 15 o'clock now.
		int utcHour = LocalTime.now(ZoneOffset.UTC).getHour();
		// The offset is the hour that makes local time 15. For example, utcHour 10 gives
		// floorMod(17, 24) - 12 = +5, and utcHour 20 gives floorMod(7, 24) - 12 = -5, always
		// within -12..+11.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(27 - utcHour, 24) - 12)));
		openChat();
		((EditText) chat.findViewById(R.id.chatting_et_sendmessage)).setText("明天上午可以做胃镜吗？");
		chat.findViewById(R.id.chatting_btn_send).performClick();
		Host.idle(100);
		assertTrue(Host.screen(chat).contains("明天上午可以做胃镜吗？"));
		ListView list = (ListView) chat.findViewById(R.id.listview);
		String time = ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.chatting_item_time)).getText().toString();
		// The pattern allows 15 or 16 so the check still holds if the hour turns while the test
		// runs.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d 1[56]:\\d\\d:\\d\\d"));
		// The send is only proven once the text reaches HospitalServer's chat table, which the
		// loop scans row by row.
		assertTrue(Host.idleUntil(() -> {
			for (JsonElement m : HospitalServer.table("chat")) {
				if ("明天上午可以做胃镜吗？".equals(m.getAsJsonObject().get("Content").getAsString())) {
					return true;
				}
			}
			return false;
		}, 20000));

		HospitalServer.sendHospitalMessage("zhangsan", "可以，请空腹前来。");
		// No action of the test delivers this answer; it can show only when the screen's poller
		// fetches it.
		assertTrue(Host.idleUntil(() -> Host.screen(chat).contains("可以，请空腹前来。"), 15000));
	}

	@Test
	public void aReopenedChatStillGetsTheHospitalsMessages() {
		openChat().onDestroy();
		// The closed screen's poller ends after its current pass.
		Host.idle(ChattingClientBean.getInstance().getRefreshTime() + 500);
		openChat();
		HospitalServer.sendHospitalMessage("zhangsan", "您的报告已出。");
		// rows() reads the adapter of the newly opened screen, so a match shows the new poller is
		// delivering.
		assertTrue(Host.idleUntil(() -> rows().contains("您的报告已出。"), 15000));
	}

	@Test
	public void emptyRepliesToTheChatLoginAndToASendShowTheFailure() {
		BaseActivity from = (BaseActivity) Host.start(new Intent("renberio.medical.slyy.AboutActivity"));
		// An empty body answers ChattingLogin, and LisTest.failsWith is given the failure text the
		// login is expected to show.
		HospitalServer.answer("ChattingLogin", "");
		LisTest.failsWith("服务器异常", () -> new ChattingLoginBackgroundWorker(from).execute("zhangsan"));

		// Clearing the empty answer lets openChat log in normally before the send is made to fail.
		HospitalServer.reset();
		openChat();
		HospitalServer.answer("SendMessage", "");
		((EditText) chat.findViewById(R.id.chatting_et_sendmessage)).setText("在吗？");
		LisTest.failsWith("消息发送失败", () -> chat.findViewById(R.id.chatting_btn_send).performClick());
	}
}
