/*
 * Drives the app from launch through its version check, with Stands.up resetting the servers'
 * records and Host.phone preparing the phone before each test. Each test sets up the server's
 * reply (version numbers, a download body, an empty or non-JSON answer, or the server stopped),
 * launches, and then checks which screen follows, which buttons the update dialog offers and what
 * becomes of the download. The update tests share updateDialog to wait for that dialog. The
 * signed-install check is a static helper that takes the tap starting the download as a Runnable.
 */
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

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
		// The launch runs inside hospitalDown, so the version check finds no server; hospitalDown
		// restarts the server in a finally even when an assertion fails.
		Stands.hospitalDown(() -> {
			Activity start = Host.launch();
			assertEquals(StartActivity.class, start.getClass());
			assertEquals(LoginActivity.class, Host.follow(20000).getClass());
		});
	}

	@Test
	public void savedSessionGoesHome() {
		// A saved session for zhangsan makes the start screen skip login and go to MainActivity.
		User u = new User();
		u.setUserId("zhangsan");
		SessionUtil.getInstance(Host.app()).saveSession(u);
		Host.launch();
		assertEquals(MainActivity.class, Host.follow(20000).getClass());
	}

	private static AlertDialog updateDialog() {
		// The version reply comes back later than the launch, so this waits until the latest alert
		// exists and is showing; the title check makes sure it is the update dialog and not some
		// other alert.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertEquals("版本更新", String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle()));
		return d;
	}

	@Test
	public void optionalUpdateCanBeDeclined() {
		// Version 2 with 0 gives the update the user may decline; the next test's (2, 1) gives the
		// forced one.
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
		// After quit the start screen must be finishing and no other activity started, so a forced
		// update leaves no way on to login.
		Host.idle(100);
		assertTrue(start.isFinishing());
		assertNull(Host.nextStarted());
	}

	@Test
	public void downloadNotSignedAsTheAppIsDeletedNotInstalled() {
		HospitalServer.setVersion(2, 0);
		// The served body is plain text, not a package signed as the app, so it must be deleted
		// and never handed to an installer.
		HospitalServer.putFile("/download/PHR.apk", "not an apk".getBytes());
		Host.launch();
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = new File(Host.app().getFilesDir(), "PHR.apk");
		Host.idle(100);
		// A progress dialog must appear for the download and close before the file is checked.
		assertTrue(ShadowProgressDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		assertTrue(Host.idleUntil(() -> !ShadowProgressDialog.getLatestDialog().isShowing(), 20000));
		assertTrue(Host.idleUntil(() -> !apk.exists(), 5000));
		Intent next;
		// Drains every started intent; none may be ACTION_VIEW, the action the signed test expects
		// for installing.
		while ((next = Host.nextStarted()) != null) {
			assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
		}
	}

	/** The next activity asked for with this action, or null. */
	private static Intent started(String action) {
		// Consumes intents until one matches, so any started before it are dropped and later calls
		// see only newer ones.
		Intent next;
		while ((next = Host.nextStarted()) != null) {
			if (action.equals(next.getAction())) {
				return next;
			}
		}
		return null;
	}

	/** A download signed as the app is handed to the installer from the app's own files, not from shared storage. */
	static void signedDownloadIsInstalledFromTheAppsOwnFiles(Runnable tapUpdate) throws Exception {
		// A new process starts without the file provider's roots of an earlier test's files folder.
		java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		PackageManager pm = Host.app().getPackageManager();
		String pkg = Host.app().getPackageName();
		// The same signature array goes on the installed package and on the archive info for both
		// paths, so the download matches the app.
		Signature[] key = { new Signature("0a0b0c0d") };
		org.robolectric.Shadows.shadowOf(pm).getInternalMutablePackageInfo(pkg).signatures = key;
		PackageInfo archive = new PackageInfo();
		archive.packageName = pkg;
		archive.signatures = key;
		// The package manager reads the file as signed wherever the app keeps it.
		for (File f : new File[] { new File(Host.app().getFilesDir(), "PHR.apk"),
				new File(Environment.getExternalStorageDirectory(), "PHR.apk") }) {
			org.robolectric.Shadows.shadowOf(pm).setPackageArchiveInfo(f.getAbsolutePath(), archive);
		}
		HospitalServer.setVersion(2, 0);
		HospitalServer.putFile("/download/PHR.apk", "the new version".getBytes());
		tapUpdate.run();
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the intent it found while idleUntil keeps
		// polling started.
		assertTrue(Host.idleUntil(() -> (install[0] = started(Intent.ACTION_VIEW)) != null, 20000));
		// The installer gets a content URI with a read grant instead of a path into shared
		// storage.
		assertEquals("content", install[0].getData().getScheme());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// the URI names the downloaded file, with its size
		try (Cursor c = Host.app().getContentResolver().query(install[0].getData(), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("PHR.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			// The size must be 15, the byte length of "the new version", proving the URI names the
			// file just downloaded.
			assertEquals("the new version".length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	@Test
	public void signedDownloadIsInstalledFromTheAppsOwnFiles() throws Exception {
		signedDownloadIsInstalledFromTheAppsOwnFiles(() -> {
			Host.launch();
			updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		});
	}

	@Test
	public void aFailedDownloadClosesTheProgressAndGoesOnToLogin() {
		HospitalServer.setVersion(2, 0);
		Host.launch();
		AlertDialog d = updateDialog();
		// The server is stopped only after the dialog showed, so the version check succeeded but
		// the download fails; login must still follow and the progress dialog be closed.
		Stands.hospitalDown(() -> {
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(LoginActivity.class, Host.follow(20000).getClass());
			assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void anEmptyVersionReplyGoesOnToLogin() {
		// Each reply gets its own launch; neither an empty body nor plain text may keep the app
		// from reaching login.
		for (String reply : new String[] { "", "Service Unavailable" }) { // and a reply that is not JSON
			HospitalServer.answer("GetCurrentVersion", reply);
			Host.launch();
			assertEquals(LoginActivity.class, Host.follow(20000).getClass());
		}
	}

	@Test
	public void withTheMainServerDownTheBackupAnswers() throws Exception {
		HospitalServer.setVersion(2, 0);
		// Takes the main server's answer to GetCurrentVersion for version 2 before stopping it, so
		// the backup can send back the same text.
		String version = HospitalServer.handle(HospitalServer.MAIN_PORT, "GetCurrentVersion", "{\"CurrentVersion\":1}");
		HospitalServer.stop();
		// the backup's host is 127.0.0.2 in the tests (ws.backup.host in the pom)
		HttpServer backup = HttpServer.create(new InetSocketAddress("127.0.0.2", HospitalServer.MAIN_PORT), 0);
		backup.createContext("/phr.asmx", ex -> {
			// Wraps that answer as the CallCenterResult of a CallCenterResponse inside a SOAP 1.2
			// envelope.
			byte[] reply = ("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
					+ "<CallCenterResponse xmlns=\"http://tempuri.org/\"><CallCenterResult>" + version
					+ "</CallCenterResult></CallCenterResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply);
			}
		});
		backup.start();
		try {
			Host.launch();
			// Seeing the update dialog shows the app reached the backup address; the finally stops
			// the backup and restarts the main server for later tests.
			updateDialog();
		} finally {
			backup.stop(0);
			HospitalServer.start();
		}
	}
}
