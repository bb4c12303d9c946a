/*
 * Exercises the profile screens reached from the home's 个人中心 with a signed-in user: the password,
 * text fields, sex, phone and avatar. Editors are started for a result, so editorFor takes the
 * pending request from the Robolectric shadow and the test starts the editor itself. giveBack then
 * waits for the editor to finish and feeds its result code and intent back to the profile activity
 * as the system would. modify chains these steps for one text row and waits until the profile
 * shows the new value. Each edit is checked a second time on a freshly opened profile screen,
 * which must load the values again.
 */
package com.wellebex.hospitalcloudclientlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellebex.hospitalcloudclientlib.activity.StartActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.ModifyActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.ModifyPhoneActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserPasswordActivity;
import com.wellebex.hospitalcloudclientlib.activity.user.UserPersonalActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientuikit.ui.dialog.SexDialog;
import com.wellebex.medutilities.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import renberio.medical.slyy.Host;
import renberio.medical.slyy.Stands;
import stubs.cloud.CloudServer;

/** Changing the password and the profile (fields, sex, phone, avatar), from the home's 个人中心. */
@RunWith(RobolectricTestRunner.class)
public class CloudProfileTest {

	private Activity home;

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		AppConfig.init(Host.app());   // the host app's part, before any cloud screen
		Host.cloudSignIn("13800000001", "123456");
		home = Host.start(new Intent(Host.app(), StartActivity.class));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 个人中心 → 个人资料 (after the 516 reply). */
	private UserPersonalActivity profile() {
		// Each call opens a new UserPersonalActivity. Calling it again after edits therefore
		// checks what was saved, not what an old screen still displays.
		home.findViewById(R.id.my_personal_text).performClick();
		return (UserPersonalActivity) Host.follow(20000);
	}

	/** Taps a profile row that opens an editor for a result; the editor's screen. */
	private static IntentForResult editorFor(UserPersonalActivity p, int row) {
		p.findViewById(row).performClick();
		// The row starts its editor for a result. The request is read from the profile's shadow so
		// that its intent, which carries the request code, can be returned later.
		IntentForResult req = shadowOf(p).getNextStartedActivityForResult();
		Host.nextStarted();
		return req;
	}

	/** The editor's result goes back to the profile screen, as the system delivers it. */
	private static void giveBack(UserPersonalActivity p, IntentForResult req, Activity editor) {
		// The editor must have finished before its result code and intent are read. receiveResult
		// then delivers them to the profile under the original request intent.
		assertTrue(Host.idleUntil(editor::isFinishing, 20000));
		shadowOf(p).receiveResult(req.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Edits one text row in ModifyActivity; the row shows the server's answer. */
	private static void modify(UserPersonalActivity p, int row, int shown, String oldText, String newText) {
		IntentForResult req = editorFor(p, row);
		ModifyActivity m = (ModifyActivity) Host.start(req.intent);
		// The editor opens filled with the row's current value, so checking oldText shows that the
		// profile passed it along.
		assertEquals(oldText, Host.text(m, R.id.modify_content_edit));
		type(m, R.id.modify_content_edit, newText);
		// clickRightButton is called directly with a null view, in place of a tap on the header
		// button.
		m.clickRightButton(null);   // the header's 保存
		giveBack(p, req, m);
		// The row changes only after the server answers, so the test waits for the text instead of
		// reading it at once.
		assertTrue(Host.idleUntil(() -> Host.text(p, shown).equals(newText), 20000));
	}

	@Test
	public void changePasswordChecksTheOldOneThenTheNewOneSignsIn() {
		home.findViewById(R.id.my_password_text).performClick();
		UserPasswordActivity pw = (UserPasswordActivity) Host.follow(20000);
		// A wrong old password must be refused with a toast while the screen stays open. The right
		// one is then typed, and the new and confirm fields keep their values for the second
		// submit.
		type(pw, R.id.user_password_old_edit, "111111");
		type(pw, R.id.user_password_new_edit, "zhang88");
		type(pw, R.id.user_password_confirm_edit, "zhang88");
		pw.findViewById(R.id.user_password_submit_button).performClick();
		assertEquals("旧密码输入错误！", Host.latestToast());

		type(pw, R.id.user_password_old_edit, "123456");
		pw.findViewById(R.id.user_password_submit_button).performClick();
		assertTrue(Host.idleUntil(pw::isFinishing, 20000));
		assertEquals("密码修改成功！", Host.latestToast());

		// Host.phone resets the app before signing in with the new password, so a successful
		// sign-in proves the server stored the change.
		Host.phone();
		Host.cloudSignIn("13800000001", "zhang88");
	}

	@Test
	public void editNicknameAddressCompanyAndSexThenTheyShowAgain() {
		UserPersonalActivity p = profile();
		assertEquals("张丽", Host.text(p, R.id.user_personal_nickname_text));
		assertEquals("女", Host.text(p, R.id.user_personal_sex_text));
		assertEquals("13800000001", Host.text(p, R.id.user_personal_phone_text));

		modify(p, R.id.user_personal_nickname_layout, R.id.user_personal_nickname_text, "张丽", "丽丽");
		modify(p, R.id.user_personal_address_layout, R.id.user_personal_address_text, "示例市锦江区春熙路1号", "示例市武侯区人民南路4号");
		modify(p, R.id.user_personal_company_layout, R.id.user_personal_company_text, "示例科技有限公司", "示例医药公司");
		// Sex is chosen in a SexDialog rather than an editor activity. Tapping the man button
		// saves the choice, and the row reads 男 once the reply arrives.
		p.findViewById(R.id.user_personal_sex_layout).performClick();
		SexDialog sex = (SexDialog) ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.dialog_sex_man_button).performClick();
		assertTrue(Host.idleUntil(() -> Host.text(p, R.id.user_personal_sex_text).equals("男"), 20000));

		UserPersonalActivity again = profile();
		assertEquals("丽丽", Host.text(again, R.id.user_personal_nickname_text));
		assertEquals("男", Host.text(again, R.id.user_personal_sex_text));
		assertEquals("示例市武侯区人民南路4号", Host.text(again, R.id.user_personal_address_text));
		assertEquals("示例医药公司", Host.text(again, R.id.user_personal_company_text));
	}

	@Test
	public void changePhoneWithSmsCodeThenItShowsAgain() {
		UserPersonalActivity p = profile();
		IntentForResult req = editorFor(p, R.id.user_personal_phone_layout);
		ModifyPhoneActivity mp = (ModifyPhoneActivity) Host.start(req.intent);
		type(mp, R.id.modify_phone_phone_edit, "13900003333");
		mp.findViewById(R.id.modify_phone_getcode_button).performClick();
		// The code is read from the server after it is requested. The wait's result is not
		// checked, so if no code is sent, a null is typed into the field.
		Host.idleUntil(() -> CloudServer.lastSmsCode("13900003333") != null, 20000);
		type(mp, R.id.modify_phone_code, CloudServer.lastSmsCode("13900003333"));
		mp.findViewById(R.id.modify_phone_commit_button).performClick();
		giveBack(p, req, mp);
		// Unlike modify, this check needs no wait: the new phone is shown as soon as the result
		// has been given back.
		assertEquals("13900003333", Host.text(p, R.id.user_personal_phone_text));

		assertEquals("13900003333", Host.text(profile(), R.id.user_personal_phone_text));
	}

	@Test
	public void uploadAnAvatarPickedFromAFileThenItShowsAgain() throws Exception {
		UserPersonalActivity p = profile();
		p.findViewById(R.id.my_avatar).performClick();
		// Item 0 of the avatar's chooser is the album choice. It starts an ACTION_GET_CONTENT
		// picker for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 从相册选择
		IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
		Host.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		// The picked image is a 160 by 100 PNG of one colour. The later check can then compare
		// width 160 and the centre pixel (80, 50) on the avatar shown by a fresh profile.
		File picked = new File(p.getCacheDir(), "me.png");
		Bitmap bmp = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(0x33, 0x99, 0x66));
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The scaled copy in external storage serves as the signal. The test waits until that file
		// no longer exists.
		File scaled = new File(Environment.getExternalStorageDirectory(), "hs_scaled.png");
		assertTrue(Host.idleUntil(() -> !scaled.exists(), 20000));   // removed once the upload is answered

		UserPersonalActivity again = profile();
		ImageView avatar = (ImageView) again.findViewById(R.id.user_personal_image_view);
		assertTrue(Host.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable, 20000));
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		// The avatar loaded for the new profile screen keeps the picked width, 160, and its single
		// colour at the centre pixel.
		assertEquals(160, shown.getWidth());
		assertEquals(Color.rgb(0x33, 0x99, 0x66), shown.getPixel(80, 50));
	}

	@Test
	public void withNoProfileDataTheSexRowDoesNotCloseTheScreen() throws Exception {
		// The activity gets only a header style, built by CommonUtils.makeHeaderStyle into the
		// json extra, so it has no profile data. Tapping the sex row must still leave it open.
		JSONObject style = new JSONObject();
		CommonUtils.makeHeaderStyle(0, "个人资料", UserPersonalActivity.class.getName(), "back", "返回", null, null, style);
		UserPersonalActivity p = (UserPersonalActivity) Host.start(new Intent(Host.app(), UserPersonalActivity.class).putExtra("json", style.toString()));
		p.findViewById(R.id.user_personal_sex_layout).performClick();
		// A short idle lets any work posted by the click run before isFinishing is read.
		Host.idle(100);
		assertFalse(p.isFinishing());
	}
}
