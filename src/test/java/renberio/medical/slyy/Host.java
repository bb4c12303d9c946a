package renberio.medical.slyy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wellebex.medclientengine.manager.UserManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renberio.medical.slyy.model.User;
import renberio.medical.slyy.session.SessionUtil;
import stubs.hospital.HospitalServer;

/**
 * The host's part, as a phone and its launcher give it: a device id and the phone permission,
 * the launcher activity from the packaged manifest, started activities resolved by their
 * intents, and a text view of what each screen shows.
 */
public final class Host {

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Static state that a new process starts without: each test is a new start of the app. */
	private static final String[][] STATICS = {
			{ "renberio.medical.slyy.session.SessionUtil", "_ctx", "_su", "_sb", "sp", "editor" },
			{ "renberio.medical.slyy.remote.WebServiceRemoter", "remote" },
			{ "renberio.medical.slyy.db.Rc_DbMgr", "db", "_db", "ctx" },
			{ "com.wellebex.medclientengine.app.AppConfig", "mIsInitialized" },
			{ "com.wellebex.medclientengine.manager.UserManager", "mTencent", "mIsSignIn" },
			{ "com.wellebex.medclientengine.manager.DBManager", "mDBHelper" } };

	/** A new process of the app on a phone: fresh static state, a device id and the phone permission. */
	public static void phone() {
		for (String[] c : STATICS) {
			for (int i = 1; i < c.length; i++) {
				try {
					java.lang.reflect.Field f = Class.forName(c[0]).getDeclaredField(c[i]);
					f.setAccessible(true);
					f.set(null, f.getType() == boolean.class ? (Object) false : null);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setLine1Number("+8613800000000");
	}

	/** Logs in on the login screen; returns the screen that opens, or the login screen when refused. */
	public static Activity logIn(String user, String pass) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.loginIdentityId)).setText(user);
		((EditText) login.findViewById(R.id.loginPassword)).setText(pass);
		ShadowToast.reset();
		login.onLoginClick(null);
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = nextStarted()) != null || ShadowToast.getTextOfLatestToast() != null, 20000);
		return next[0] == null ? login : start(next[0]);
	}

	/** The session a login leaves: the hospital stand-in's UserLogin reply, saved as the app saves it. */
	public static void session(String user, String pass) {
		String reply = HospitalServer.handle(1333, "UserLogin",
				"{\"UserId\":\"" + user + "\",\"UPass\":\"" + pass + "\",\"imei\":\"860000000000001\"}");
		SessionUtil.getInstance(app())
				.saveSession(new Gson().fromJson(reply, User.class));
	}

	/** Signs in to the cloud as the engine's patient sign-in does, and waits until it lands. */
	public static void cloudSignIn(String account, String pass) {
		UserManager.patientSignin(app(), true, account, pass, null);
		if (!idleUntil(() -> UserManager.isSignin(app()), 20000)) {
			throw new AssertionError("cloud sign-in " + account);
		}
	}

	/** Creates the MAIN/LAUNCHER activity of the packaged manifest. */
	public static Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		return start(main);
	}

	/** Creates the activity that an intent resolves to, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		Intent i = new Intent(intent);
		if (i.getComponent() == null) {
			ResolveInfo ri = app().getPackageManager().resolveActivity(i, 0);
			if (ri == null) {
				throw new IllegalStateException("no activity for " + i);
			}
			i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, i);
			return ctl.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity that the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Lets background work and the main looper run until the condition holds or time is up. */
	public static boolean idleUntil(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the looper for a while. */
	public static void idle(long ms) {
		idleUntil(() -> false, ms);
	}

	/** Idles until an activity is asked for, and creates it. */
	public static Activity follow(long ms) {
		final Intent[] got = new Intent[1];
		idleUntil(() -> (got[0] = nextStarted()) != null, ms);
		return got[0] == null ? null : start(got[0]);
	}

	/** The text of the screen's TextView with that id. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the screen shows: its class, texts, an open dialog and the latest toast. */
	public static String screen(Activity a) {
		StringBuilder sb = new StringBuilder("== ").append(a.getClass().getSimpleName());
		if (a.getTitle() != null) {
			sb.append(" [").append(a.getTitle()).append(']');
		}
		sb.append('\n');
		texts(a.getWindow().getDecorView(), sb);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && owner(d.getContext()) == a) {
			sb.append("-- dialog\n");
			texts(d.getWindow().getDecorView(), sb);
		}
		Toast t = ShadowToast.getLatestToast();
		if (t != null) {
			sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	private static Context owner(Context c) {
		while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return c;
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			if (t != null && t.length() > 0) {
				sb.append("  ").append(t).append('\n');
			} else if (h != null && h.length() > 0) {
				sb.append("  (").append(h).append(")\n");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}
}
