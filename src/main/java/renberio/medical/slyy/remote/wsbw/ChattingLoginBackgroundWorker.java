/*
 * Logs a user into chat in the background and, on success, opens the chat screen. getChattingLogin
 * sends the given user id and stamps the parsed reply with the chatting-login opt type, which
 * onPostExecute switches on. Success and failure both toast the server's message, but only success
 * starts the ACTION_CHATTING activity. Each handled path dismisses the waiting dialog.
 */
package renberio.medical.slyy.remote.wsbw;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

public class ChattingLoginBackgroundWorker extends
        AsyncTask<String, Integer, BaseBean> {
    private BaseActivity _ctx;

    public ChattingLoginBackgroundWorker(BaseActivity context) {
        _ctx = context;
    }

    @Override
    protected BaseBean doInBackground(String... params) {
        // Only the first string is used, and it is the user id.
        return getChattingLogin(params[0]);
    }

    @Override
    protected void onPostExecute(BaseBean chattingLogin) {
        if (chattingLogin != null) {
            // Every non-null reply carries the opt type set in getChattingLogin, so this single
            // case always matches.
            switch (chattingLogin.getOptType()) {
                case BaseBean.OPT_TYPE_CHATTING_LOGIN:
                    switch (chattingLogin.getResultCode()) {
                        case ResultCode.GET_DATA_SUCCESSFUL:
                            Toast.makeText(_ctx, chattingLogin.getResultMessage(),
                                    Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(
                                    _ctx.getString(R.string.ACTION_CHATTING));
                            _ctx.startActivity(intent);
                            _ctx.dismissWaitingDialog();

                            break;
                        default:
                            Toast.makeText(_ctx, chattingLogin.getResultMessage(),
                                    Toast.LENGTH_SHORT).show();
                            _ctx.dismissWaitingDialog();
                    }
                    break;
            }
        } else {
            Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception),
                    Toast.LENGTH_SHORT).show();
            _ctx.dismissWaitingDialog();
        }
    }

    private BaseBean getChattingLogin(String userId) {
        // The user id is sent as the body exactly as given, not wrapped in JSON as the other
        // requests here are.
        String result = WebServiceRemoter.getInstance(_ctx).call(
                "ChattingLogin", userId, WebServiceRemoter.CHATTING_FLAG,0);
        BaseBean lir = WebServiceRemoter.fromJson(result, BaseBean.class);
        if (lir != null) {
            lir.setOptType(BaseBean.OPT_TYPE_CHATTING_LOGIN);
        }
        return lir;
    }
}
