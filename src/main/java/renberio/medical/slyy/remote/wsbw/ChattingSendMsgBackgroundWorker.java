/*
 * Sends a chat message in the background and reports only failures. doInBackground serializes the
 * first ChattingSender with Gson, posts it through SendMessage and stamps the reply with the send
 * opt type. On success the waiting dialog is simply dismissed. A failure code and a null reply
 * both show the same fixed send-error text, so the server's own message is never displayed.
 */
package renberio.medical.slyy.remote.wsbw;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.ChattingSender;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

public class ChattingSendMsgBackgroundWorker extends
        AsyncTask<ChattingSender, Integer, BaseBean> {
    private BaseActivity _ctx;

    public ChattingSendMsgBackgroundWorker(BaseActivity context) {
        _ctx = context;
    }

    @Override
    protected BaseBean doInBackground(ChattingSender... params) {
        Gson gson = new Gson();
        String json = gson.toJson(params[0]);
        String result = WebServiceRemoter.getInstance(_ctx).call(
                "SendMessage", json,
                WebServiceRemoter.CHATTING_FLAG,0);
        BaseBean lir = WebServiceRemoter.fromJson(result, BaseBean.class);
        if (lir != null) {
            // onPostExecute's outer switch matches on this stamp; without it no branch would run
            // and the dialog would stay up.
            lir.setOptType(BaseBean.OPT_TYPE_CHATTING_SEND);
        }
        return lir;
    }

    @Override
    protected void onPostExecute(BaseBean baseBean) {
        if (baseBean != null) {
            switch (baseBean.getOptType()) {
                case BaseBean.OPT_TYPE_CHATTING_SEND:
                    switch (baseBean.getResultCode()) {
                        case ResultCode.GET_DATA_SUCCESSFUL:
                            // Success is silent, with no toast and no navigation, so the current
                            // screen stays as it is.
                            _ctx.dismissWaitingDialog();
                            break;
                        default:
                            Toast.makeText(_ctx, _ctx.getString(R.string.chatting_send_error),
                                    Toast.LENGTH_SHORT).show();
                            _ctx.dismissWaitingDialog();
                    }
                    break;
            }
        } else {
            Toast.makeText(_ctx, _ctx.getString(R.string.chatting_send_error),
                    Toast.LENGTH_SHORT).show();
            _ctx.dismissWaitingDialog();
        }
    }
}
