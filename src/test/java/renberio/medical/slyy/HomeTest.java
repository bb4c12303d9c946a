/*
 * Home-screen tests, each of which logs in through Host.logIn, or saves a session, to reach
 * MainActivity. They check the tile grid and its icons, the banner, and which screen or dialog
 * each tile leads to. They also check that the pregnancy record persists, that quit closes every
 * screen, and that recreated screens replace their old instances in BaseActivity's static
 * ALIVE_ACTIVITIES list. tap is package-visible, so other test classes can drive the grid the same
 * way.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.activity.gravida.AntenatalActivity;
import com.wellebex.hospitalcloudclientlib.activity.healthpedia.KnowledgeListActivity;
import com.wellebex.hospitalcloudclientlib.activity.hospital.HospitalIntroActivity;
import com.wellebex.medclientuikit.ui.widget.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import renberio.medical.slyy.db.Rc_DbMgr;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The tiles in grid order; the icon check expects drawable ids that follow this same order.
	 */
	private static final String[] TILES = { "排队叫号", "费用查询", "检验查询", "体检查询", "分诊导航", "医院介绍",
			"健康百科", "健康孕妈", "在线咨询", "满意度调查", "个人信息", "更多" };

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
	}

	/** Logs in on the login screen and returns the home screen it opens. */
	private static MainActivity home(String user, String pass) {
		return (MainActivity) Host.logIn(user, pass);
	}

	/**
	 * Matches the tile by the adapter item's getMainTitle and clicks with that item's view,
	 * position and id, as a real tap would; any missing title fails with AssertionError.
	 */
	static void tap(MainActivity home, String title) {
		GridView grid = (GridView) home.findViewById(R.id.gvHospitalMain);
		ListAdapter a = grid.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (title.equals(((HospitalMainItemData) a.getItem(i)).getMainTitle())) {
				grid.performItemClick(a.getView(i, null, grid), i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no tile " + title);
	}

	/**
	 * Taps the tile, then waits up to 20 s for the activity the tile requests and creates it; the
	 * result is null if nothing is requested.
	 */
	private static Activity tapAndFollow(MainActivity home, String title) {
		tap(home, title);
		return Host.follow(20000);
	}

	@Test
	public void homeShowsEveryTileWithItsIconAndTheBanner() {
		MainActivity home = home("zhangsan", "123456");
		GridView grid = (GridView) home.findViewById(R.id.gvHospitalMain);
		assertEquals(TILES.length, grid.getAdapter().getCount());
		for (int i = 0; i < TILES.length; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			assertEquals(TILES[i], ((TextView) tile.findViewById(R.id.tvMainTitle)).getText().toString());
			ImageView icon = (ImageView) tile.findViewById(R.id.ivNotation);
			// Tile i's icon must be main_item_queue + i. For example, the fourth tile, 体检查询, needs
			// main_item_queue + 3, so the drawables must have consecutive ids in tile order.
			assertEquals(R.drawable.main_item_queue + i, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		Gallery banner = (Gallery) home.findViewById(R.id.main_topbar);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Three banner pages, and at least one child view shows the Gallery was laid out.
		assertEquals(3, banner.getAdapter().getCount());
		assertTrue(banner.getChildCount() > 0);
	}

	@Test
	public void tileOpensItsScreenByItsAction() {
		MainActivity home = home("zhangsan", "123456");
		tap(home, "排队叫号");
		assertEquals("renberio.medical.slyy.InquiryQueueActivity", Host.nextStarted().getAction());
		tap(home, "分诊导航");
		assertEquals("renberio.medical.slyy.SeparatingSelectorActivity", Host.nextStarted().getAction());
		tap(home, "个人信息");
		// 个人信息 is started for a result with request code 1, so it shows up in
		// getNextStartedActivityForResult instead of nextStarted.
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("renberio.medical.slyy.PersonalInfoActivity", r.intent.getAction());
		assertEquals(1, r.requestCode);
		assertEquals(PersonalInfoActivity.class, Host.start(r.intent).getClass());
	}

	@Test
	public void chatTileAndATileWithoutActionShowModuleBuilding() {
		MainActivity home = home("zhangsan", "123456");
		tap(home, "在线咨询");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("在线咨询", String.valueOf(shadowOf(d).getTitle()));
		assertEquals("该模块正在建设中", String.valueOf(shadowOf(d).getMessage()));
		// Neither tile requests an activity; each only shows the dialog.
		assertEquals(null, Host.nextStarted());

		// Blanking the main_items row's open_action and then recreating the home screen lets the
		// grid reload, so 更多 is built with an empty action.
		Rc_DbMgr.getInstance(home).execute("update main_items set open_action = '' where title = '更多'");
		home = (MainActivity) Host.start(new Intent("renberio.medical.slyy.MainActivity"));
		tap(home, "更多");
		assertEquals("该模块正在建设中", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(null, Host.nextStarted());
	}

	@Test
	public void queueTileWithoutOutpatientCardOpensCardBinding() {
		MainActivity home = home("lisi", "654321");
		// lisi has no outpatient card, so the queue tile opens card binding instead of the queue.
		assertEquals(EditInfoOutActivity.class, tapAndFollow(home, "排队叫号").getClass());
	}

	@Test
	public void topLeftButtonOpensBooking() {
		MainActivity home = home("zhangsan", "123456");
		// On the home screen, the top bar's back button is visible and leads to booking.
		View left = home.findViewById(R.id.base_topbar_backbutton);
		assertEquals(View.VISIBLE, left.getVisibility());
		left.performClick();
		Activity booking = Host.follow(1000);
		assertEquals(AdvanceActivity.class, booking.getClass());
		assertTrue(Host.screen(booking).contains("预约挂号"));
	}

	@Test
	public void hospitalTileShowsTheHospital() {
		Activity intro = tapAndFollow(home("zhangsan", "123456"), "医院介绍");
		assertEquals(HospitalIntroActivity.class, intro.getClass());
		String shown = Host.screen(intro);
		assertTrue(shown, shown.contains("医院介绍"));
		assertTrue(shown, shown.contains("示例市人民医院"));
		assertTrue(shown, shown.contains("028-88880000"));
	}

	private static void pick(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				// The view is passed as null; rows are matched by comparing the adapter item
				// itself to the text.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + list.getAdapter());
	}

	@Test
	public void encyclopediaShowsBoardsThenArticlesThenAnArticle() {
		Activity kb = tapAndFollow(home("zhangsan", "123456"), "健康百科");
		assertEquals(KnowledgeListActivity.class, kb.getClass());
		ListView list = (ListView) kb.findViewById(R.id.knowledge_list_view);
		assertEquals(3, list.getAdapter().getCount());
		pick(list, "儿童健康");
		// The list holds boards until one is picked and then that board's articles; one row means
		// the articles have loaded.
		Host.idleUntil(() -> list.getAdapter().getCount() == 1, 20000);
		pick(list, "宝宝发烧的家庭护理");
		TextView article = (TextView) kb.findViewById(R.id.knowledge_article_text);
		// The article text view only becomes visible once the article has loaded.
		Host.idleUntil(() -> article.getVisibility() == View.VISIBLE, 20000);
		assertTrue(article.getText().toString(), article.getText().toString().contains("3个月以下婴儿发热请立即就医"));
	}

	@Test
	public void pregnancyRecordIsSavedAndShownNextTime() {
		MainActivity home = home("zhangsan", "123456");
		AntenatalActivity a = (AntenatalActivity) tapAndFollow(home, "健康孕妈");
		a.findViewById(R.id.antenatal_date1_layout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		java.util.Calendar lmp = java.util.Calendar.getInstance();
		// Last period 30 days before today; adding 280 days below gives the expected date, 250
		// days from today.
		lmp.add(java.util.Calendar.DAY_OF_YEAR, -30);
		// Calendar.MONTH is zero-based, as updateDate expects, so no adjustment is needed.
		picker.updateDate(lmp.get(java.util.Calendar.YEAR), lmp.get(java.util.Calendar.MONTH), lmp.get(java.util.Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
		String lmpText = f.format(lmp.getTime());
		lmp.add(java.util.Calendar.DAY_OF_YEAR, 280);
		String expectText = f.format(lmp.getTime());
		assertEquals(lmpText, ((TextView) a.findViewById(R.id.antenatal_date1_text)).getText().toString());
		assertEquals(expectText, ((TextView) a.findViewById(R.id.antenatal_date2_text)).getText().toString());
		SwitchView remind = (SwitchView) a.findViewById(R.id.antenatal_remind_switch);
		// This toggles the reminder on, which the reopened screen must report as toggle value 1.
		remind.performClick();
		Button done = (Button) a.findViewById(R.id.uikit_header_right_button);
		assertEquals("完成", done.getText().toString());
		done.performClick();
		// Pressing 完成 saves the record and finishes the screen; the wait covers the save.
		assertTrue(Host.idleUntil(a::isFinishing, 20000));

		// Reopening from the same home screen must read back the saved dates and switch.
		AntenatalActivity again = (AntenatalActivity) tapAndFollow(home, "健康孕妈");
		assertEquals(lmpText, ((TextView) again.findViewById(R.id.antenatal_date1_text)).getText().toString());
		assertEquals(expectText, ((TextView) again.findViewById(R.id.antenatal_date2_text)).getText().toString());
		assertEquals(1, ((SwitchView) again.findViewById(R.id.antenatal_remind_switch)).getToggleValue());
	}

	@Test
	public void quitClosesEveryScreenAndTheLauncherStartsAgain() {
		MainActivity home = home("zhangsan", "123456");
		Activity fees = tapAndFollow(home, "费用查询");
		// RoboMenu collects the items that onCreateOptionsMenu adds; item 0 is the quit entry.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		MenuItem quit = menu.getItem(0);
		assertEquals("退出", quit.getTitle().toString());
		home.onOptionsItemSelected(quit);
		// Quit asks for confirmation, and only the positive button closes the screens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		assertTrue(home.isFinishing());
		// The fee screen finishing as well shows that quit reaches screens other than home.
		assertTrue(fees.isFinishing());

		// The launcher activity is created from the packaged manifest, and it then moves on to
		// MainActivity.
		Host.launch();
		assertEquals(MainActivity.class, Host.follow(20000).getClass());
	}

	/** The screens that quit closes. */
	static List<?> openScreens() throws ReflectiveOperationException {
		// ALIVE_ACTIVITIES is private and static, so it is read by reflection with a null
		// receiver.
		Field f = BaseActivity.class.getDeclaredField("ALIVE_ACTIVITIES");
		f.setAccessible(true);
		return (List<?>) f.get(null);
	}

	@Test
	public void rotatedScreensLeaveTheScreensQuitClosesAndTheOldBannerStops() throws Exception {
		// With a session saved, the activities can be built directly without logging in.
		Host.session("zhangsan", "123456");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<AppraiseActivity> survey = Robolectric.buildActivity(AppraiseActivity.class).setup();
		MainActivity oldHome = home.get();
		AppraiseActivity oldSurvey = survey.get();
		// recreate destroys each instance and creates a new one, as a rotation does.
		home.recreate();
		survey.recreate();
		assertFalse(openScreens().contains(oldHome));
		assertFalse(openScreens().contains(oldSurvey));
		assertTrue(openScreens().contains(home.get()) && openScreens().contains(survey.get()));

		// The old banner's thread ends within one step (3 s) of the rotation.
		Gallery banner = (Gallery) oldHome.findViewById(R.id.main_topbar);
		// The first wait lets any step already under way finish; the second is longer than one
		// step, so a still-running thread would move the selection.
		Host.idle(3200);
		int shown = banner.getSelectedItemPosition();
		Host.idle(3200);
		assertEquals(shown, banner.getSelectedItemPosition());
	}
}
