/*
 * Books a reservation in the background, exactly as AdvanceBackgroundWorker does, except that the
 * request it serializes is an AdvanceResultEastRequest. It uses the same "RESERVATION" method, the
 * ADVANCE_FLAG channel and the config's center-east flag, so the request type alone does not
 * change the routing. On the UI thread a success toasts and opens the success screen with the
 * reply and fromFlag. A failure or a null reply toasts an error, and each path dismisses the
 * waiting dialog.
 */
package renberio.medical.slyy.remote.wsbw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.AdvanceResultEastRequest;
import renberio.medical.slyy.model.AdvanceResultResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.ConfigUtil;

public class AdvanceEastBackgroundWorker extends AsyncTask<AdvanceResultEastRequest, Integer, AdvanceResultResponse> {
    private BaseActivity _ctx;
    /**
     * Forwarded untouched as the "fromFlag" extra on success and used nowhere else.
     */
    private int fromFlag;

    public AdvanceEastBackgroundWorker(BaseActivity context,int from) {
        _ctx = context;
        this.fromFlag = from;
    }

    @Override
    protected AdvanceResultResponse doInBackground(AdvanceResultEastRequest... params) {
        // Only params[0] is posted; any further requests given to execute are ignored.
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
                    // The key "AdvanceResultResponse" matches the non-East worker, so both kinds
                    // of booking reach the success screen in the same shape.
                    bundle.putSerializable("AdvanceResultResponse", advanceResultResponse);
                    intent.putExtras(bundle);
                    intent.putExtra("fromFlag", this.fromFlag);
                    _ctx.startActivity(intent);
                    _ctx.dismissWaitingDialog();
                    break;
                // A nonzero result code shows the message from getPHPReturn, or getResultMessage
                // when the reply has none (the remoter's own failure). Code 0 shows
                // getResultMessage.
                default:
                    Toast.makeText(_ctx, advanceResultResponse.getPHPReturn() != null
                            ? advanceResultResponse.getPHPReturn().getError_msg() : advanceResultResponse.getResultMessage(),
                            Toast.LENGTH_SHORT).show();
                    _ctx.dismissWaitingDialog();
            }
        } else {
            // A null reply means nothing could be parsed, so a fixed server-error text stands in
            // for a server message.
            Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception),
                    Toast.LENGTH_SHORT).show();
            _ctx.dismissWaitingDialog();
        }
    }

    private AdvanceResultResponse reserve(AdvanceResultEastRequest advanceRequest) {
        Gson gson = new Gson();
        String json = gson.toJson(advanceRequest);
        // The east flag comes from ConfigUtil, not from the East request type, so it is read
        // afresh on each call.
        String result = WebServiceRemoter.getInstance(_ctx).call(
                "RESERVATION", json, WebServiceRemoter.ADVANCE_FLAG, ConfigUtil.getInstance(
                _ctx).getConfig().getCenterEastFlag());
        return WebServiceRemoter.fromJson(result, AdvanceResultResponse.class);
    }
}
