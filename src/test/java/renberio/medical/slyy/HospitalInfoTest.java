/*
 * A single test: HospitalInfoActivity is started by its action, and its hospital click fetches the
 * hospital. The HospitalIntroActivity that opens must show the hospital's name and address.
 */
package renberio.medical.slyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.wellebex.hospitalcloudclientlib.activity.hospital.HospitalIntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HospitalInfoTest {

	@Before
	public void setUp() {
		Stands.up();
		Host.phone();
	}

	@Test
	public void buttonFetchesTheHospitalAndOpensItsIntroduction() {
		HospitalInfoActivity info = (HospitalInfoActivity) Host.start(new Intent("renberio.medical.slyy.HospitalInfoActivity"));
		assertTrue(Host.screen(info).contains("医院信息"));
		// The handler is called directly with a null view; follow waits up to 20 s for the fetch
		// to request the intro screen.
		info.onHospitalClick(null);
		Activity intro = Host.follow(20000);
		assertEquals(HospitalIntroActivity.class, intro.getClass());
		String shown = Host.screen(intro);
		assertTrue(shown.contains("医院介绍"));
		assertTrue(shown.contains("示例市人民医院"));
		assertTrue(shown.contains("示例市人民路88号"));
	}
}
