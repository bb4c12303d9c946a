package renberio.medical.slyy;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the host does and prints what each screen shows. Not a test: run it with
 * {@code mvn -B test -Dtest=AppStart} (see README). The stand-ins are started in-process first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() {
		Stands.up();
		Host.phone();
		Activity a = Host.launch();
		Host.idle(Long.getLong("screen.ms", 3000));
		System.out.println(Host.screen(a));
		for (int i = 0; i < Integer.getInteger("screens", 4); i++) {
			a = Host.follow(Long.getLong("screen.ms", 3000));
			if (a == null) {
				break;
			}
			Host.idle(Long.getLong("screen.ms", 3000));
			System.out.println(Host.screen(a));
		}
	}
}
