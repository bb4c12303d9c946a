/*
 * Confirmation dialog whose positive button opens the dialer with the stored number filled in,
 * without placing the call. The number is trimmed once in the constructor and used for both the
 * prompt and the tel: URI. A null number therefore gives an empty number in the prompt and the
 * bare URI "tel:".
 */
package com.wellebex.medclientuikit.ui.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话预约对话框：显示号码，确认后打开拨号界面（不直接拨出）。
 */
public class CallDialog extends AlertDialog {

    private final String mPhoneNumber;

    public CallDialog(final Context context, String phoneNumber) {
        super(context);
        mPhoneNumber = phoneNumber == null ? "" : phoneNumber.trim();

        setTitle("电话预约");
        setMessage("拨打电话 " + mPhoneNumber + " ？");
        setButton(BUTTON_POSITIVE, "拨打", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneNumber));
                // Needed when the context is not an Activity, since starting an activity from such
                // a context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No dialer on this device: nothing to open.
                    e.printStackTrace();
                }
            }
        });
        // The cast picks the listener overload; with no listener the button only dismisses the
        // dialog.
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }
}
