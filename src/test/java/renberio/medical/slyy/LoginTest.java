/*
 * Robolectric tests of the login screen, with a fresh LoginActivity set up before each test. logIn
 * types both fields and calls onLoginClick directly. The tests cover on-screen password checks,
 * the server's message for a wrong password, the saved session, logging in with a newly registered
 * account, and password reset through the stub server's SMS outbox.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import renberio.medical.slyy.session.SessionUtil;
import stubs.hospital.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private LoginActivity login;

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		// setupActivity takes the screen through create, start and resume, so its views can be
		// typed into at once.
		login = Robolectric.setupActivity(LoginActivity.class);
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void logIn(String user, String pass) {
		type(login, R.id.loginIdentityId, user);
		type(login, R.id.loginPassword, pass);
		// The click handler is called directly with a null view.
		login.onLoginClick(null);
	}

	@Test
	public void rightPasswordSavesSessionAndOpensHome() {
		logIn("zhangsan", "123456");
		assertEquals(MainActivity.class, Host.follow(20000).getClass());
		// The stored session is read back through SessionUtil, with the login screen as context,
		// and must hold the user id that was typed.
		assertEquals("zhangsan", SessionUtil.getInstance(login).getSession().getUserId());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		logIn("zhangsan", "1234567");
		// The expected text is obtained by sending the stub the request body the app is expected
		// to send, and only its ResultMessage is compared with the toast.
		String expected = HospitalServer.handle(1333, "UserLogin", "{\"UserId\":\"zhangsan\",\"UPass\":\"1234567\",\"imei\":\"860000000000001\"}");
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
		assertEquals(new com.google.gson.JsonParser().parse(expected).getAsJsonObject().get("ResultMessage").getAsString(),
				ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStarted());
	}

	@Test
	public void emptyOrShortPasswordIsCheckedOnTheScreen() {
		// Both checks happen on the screen before any request, so each toast is read right away
		// without waiting.
		logIn("zhangsan", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Five characters are short enough to trigger the length message.
		logIn("zhangsan", "12345");
		assertEquals("密码不能小于六位", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registeredAccountCanLogIn() {
		login.onCallRegestryClick(null);
		RegestryActivity reg = (RegestryActivity) Host.start(Host.nextStarted());
		type(reg, R.id.regestryUserId, "wangwu");
		type(reg, R.id.editInfoMobileNumber, "13900001111");
		type(reg, R.id.regestryEmail, "wangwu@example.com");
		type(reg, R.id.regestryPassword, "abc123!");
		// The confirmation differs from the password by one character, so registration is refused
		// with a toast.
		type(reg, R.id.regestryPasswordCmp, "abc124!");
		reg.onRegestryClick(null);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.regestryPasswordCmp, "abc123!");
		((android.widget.CheckBox) reg.findViewById(R.id.regestryAgree)).setChecked(true);
		reg.onRegestryClick(null);
		// A successful registration goes straight to home.
		assertEquals(MainActivity.class, Host.follow(20000).getClass());

		// A new login screen is set up for the second login, because the test is now on the home
		// screen.
		Host.phone();
		login = Robolectric.setupActivity(LoginActivity.class);
		logIn("wangwu", "abc123!");
		assertEquals(MainActivity.class, Host.follow(20000).getClass());
	}

	@Test
	public void resetPasswordAsksFirstThenTheNewPasswordLogsIn() {
		// The id must be typed first, since the reset works on the id in the field.
		type(login, R.id.loginIdentityId, "zhangsan");
		login.onFindPasswdBackClick(null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("找回密码", String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle()));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
		// Only the first nine characters are compared, so any text after them may vary.
		assertEquals("新密码已发送至手机", ShadowToast.getTextOfLatestToast().substring(0, 9));
		String sms = HospitalServer.outbox().get(0);
		// Keeps the six digits after 新密码为 in the first SMS. If the pattern does not match,
		// replaceAll returns the whole message and the login that follows fails.
		String pass = sms.replaceAll(".*新密码为(\\d{6}).*", "$1");
		logIn("zhangsan", pass);
		assertEquals(MainActivity.class, Host.follow(20000).getClass());
	}
}
