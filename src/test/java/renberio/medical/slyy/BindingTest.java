/*
 * Checks the three binding screens for an account with nothing bound. On a server refusal each
 * screen shows a toast and stays open; on success it finishes, and the bound id appears in the
 * session SessionUtil holds. Most tests reach a binding screen the way a user does, through a home
 * tile and its selector menu. They then tap the same menu entry again to see that it now leads
 * past the binding screen. The last test starts the card screen directly, with GETATTENLIST
 * replies that carry no patient list.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.wellebex.hospitalcloudclientlib.activity.gravida.AntenatalActivity;

import renberio.medical.slyy.model.User;
import renberio.medical.slyy.session.SessionUtil;
import stubs.hospital.HospitalServer;

/** lisi, with nothing bound, binds the outpatient card, an inpatient number and the exam account. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
	}

	/** The simple name of the screen the app asked for. */
	private static String opened() {
		// Resolves the started intent through the package manager, since the app may ask by action
		// rather than by class, and keeps the part after the last dot;
		// renberio.medical.slyy.InquiryFeeDetailActivity gives InquiryFeeDetailActivity.
		Intent i = Host.nextStarted();
		String name = Host.app().getPackageManager().resolveActivity(i, 0).activityInfo.name;
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** Fills the binding screen, taps its button and waits for the answer: the screen closes or a toast shows. */
	private static void submit(Activity screen, Runnable tap, int firstId, String first, int secondId, String second) {
		PatientTest.type(screen, firstId, first);
		PatientTest.type(screen, secondId, second);
		// The toast is reset before the tap, so a toast from an earlier attempt cannot end the
		// wait; the wait ends on either outcome, and the caller's assertions tell which one it
		// was.
		ShadowToast.reset();
		tap.run();
		BookingTest.waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
	}

	private static User session() {
		// Read again on each call, so it reflects what the binding screen has just saved.
		return SessionUtil.getInstance(Host.app()).getSession();
	}

	@Test
	public void outpatientCardIsCheckedAndThenOpensTheFees() {
		MainActivity home = (MainActivity) Host.logIn("lisi", "654321");
		HomeTest.tap(home, "费用查询");
		InquiryFeeSelectorActivity menu = (InquiryFeeSelectorActivity) Host.follow(5000);
		menu.onInquiryFeeClick(null);
		EditInfoOutActivity out = (EditInfoOutActivity) Host.follow(5000);
		Host.idle(300);
		PatientTest.type(out, R.id.editInfoMobileNumber, "13800000002");

		submit(out, () -> out.onEditInfoClick(null), R.id.editInfoRealName, "王五", R.id.editInfoIdentityId, "370103198506120021");
		// A name that does not match the ID number is refused by the server, and the screen stays
		// open for a retry on the same fields.
		assertEquals("姓名与身份证号不匹配", ShadowToast.getTextOfLatestToast());
		assertFalse(out.isFinishing());

		submit(out, () -> out.onEditInfoClick(null), R.id.editInfoRealName, "李四", R.id.editInfoIdentityId, "370103198506120021");
		// With the matching name the screen closes, the session carries the outpatient id, and the
		// fee menu's first entry now opens the details directly.
		assertTrue(out.isFinishing());
		assertEquals("M100002", session().getOutPatiID());
		menu.onInquiryFeeClick(null);
		assertEquals("InquiryFeeDetailActivity", opened());
		// The new session keeps the user's UHSID, which the pregnancy tile signs up to the cloud with.
		HomeTest.tap(home, "健康孕妈");
		assertEquals(AntenatalActivity.class, Host.follow(20000).getClass());
	}

	@Test
	public void inpatientNumberIsCheckedAndThenOpensTheInpatientFees() {
		InquiryFeeSelectorActivity menu = (InquiryFeeSelectorActivity) LisTest.tile("lisi", "654321", "费用查询");
		menu.onInquiryFeeinhospitalClick(null);
		EditInfoInActivity in = (EditInfoInActivity) Host.follow(5000);

		// On this screen the editInfoIdentityId field takes the name and editInfoPatiID the
		// inpatient number; the first number does not match and is refused.
		submit(in, () -> in.onEditInfoClick(null), R.id.editInfoIdentityId, "王芳", R.id.editInfoPatiID, "Z400001");
		assertEquals("姓名与住院号不匹配", ShadowToast.getTextOfLatestToast());
		assertFalse(in.isFinishing());

		submit(in, () -> in.onEditInfoClick(null), R.id.editInfoIdentityId, "王芳", R.id.editInfoPatiID, "Z400002");
		// The matching number is stored in the session, and the inpatient fee entry then goes
		// straight to its detail screen.
		assertTrue(in.isFinishing());
		assertEquals("Z400002", session().getPatiID());
		menu.onInquiryFeeinhospitalClick(null);
		assertEquals("InquiryFeeinhospitalDetailActivity", opened());
	}

	@Test
	public void examAccountIsCheckedAndThenOpensTheExams() {
		MedicalLisSelectorActivity exams = (MedicalLisSelectorActivity) LisTest.tile("lisi", "654321", "体检查询");
		exams.onOutMedicalLisClick(null);
		EditInfoMedicalActivity bind = (EditInfoMedicalActivity) Host.follow(5000);

		submit(bind, () -> bind.onEditInfoClick(null), R.id.editInfoMembCode, "TJ0002", R.id.editInfoAppExamPW, "123456");
		// A wrong exam password is refused; the test leaves with onBackClick and opens a new
		// binding screen instead of retrying in place.
		assertEquals("体检密码错误", ShadowToast.getTextOfLatestToast());
		bind.onBackClick(null);
		exams.onOutMedicalLisClick(null);
		EditInfoMedicalActivity again = (EditInfoMedicalActivity) Host.follow(5000);

		submit(again, () -> again.onEditInfoClick(null), R.id.editInfoMembCode, "TJ0002", R.id.editInfoAppExamPW, "666666");
		// With the right password the screen closes, the session gets the patient name, and the
		// exam entry now opens MedicalLisCodeActivity.
		assertTrue(again.isFinishing());
		assertEquals("李四", session().getPatiName());
		exams.onOutMedicalLisClick(null);
		Activity codes = Host.follow(20000);
		assertEquals(MedicalLisCodeActivity.class, codes.getClass());
	}

	@Test
	public void outpatientCardScreenOpensWhenThePatientListSaysNothingOrHasNoList() {
		Host.session("lisi", "654321");
		Intent card = new Intent(Host.app().getString(R.string.ACTION_EDIT_OUT_INFO));
		// An empty GETATTENLIST reply: the card screen still opens, and its waiting dialog closes
		// within 5000 ms instead of staying up.
		HospitalServer.answer("GETATTENLIST", "");
		Host.start(card);
		assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));

		// A reply with ResultCode 0 and a message but no list also leaves the screen usable, and
		// binding through it still stores the outpatient id.
		HospitalServer.answer("GETATTENLIST", "{\"ResultCode\":0,\"ResultMessage\":\"您还没有添加就诊人\"}");
		EditInfoOutActivity out = (EditInfoOutActivity) Host.start(card);
		assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		submit(out, () -> out.onEditInfoClick(null), R.id.editInfoRealName, "李四", R.id.editInfoIdentityId, "370103198506120021");
		assertEquals("M100002", session().getOutPatiID());
	}
}
