/*
 * Books a reservation off the UI thread and reacts to the reply on the UI thread. doInBackground
 * serializes the first request with Gson and posts it through WebServiceRemoter, and onPostExecute
 * routes the parsed reply. On a success code it toasts the server message and opens the success
 * screen, passing the reply and the caller's fromFlag. A failure code or a null reply only toasts
 * an error, and every branch dismisses the activity's waiting dialog.
 */
package renberio.medical.slyy.remote.wsbw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.AdvanceResultRequest;
import renberio.medical.slyy.model.AdvanceResultResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.ConfigUtil;

public class AdvanceBackgroundWorker extends AsyncTask<AdvanceResultRequest, Integer, AdvanceResultResponse> {
    private BaseActivity _ctx;
    /**
     * Not read here; it is forwarded unchanged as the "fromFlag" int extra of the success intent.
     */
    private int fromFlag;

    public AdvanceBackgroundWorker(BaseActivity context,int from) {
        _ctx = context;
        this.fromFlag = from;
    }

    @Override
    protected AdvanceResultResponse doInBackground(AdvanceResultRequest... params) {
        // Only the first request is sent; calling execute with no argument would throw
        // ArrayIndexOutOfBoundsException here.
        return reserve(params[0]);
    }

    @Override
    protected void onPostExecute(AdvanceResultResponse advanceResultResponse) {
        if (advanceResultResponse != null) {
            switch (advanceResultResponse.getResultCode()) {
                case ResultCode.GET_DATA_SUCCESSFUL:
                    Toast.makeText(_ctx, advanceResultResponse.getResultMessage(),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(_ctx.getString(R.string.ACTION_SUCCESS_ACTIVITY));
                    Bundle bundle = new Bundle();
                    // The reply travels as a Serializable under this key, so a screen handling the
                    // action must read the same key.
                    bundle.putSerializable("AdvanceResultResponse", advanceResultResponse);
                    intent.putExtras(bundle);
                    intent.putExtra("fromFlag", this.fromFlag);
                    _ctx.startActivity(intent);
                    _ctx.dismissWaitingDialog();
                    break;
                // A failure shows the message from getPHPReturn, not getResultMessage, unless the
                // reply has none (the remoter's own failure).
                default:
                    Toast.makeText(_ctx, advanceResultResponse.getPHPReturn() != null
                            ? advanceResultResponse.getPHPReturn().getError_msg() : advanceResultResponse.getResultMessage(),
                            Toast.LENGTH_SHORT).show();
                    _ctx.dismissWaitingDialog();
            }
        } else {
            // fromJson gave nothing for the returned text, so there is no result message to show
            // and a fixed resource string is used instead.
            Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception),
                    Toast.LENGTH_SHORT).show();
            _ctx.dismissWaitingDialog();
        }
    }

    private AdvanceResultResponse reserve(AdvanceResultRequest advanceRequest) {
        Gson gson = new Gson();
        String json = gson.toJson(advanceRequest);
        // The method name and ADVANCE_FLAG select the endpoint, and the last argument is read from
        // the stored config at call time, not from the request.
        String result = WebServiceRemoter.getInstance(_ctx).call(
                "RESERVATION", json, WebServiceRemoter.ADVANCE_FLAG, ConfigUtil.getInstance(
                _ctx).getConfig().getCenterEastFlag());
        return WebServiceRemoter.fromJson(result, AdvanceResultResponse.class);
    }
}
