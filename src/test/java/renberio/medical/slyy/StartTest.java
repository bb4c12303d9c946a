package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherGoesOnToLogin() {
		Host.phone();
		Activity start = Host.launch();
		assertEquals(StartActivity.class, start.getClass());
		Activity next = Host.follow(20000);
		assertNotNull(next);
		assertEquals(LoginActivity.class, next.getClass());
	}
}
