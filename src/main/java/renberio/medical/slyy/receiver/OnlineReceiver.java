/*
 * Counterpart of OfflineReceiver: on the app's online broadcast it sends the unread push-message
 * count read from the database, then starts the push service with the configured push host in its
 * push_host extra.
 */
package renberio.medical.slyy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientuikit.utils.ToolUtils;

import renberio.medical.slyy.R;

public class OnlineReceiver extends BroadcastReceiver {

	private static void startPushService(Context ctx) {
		ToolUtils.sendMessageBroadcast(ctx, DBManager.getInstance().getMsgPushNoReadCount(ctx), null);
		Intent i = new Intent("com.wellebex.hospitalcloudclientlib.base.PushService");
		i.setPackage(ctx.getPackageName());   // Android 5+ refuses a service intent without one
		i.putExtra("push_host", AppConfig.getPushHost(ctx));
		ctx.startService(i);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = ctx.getString(R.string.online_broadcast);
		// The action comes from a string resource, so it has to match the broadcast sender's; any
		// other action is ignored.
		if (intent.getAction().equals(action)) {
			startPushService(ctx);
		}
	}
}
