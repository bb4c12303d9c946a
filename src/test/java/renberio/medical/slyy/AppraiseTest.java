/*
 * Fills the satisfaction survey as a logged-in user and submits it, checking what HospitalServer
 * keeps in its appraisals table. Setup puts a session in place with Host.session and starts
 * AppraiseActivity by its action, without going through login or the home screen. The three
 * questions are radio groups found by view ids 1 to 3 and the free text is view id 4. The answers
 * are stored as strings keyed by those same ids.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.hospital.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class AppraiseTest {

	private AppraiseActivity survey;

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
		Host.session("zhangsan", "123456");
		survey = (AppraiseActivity) Host.start(new Intent("renberio.medical.slyy.AppraiseActivity"));
	}

	/** Taps choice 0 不满意, 1 一般 or 2 满意 of question id. */
	private void choose(int id, int choice) {
		((RadioGroup) survey.findViewById(id)).getChildAt(choice).performClick();
	}

	@Test
	public void anUnansweredQuestionStopsTheSubmit() {
		assertTrue(Host.screen(survey).contains("您对医生的服务态度是否满意？"));
		// Question 3 is left unanswered, so the submit stops locally: the toast is immediate, and
		// after a 300 ms idle nothing has reached the table and the screen is still open.
		choose(1, 2);
		choose(2, 1);
		((EditText) survey.findViewById(4)).setText("挂号很方便");
		survey.onAppraiseSubmit(null);
		assertEquals("请回答所有问题后再提交", ShadowToast.getTextOfLatestToast());
		Host.idle(300);
		assertEquals(0, HospitalServer.table("appraisals").size());
		assertFalse(survey.isFinishing());
	}

	@Test
	public void fullSubmitSendsTheChoicesAndTheText() {
		// Choices 0, 1 and 2 across the three questions, so each stored index can be told apart.
		choose(1, 0);
		choose(2, 1);
		choose(3, 2);
		((EditText) survey.findViewById(4)).setText("挂号很方便");
		survey.onAppraiseSubmit(null);
		assertTrue(Host.idleUntil(survey::isFinishing, 20000));
		assertEquals("提交成功，感谢您的评价", ShadowToast.getTextOfLatestToast());
		JsonArray kept = HospitalServer.table("appraisals");
		assertEquals(1, kept.size());
		// Each choice is kept as its index in text next to the free text, and the submitting login
		// is stored under UserIDAction.
		JsonObject answers = kept.get(0).getAsJsonObject().getAsJsonObject("answers");
		assertEquals("0", answers.get("1").getAsString());
		assertEquals("1", answers.get("2").getAsString());
		assertEquals("2", answers.get("3").getAsString());
		assertEquals("挂号很方便", answers.get("4").getAsString());
		assertEquals("zhangsan", answers.get("UserIDAction").getAsString());
	}

	@Test
	public void anEmptyReplyStillClosesTheSurveyWithAServerError() {
		choose(1, 0);
		choose(2, 1);
		choose(3, 2);
		((EditText) survey.findViewById(4)).setText("挂号很方便");
		// The next UpdateAppraiseResult reply is empty, and the screen must still close and show
		// the server-error toast instead of waiting forever.
		HospitalServer.answer("UpdateAppraiseResult", "");
		survey.onAppraiseSubmit(null);
		assertTrue(Host.idleUntil(survey::isFinishing, 20000));
		assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
	}
}
