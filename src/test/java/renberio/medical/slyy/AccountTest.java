/*
 * Drives the account screens reached from the home screen's personal-info tile under Robolectric.
 * Each test logs in through Host, opens PersonalInfoActivity with tile, then calls the screen's
 * click handlers directly with a null view and starts whichever Intent the app asked for. Results
 * are read back from toasts, from the fields of a reopened screen, from HospitalServer's users
 * table, and from a later login after Host.phone. Local validation failures are read at once,
 * while steps that wait for a server reply go through toastAfter or Host.idleUntil.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import renberio.medical.slyy.session.SessionUtil;
import stubs.hospital.HospitalServer;

/** Personal information, change password, edit profile and log out, as a logged-in user drives them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Home screen of the latest login, set by personalInfo; the logout test hands it the result
	 * PersonalInfoActivity returns.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
	}

	/**
	 * Sets the whole text in one call; the password strength label is read after such calls, so
	 * the screen reacts to text set this way.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the home tile that opens this action and creates the screen it starts. */
	static Activity tile(MainActivity main, String action) {
		// Searches the adapter's items rather than the laid-out children, so a tile is found
		// whether or not it is on screen; the match is on each item's open action string.
		GridView grid = (GridView) main.findViewById(R.id.gvHospitalMain);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (action.equals(((HospitalMainItemData) grid.getAdapter().getItem(i)).getOpenAction())) {
				// The click passes a null view and uses the position as the id; the screen the
				// click asks for is then taken from Host.nextStarted and created by Host.start.
				grid.performItemClick(null, i, i);
				return Host.start(Host.nextStarted());
			}
		}
		// Reached only when no item has the action, so a tile that is missing or renamed fails
		// here rather than with a null screen later.
		throw new AssertionError("no tile " + action);
	}

	private PersonalInfoActivity personalInfo(String user, String pass) {
		// Overwrites main on each call, so it always refers to the home screen of the latest
		// login.
		main = (MainActivity) Host.logIn(user, pass);
		return (PersonalInfoActivity) tile(main, "renberio.medical.slyy.PersonalInfoActivity");
	}

	private static String toastAfter(Runnable r) {
		// Clears the last toast first, so a toast left over from an earlier step cannot end the
		// wait below.
		ShadowToast.reset();
		r.run();
		// Idles up to 20000 ms until some toast appears, because server answers come back
		// asynchronously.
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void personalInfoOpensBindingPasswordAndProfileScreens() {
		PersonalInfoActivity p = personalInfo("zhangsan", "123456");
		// Each tap's Intent is taken before the next tap, so every assertion sees the request of
		// the tap just made; UserEditFlag is read with a default of 0, so a missing extra fails
		// the check for 1.
		p.onEditOutPersonalClick(null);
		Intent out = Host.nextStarted();
		assertEquals(1, out.getIntExtra("UserEditFlag", 0));
		assertEquals(EditInfoOutActivity.class, Host.start(out).getClass());
		p.onEditInPersonalClick(null);
		Intent in = Host.nextStarted();
		assertEquals(1, in.getIntExtra("UserEditFlag", 0));
		assertEquals(EditInfoInActivity.class, Host.start(in).getClass());
		p.onModifyPasswdClick(null);
		assertEquals(ModifyPasswdActivity.class, Host.start(Host.nextStarted()).getClass());
		p.onModifyUserClick(null);
		assertEquals(ModifyUserActivity.class, Host.start(Host.nextStarted()).getClass());
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() {
		PersonalInfoActivity p = personalInfo("zhangsan", "123456");
		p.onModifyPasswdClick(null);
		ModifyPasswdActivity m = (ModifyPasswdActivity) Host.start(Host.nextStarted());
		// Checks run in order: a five-character new password is refused locally with the too-short
		// toast before the confirmation field is filled, so the toast is read at once without
		// waiting.
		type(m, R.id.editInfoOlsPassword, "123456");
		type(m, R.id.editInfoPassword, "abc12");
		m.onModifyPasswdClick(null);
		assertEquals("密码不能小于六位", ShadowToast.getTextOfLatestToast());
		type(m, R.id.editInfoPassword, "abc123");
		type(m, R.id.editInfoPasswordCmp, "abc124");
		// Six characters but a different confirmation gives the mismatch toast, again locally.
		m.onModifyPasswdClick(null);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// The strength label follows the typed password: abc123 reads medium here, while the next
		// test's abc123! reads high.
		assertEquals("密码安全等级：中", Host.text(m, R.id.editInfoPassLevel));
		type(m, R.id.editInfoPasswordCmp, "abc123");
		// Only a matching pair of at least six characters reaches the server; the success toast
		// comes with its reply, and the screen then finishes.
		assertEquals("密码修改成功", toastAfter(() -> m.onModifyPasswdClick(null)));
		assertTrue(m.isFinishing());

		// A fresh Host.phone before logging in again; the checks that follow show the server kept
		// the change.
		Host.phone();
		// The old password now stays on LoginActivity with the wrong-password toast, and the new
		// one reaches MainActivity.
		assertEquals(LoginActivity.class, Host.logIn("zhangsan", "123456").getClass());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class, Host.logIn("zhangsan", "abc123").getClass());
	}

	@Test
	public void wrongOldPasswordShowsTheServersMessage() {
		PersonalInfoActivity p = personalInfo("zhangsan", "123456");
		p.onModifyPasswdClick(null);
		ModifyPasswdActivity m = (ModifyPasswdActivity) Host.start(Host.nextStarted());
		// The old password is wrong, but the new pair is valid and matching, so the request
		// reaches the server and its refusal text becomes the toast.
		type(m, R.id.editInfoOlsPassword, "654321");
		type(m, R.id.editInfoPassword, "abc123!");
		type(m, R.id.editInfoPasswordCmp, "abc123!");
		assertEquals("原密码不正确", toastAfter(() -> m.onModifyPasswdClick(null)));
		assertEquals("密码安全等级：高", Host.text(m, R.id.editInfoPassLevel));
		// corrected, the same screen goes through
		type(m, R.id.editInfoOlsPassword, "123456");
		// Only the old-password field is retyped, showing that the screen stays usable after a
		// server refusal.
		assertEquals("密码修改成功", toastAfter(() -> m.onModifyPasswdClick(null)));
	}

	@Test
	public void editedSexAndEmailShowWhenTheScreenOpensAgain() {
		PersonalInfoActivity p = personalInfo("lisi", "654321");
		p.onModifyUserClick(null);
		ModifyUserActivity m = (ModifyUserActivity) Host.start(Host.nextStarted());
		// The profile screen is filled from the session: the user id field shows the login, and
		// for this account the woman button starts checked.
		assertEquals("lisi", Host.text(m, R.id.editInfouserid));
		assertTrue(((RadioButton) m.findViewById(R.id.editInfoSexWoman)).isChecked());
		type(m, R.id.editInfoEMail, "lisi@example");
		m.onEditInfoClick(null);
		// This address is refused by the local format check, so the toast is read without waiting
		// and nothing is sent.
		assertEquals("请输入正确的邮箱地址格式", ShadowToast.getTextOfLatestToast());
		((RadioButton) m.findViewById(R.id.editInfoSexMan)).setChecked(true);
		type(m, R.id.editInfoEMail, "li.si@example.org");
		m.onEditInfoClick(null);
		// A valid submit finishes the screen once the server replies, so the wait is on
		// isFinishing rather than on a toast.
		assertTrue(Host.idleUntil(m::isFinishing, 20000));

		p.onModifyUserClick(null);
		// Reopening from the same personal-info screen must show the saved sex and email, so the
		// profile screen loads the new values instead of the old ones.
		ModifyUserActivity again = (ModifyUserActivity) Host.start(Host.nextStarted());
		assertTrue(((RadioButton) again.findViewById(R.id.editInfoSexMan)).isChecked());
		assertEquals("li.si@example.org", Host.text(again, R.id.editInfoEMail));
		// The users table row at index 1 is read, which the assertion expects to be this account,
		// with the new address under UEamil.
		assertEquals("li.si@example.org", HospitalServer.table("users").get(1).getAsJsonObject().get("UEamil").getAsString());
	}

	@Test
	public void logoutAsksThenRemovesTheSessionAndTheAppStartsAtLogin() {
		PersonalInfoActivity p = personalInfo("zhangsan", "123456");
		// Logout first shows a confirmation dialog; only its positive button goes on to remove the
		// session.
		p.onLogoutClick(null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出当前账户吗？", String.valueOf(shadowOf(d).getMessage()));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A short idle lets the work started by the button run before the session is checked.
		Host.idle(50);
		assertNull(SessionUtil.getInstance(p).getSession());
		assertEquals(LoginActivity.class, Host.start(Host.nextStarted()).getClass());
		assertTrue(p.isFinishing());
		// the system hands the result to home, which opened the screen for one
		shadowOf(main).receiveResult(new Intent("renberio.medical.slyy.PersonalInfoActivity"), shadowOf(p).getResultCode(), null);
		assertTrue(main.isFinishing());

		Host.phone();
		// A new launch after the reset must reach LoginActivity within 20000 ms, since no session
		// remains to skip it.
		Host.launch();
		assertEquals(LoginActivity.class, Host.follow(20000).getClass());
	}
}
