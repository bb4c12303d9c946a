package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import renberio.medical.slyy.model.User;
import renberio.medical.slyy.session.SessionUtil;
import stubs.hospital.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
	}

	@Test
	public void withoutServerTheLauncherGoesOnToLogin() {
		HospitalServer.stop();
		try {
			Activity start = Host.launch();
			assertEquals(StartActivity.class, start.getClass());
			assertEquals(LoginActivity.class, Host.follow(20000).getClass());
		} finally {
			HospitalServer.start();
		}
	}

	@Test
	public void savedSessionGoesHome() {
		User u = new User();
		u.setUserId("zhangsan");
		SessionUtil.getInstance(Host.app()).saveSession(u);
		Host.launch();
		assertEquals(MainActivity.class, Host.follow(20000).getClass());
	}

	private static AlertDialog updateDialog() {
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertEquals("版本更新", String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle()));
		return d;
	}

	@Test
	public void optionalUpdateCanBeDeclined() {
		HospitalServer.setVersion(2, 0);
		Host.launch();
		AlertDialog d = updateDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class, Host.follow(5000).getClass());
	}

	@Test
	public void forcedUpdateOffersOnlyUpdateOrQuit() {
		HospitalServer.setVersion(2, 1);
		Activity start = Host.launch();
		AlertDialog d = updateDialog();
		Button quit = d.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("退出", quit.getText().toString());
		quit.performClick();
		Host.idle(100);
		assertTrue(start.isFinishing());
		assertNull(Host.nextStarted());
	}

	@Test
	public void downloadNotSignedAsTheAppIsDeletedNotInstalled() {
		HospitalServer.setVersion(2, 0);
		HospitalServer.putFile("/download/PHR.apk", "not an apk".getBytes());
		Host.launch();
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), "PHR.apk");
		Host.idle(100);
		assertTrue(ShadowProgressDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		assertTrue(Host.idleUntil(() -> !ShadowProgressDialog.getLatestDialog().isShowing(), 20000));
		assertTrue(Host.idleUntil(() -> !apk.exists(), 5000));
		Intent next;
		while ((next = Host.nextStarted()) != null) {
			assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
		}
	}
}
