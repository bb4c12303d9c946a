/*
 * Tests sign-in, sign-up and password recovery against the cloud server, each starting from the
 * cloud library's home. signinScreen opens the sign-in screen the way the home does, for a result,
 * and keeps the request so a test can return the result to the home. code reads an SMS code from
 * the server after waiting for one to be sent. newProcess can be called mid-test to reset the app,
 * so a later sign-in proves the server kept the new account or password.
 */
package com.wellebex.hospitalcloudclientlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.wellebex.hospitalcloudclientlib.activity.StartActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserFindActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserSigninActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserSignupActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserVerifyActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medutilities.CommonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import renberio.medical.slyy.Host;
import renberio.medical.slyy.Stands;
import stubs.cloud.CloudServer;

/** Signing in (account and password, QQ), signing up with an SMS code, and finding a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class CloudSigninTest {

	private Activity home;
	/**
	 * Set by every signinScreen call. It is used to give the sign-in result back to the home.
	 */
	private IntentForResult signinRequest;

	@Before
	public void setUp() {
		// Stands.up runs once per test. Later newProcess calls repeat only the app-side steps.
		Stands.up();
		newProcess();
	}

	/** A new start of the app: fresh static state, the cloud library's home. */
	private void newProcess() {
		Host.phone();
		AppConfig.init(Host.app());   // the host app's part, before any cloud screen
		home = Host.start(new Intent(Host.app(), StartActivity.class));
	}

	/** 个人中心 → 登录. */
	private UserSigninActivity signinScreen() {
		home.findViewById(R.id.my_signin_text).performClick();
		// The home starts the sign-in screen for a result. Its intent is started by hand so the
		// test holds the activity.
		signinRequest = shadowOf(home).getNextStartedActivityForResult();
		Host.nextStarted();
		return (UserSigninActivity) Host.start(signinRequest.intent);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String code(String phone) {
		// The wait's result is ignored, so the method returns null if no code arrives.
		Host.idleUntil(() -> CloudServer.lastSmsCode(phone) != null, 20000);
		return CloudServer.lastSmsCode(phone);
	}

	/** 登录 → 注册: the verification screen, after asking for a code for phone. */
	private UserVerifyActivity verifyScreen(String phone) {
		// The sign-up entry on the sign-in screen leads to verification. The code is requested
		// here, and the caller reads it later through code.
		click(signinScreen(), R.id.user_signin_signup_layout);
		UserVerifyActivity verify = (UserVerifyActivity) Host.follow(20000);
		type(verify, R.id.user_verify_phone_edit, phone);
		click(verify, R.id.user_verify_getcode_button);
		return verify;
	}

	/** Signs in on the sign-in screen; true when it closes with result 1. */
	private boolean signIn(String account, String password) {
		UserSigninActivity s = signinScreen();
		type(s, R.id.user_signin_account_edit, account);
		type(s, R.id.user_signin_password_edit, password);
		click(s, R.id.user_signin_signin_button);
		// The wait's result is not asserted. The return value requires both finishing and result
		// code 1, so a screen still open, or closed with another code, gives false.
		Host.idleUntil(s::isFinishing, 20000);
		return s.isFinishing() && shadowOf(s).getResultCode() == 1;
	}

	@Test
	public void signInWithAccountAndPasswordShowsOnTheHome() {
		assertTrue(signIn("13800000001", "123456"));
		// The result goes back to the home with code 1 and no data.
		shadowOf(home).receiveResult(signinRequest.intent, 1, null);
		Host.idle(100);
		assertTrue(Host.screen(home).contains("已登录：13800000001"));
		// u1001 is the server's id for this account.
		assertEquals("u1001", UserManager.getUserId(home));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		UserSigninActivity s = signinScreen();
		type(s, R.id.user_signin_account_edit, "13800000001");
		type(s, R.id.user_signin_password_edit, "1234567");
		click(s, R.id.user_signin_signin_button);
		Host.idleUntil(() -> Host.latestToast() != null, 20000);
		assertEquals("账号或密码错误", Host.latestToast());
		assertFalse(s.isFinishing());
	}

	@Test
	public void signInWithQq() {
		UserSigninActivity s = signinScreen();
		click(s, R.id.user_signin_qq_text);
		Host.idleUntil(s::isFinishing, 20000);
		assertEquals(1, shadowOf(s).getResultCode());
		// A QQ sign-in is expected to leave user type 2 and a signed-in state.
		assertEquals(2, UserManager.getUserType(s));
		assertTrue(UserManager.isSignin(s));
	}

	@Test
	public void signUpWithSmsCodeThenTheNewAccountSignsIn() {
		UserVerifyActivity verify = verifyScreen("13900002222");
		type(verify, R.id.user_verify_code_edit, code("13900002222"));
		click(verify, R.id.user_verify_next_button);
		UserSignupActivity signup = (UserSignupActivity) Host.follow(20000);
		// Verification closes once sign-up opens, and on this path the phone box is hidden, unlike
		// on the form started without a phone in the last test.
		assertTrue(verify.isFinishing());
		assertEquals(View.GONE, signup.findViewById(R.id.user_signup_phone_edit).getVisibility());
		type(signup, R.id.user_signup_nickname_edit, "王五");
		type(signup, R.id.user_signup_password_edit, "wang55");
		type(signup, R.id.user_signup_confirm_edit, "wang55");
		click(signup, R.id.user_signup_signup_button);
		assertTrue(Host.idleUntil(signup::isFinishing, 20000));

		// A fresh home is started, so the sign-in below must succeed with the new account as the
		// server stored it.
		newProcess();
		assertTrue(signIn("13900002222", "wang55"));
	}

	@Test
	public void aWrongSmsCodeStaysOnVerification() {
		UserVerifyActivity verify = verifyScreen("13900002222");
		String right = code("13900002222");
		// The typed code always differs from the real one: 000000, or 111111 when the real code
		// happens to be 000000.
		type(verify, R.id.user_verify_code_edit, right.equals("000000") ? "111111" : "000000");
		click(verify, R.id.user_verify_next_button);
		Host.idleUntil(() -> "输入的验证码错误，请重新获取！".equals(Host.latestToast()), 20000);
		assertEquals("输入的验证码错误，请重新获取！", Host.latestToast());
		assertFalse(verify.isFinishing());
	}

	@Test
	public void findAForgottenPasswordBySmsCodeThenItSignsIn() {
		UserSigninActivity s = signinScreen();
		click(s, R.id.user_signin_find_text);
		UserFindActivity find = (UserFindActivity) Host.follow(20000);
		// Opening recovery closes the sign-in screen, so signIn later opens a new one from the
		// home.
		assertTrue(s.isFinishing());
		type(find, R.id.user_find_phone_edit, "13800000002");
		click(find, R.id.user_find_getcode_button);
		type(find, R.id.user_find_code_edit, code("13800000002"));
		type(find, R.id.user_find_password_edit, "li2015");
		type(find, R.id.user_find_confirm_edit, "li2015");
		click(find, R.id.user_find_commit_button);
		assertTrue(Host.idleUntil(find::isFinishing, 20000));
		assertEquals("密码修改成功！", Host.latestToast());

		assertTrue(signIn("13800000002", "li2015"));
	}

	@Test
	public void signUpFormWithAPhoneBoxReadsItAgainAfterItWasLeftEmpty() throws Exception {
		// The verification path is walked up to the opened sign-up screen before the bare form
		// below is tried with the same phone.
		UserVerifyActivity verify = verifyScreen("13900002222");   // a phone the cloud takes for a sign-up
		type(verify, R.id.user_verify_code_edit, code("13900002222"));
		click(verify, R.id.user_verify_next_button);
		Host.follow(20000);
		// the form as the sign-in screen opens it when the cloud asks for no SMS code: no phone given
		JSONObject style = new JSONObject();
		CommonUtils.makeHeaderStyle(0, "注册", UserSignupActivity.class.getName(), "back", "返回", null, null, style);
		UserSignupActivity signup = (UserSignupActivity) Host.start(new Intent(Host.app(), UserSignupActivity.class).putExtra("json", style.toString()));
		type(signup, R.id.user_signup_nickname_edit, "王五");
		type(signup, R.id.user_signup_password_edit, "wang55");
		type(signup, R.id.user_signup_confirm_edit, "wang55");
		click(signup, R.id.user_signup_signup_button);
		// With the phone box empty, the form refuses with a toast. After the phone is filled in,
		// the same click must succeed and close the form.
		assertEquals("请填写您的手机号码！", Host.latestToast());

		type(signup, R.id.user_signup_phone_edit, "13900002222");
		click(signup, R.id.user_signup_signup_button);
		assertTrue(Host.idleUntil(signup::isFinishing, 20000));
		newProcess();
		assertTrue(signIn("13900002222", "wang55"));
	}
}
