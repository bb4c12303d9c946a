/*
 * Reacts to the app's offline broadcast, matched against a string resource, by broadcasting a
 * message count of zero and then stopping the push service that OnlineReceiver starts.
 */
package renberio.medical.slyy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellebex.medclientuikit.utils.ToolUtils;

import renberio.medical.slyy.R;

public class OfflineReceiver extends BroadcastReceiver {

	private static void stopPushService(Context ctx) {
		// Sends zero where the online path sends the unread push-message count.
		ToolUtils.sendMessageBroadcast(ctx, 0, null);
		Intent i = new Intent("com.wellebex.hospitalcloudclientlib.base.PushService");
		i.setPackage(ctx.getPackageName());   // Android 5+ refuses a service intent without one
		ctx.stopService(i);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = ctx.getString(R.string.offline_broadcast);
		if (intent.getAction().equals(action)) {
			stopPushService(ctx);
		}
	}

}
