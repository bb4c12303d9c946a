package renberio.medical.slyy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's BroadcastReceiver: Robolectric hands a registered receiver the ContextImpl of the
 * context that sent the broadcast. A phone hands it the context it was registered on, the outer
 * context of the registering ContextImpl (the screen for a screen, the app for the app), and so
 * does this shadow; all else is Robolectric's. For the screen to be that outer context, the screens
 * need ContextImpls of their own, as on a phone, rather than the app's: the pom runs the tests with
 * robolectric.createActivityContexts=true.
 */
@Implements(BroadcastReceiver.class)
public class RegisteredContext extends ShadowBroadcastReceiver {

	@RealObject
	private BroadcastReceiver realReceiver;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver == realReceiver && w.context.getClass().getName().equals(ShadowContextImpl.CLASS_NAME)) {
				context = ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext");
				break;
			}
		}
		super.onReceive(context, intent, abort);
	}
}
