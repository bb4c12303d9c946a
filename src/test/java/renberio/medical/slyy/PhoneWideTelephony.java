package renberio.medical.slyy;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The host's TelephonyManager: Robolectric keeps the device id and the number per
 * TelephonyManager, and each screen has one of its own (see RegisteredContext). A phone has one
 * of each, so every TelephonyManager here reports those of the app's, where Host.phone sets them.
 */
@Implements(TelephonyManager.class)
public class PhoneWideTelephony extends ShadowTelephonyManager {

	@Override
	@Implementation
	protected String getDeviceId() {
		PhoneWideTelephony phone = phone();
		return phone == this ? super.getDeviceId() : phone.getDeviceId();
	}

	@Override
	@Implementation
	protected String getLine1Number() {
		PhoneWideTelephony phone = phone();
		return phone == this ? super.getLine1Number() : phone.getLine1Number();
	}

	private static PhoneWideTelephony phone() {
		return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
	}
}
