/*
 * Checks two screens opened from SeparatingSelectorActivity: the symptom checker, driven by
 * picking list rows, and the floor guide, paged by arrow buttons, flings and a floor spinner.
 * setUp resets the servers, prepares the phone, saves a session for zhangsan and starts the menu
 * by its intent action. Tests read the screen through shows and wait with Host.idleUntil wherever
 * the next text may not be there yet.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import com.wellebex.hospitalcloudclientlib.activity.registration.symptom.SymptomCheckerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class TriageTest {

	private SeparatingSelectorActivity menu;

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		Host.session("zhangsan", "123456");
		menu = (SeparatingSelectorActivity) Host.start(new Intent("renberio.medical.slyy.SeparatingSelectorActivity"));
	}

	private static boolean shows(Activity a, String text) {
		// Matches the text anywhere in what Host.screen returns, so part of a longer line also
		// counts.
		return Host.screen(a).contains(text);
	}

	private static void pick(Activity a, String text) {
		ListView list = (ListView) a.findViewById(R.id.symptom_checker_list);
		// Waits for the row text to show before searching the adapter, since the list may still be
		// filling; the rows are then compared by exact String.valueOf of each item.
		assertTrue(Host.idleUntil(() -> shows(a, text), 20000));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		// Reached when the text was on screen but no adapter item equals it exactly.
		throw new AssertionError("no row " + text);
	}

	/** Opens smart triage and answers 腹痛: not pregnant, pain low on the right. */
	private Activity checkBellyache() {
		// The handler is called directly, so a null view is passed.
		menu.onSeparatingClick(null);
		Activity checker = Host.follow(20000);
		assertEquals(SymptomCheckerActivity.class, checker.getClass());
		assertTrue(shows(checker, "智能导诊"));
		pick(checker, "腹痛");
		// Each question must appear before its answer is picked, or pick would look in the
		// previous list.
		assertTrue(Host.idleUntil(() -> shows(checker, "您是否怀孕？"), 20000));
		pick(checker, "否");
		assertTrue(Host.idleUntil(() -> shows(checker, "疼痛部位在哪里？"), 20000));
		pick(checker, "右下腹");
		assertTrue(Host.idleUntil(() -> shows(checker, "您可能患有以下疾病"), 20000));
		return checker;
	}

	@Test
	public void smartTriageAsksAboutASymptomAndShowsLikelySicknesses() {
		Activity checker = checkBellyache();
		// Two spaces part each sickness from its share; 83 and 17 add up to 100.
		assertTrue(shows(checker, "急性阑尾炎  83%"));
		assertTrue(shows(checker, "急性胃肠炎  17%"));
	}

	@Test
	public void settingsListsASignedInUsersCheckedSymptomAndCancelsIt() {
		// Signs in to the cloud first, so that settings has a signed-in user's checked symptoms to
		// list.
		Host.cloudSignIn("13800000001", "123456");
		SymptomCheckerActivity checker = (SymptomCheckerActivity) checkBellyache();
		checker.clickRightButton(null);
		assertTrue(Host.idleUntil(() -> shows(checker, "已确认的症状（点选取消）"), 20000));
		assertTrue(shows(checker, "腹痛"));
		// The symptom list is the latest alert; tapping row 0 cancels the one checked symptom, and
		// the wait needs both a different dialog and the empty message.
		AlertDialog selected = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(selected.getListView()).performItemClick(0);
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != selected
				&& shows(checker, "暂无已确认的症状"), 20000));
	}

	private static void fling(ListView list, float fromX, float toX) {
		// Down, move and up at 0, 10 and 20 ms along y = 100 make a swipe; the move lands halfway,
		// so on a 1080-pixel screen 1070 to 10 passes 540.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
		// Idling lets the list's handlers change the page before the caller reads the screen.
		Host.idle(100);
	}

	@Test
	public void floorGuideShowsAFloorAndArrowsFlingAndFloorListChangeIt() {
		menu.onGuideClick(null);
		Activity guide = Host.follow(20000);
		assertEquals(GuideActivity.class, guide.getClass());
		Host.idle(100);
		assertTrue(shows(guide, "A区"));
		assertTrue(shows(guide, "挂号收费处\n门诊药房"));

		guide.findViewById(R.id.guide_right).performClick();
		Host.idle(100);
		assertTrue(shows(guide, "心血管内科"));
		assertFalse(shows(guide, "挂号收费处"));

		ListView list = (ListView) guide.findViewById(R.id.guide_listView);
		int width = guide.getResources().getDisplayMetrics().widthPixels;
		// Flings from 10 pixels inside one edge to 10 inside the other, first leftwards then
		// rightwards; each fling must change the page shown.
		fling(list, width - 10, 10);
		assertTrue(shows(guide, "普通外科"));
		fling(list, 10, width - 10);
		assertTrue(shows(guide, "消化内科\n内镜中心"));

		guide.findViewById(R.id.guide_left).performClick();
		Host.idle(100);
		assertTrue(shows(guide, "儿科"));

		((Spinner) guide.findViewById(R.id.guide_floor_spinner)).setSelection(2);
		Host.idle(100);
		assertTrue(shows(guide, "骨科"));
		assertFalse(shows(guide, "儿科"));
	}
}
