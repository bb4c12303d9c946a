/*
 * Robolectric tests of the More screen, reached from home. Before logging in, setUp binds
 * zhangsan's account to the device IMEI on the stub server, so the screen starts in the bound
 * state. The tests cover the version check (latest, newer, empty reply, no service), unbinding and
 * binding with the label and the server's users table kept in step, and the About version. They
 * also cover the update download, whose signed-download check is shared with StartTest.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.hospital.HospitalServer;

/** More (home tile): check for update, bind and unbind this device, About. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private MoreSelectorActivity more;

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		// zhangsan bound this phone before: the app shows a logged-in account as bound
		HospitalServer.handle(1333, "BindImei", "{\"UserId\":\"zhangsan\",\"IMEI\":\"860000000000001\"}");
		MainActivity main = (MainActivity) Host.logIn("zhangsan", "123456");
		// The tile is found by the class name of the screen it opens.
		more = (MoreSelectorActivity) AccountTest.tile(main, "renberio.medical.slyy.MoreSelectorActivity");
	}

	private String bindLabel() {
		// Joins the status text and the action text with a slash, so one assertion checks both.
		return ((TextView) more.findViewById(R.id.check_in_bind_info_tv)).getText() + "/"
				+ ((TextView) more.findViewById(R.id.check_in_bind_tv)).getText();
	}

	private String boundImei() {
		// Reads BoundIMEI from the first row of the stub's users table.
		return HospitalServer.table("users").get(0).getAsJsonObject().get("BoundIMEI").getAsString();
	}

	private void tapBindRow() {
		// Resetting first ensures the wait sees only the toast caused by this tap.
		ShadowToast.reset();
		((View) more.findViewById(R.id.check_in_bind_tv).getParent()).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
	}

	@Test
	public void checkForUpdateSaysLatestOrOffersTheNewerVersion() {
		more.onUpdateClick(null);
		assertTrue(Host.idleUntil(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()), 20000));

		// With the server reporting version 2.0, the check must offer an update dialog whose
		// message contains version 2.
		HospitalServer.setVersion(2, 0);
		more.onUpdateClick(null);
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", String.valueOf(shadowOf(d).getTitle()));
		assertTrue(String.valueOf(shadowOf(d).getMessage()).contains("版本号：2"));
	}

	@Test
	public void unbindAndBindThisDeviceWithTheLabelFollowing() {
		assertEquals("已绑定本机/解除绑定", bindLabel());
		assertEquals("860000000000001", boundImei());
		// The first tap unbinds, which clears BoundIMEI to empty, and the second binds the same
		// IMEI again, with the label flipping each time.
		tapBindRow();
		assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
		assertEquals("未绑定本机/绑定", bindLabel());
		assertEquals("", boundImei());

		tapBindRow();
		assertEquals("绑定成功，该账号只能在本机登录", ShadowToast.getTextOfLatestToast());
		assertEquals("已绑定本机/解除绑定", bindLabel());
		assertEquals("860000000000001", boundImei());
	}

	@Test
	public void aboutShowsTheVersion() {
		more.onAboutClick(null);
		AboutActivity about = (AboutActivity) Host.start(Host.nextStarted());
		// The version name shown must match exactly, with no extra text.
		assertEquals("公测版v1.0", ((TextView) about.findViewById(R.id.more_version_name)).getText().toString());
	}

	private AlertDialog updateDialog() {
		// Starts a version check and returns the alert dialog once one appears.
		more.onUpdateClick(null);
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void signedDownloadIsInstalledFromTheAppsOwnFiles() throws Exception {
		// The shared check is given this screen's way of starting the download, which is to
		// confirm the update dialog.
		StartTest.signedDownloadIsInstalledFromTheAppsOwnFiles(
				() -> updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
	}

	@Test
	public void aFailedDownloadClosesTheProgressAndGoesOnHome() {
		HospitalServer.setVersion(2, 0);
		AlertDialog d = updateDialog();
		// With the hospital down, the download fails. The screen must still go home, close the
		// progress dialog and finish the More screen.
		Stands.hospitalDown(() -> {
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(MainActivity.class, Host.follow(20000).getClass());
			assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
			assertTrue(more.isFinishing());
		});
	}

	@Test
	public void aCheckThatGetsNoAnswerSaysSoAndNotLatest() {
		// A blank version reply must give the server-error toast rather than the latest-version
		// one, and no service must give the timeout toast.
		HospitalServer.answer("GetCurrentVersion", "");
		ShadowToast.reset();
		more.onUpdateClick(null);
		assertTrue(Host.idleUntil(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()), 20000));

		Stands.hospitalDown(() -> {
			more.onUpdateClick(null);
			assertTrue(Host.idleUntil(() -> "网络连接超时".equals(ShadowToast.getTextOfLatestToast()), 20000));
		});
	}
}
