/*
 * Fetches the reservation list off the UI thread and, on success, opens the list screen with the
 * whole reply. getAdvanceList posts the first request as JSON, parses the reply and stamps it with
 * the advance-list opt type, which onPostExecute checks before it looks at the result code. A
 * failure code toasts the server message and a null reply toasts a fixed server error; both
 * dismiss the waiting dialog.
 */
package renberio.medical.slyy.remote.wsbw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.AdvanceListRequest;
import renberio.medical.slyy.model.AdvanceListResponse;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.ConfigUtil;

public class AdvanceListBackgroundWorker extends AsyncTask<AdvanceListRequest, Integer, AdvanceListResponse> {
    private BaseActivity _ctx;

    public AdvanceListBackgroundWorker(BaseActivity context) {
        _ctx = context;
    }

    @Override
    protected AdvanceListResponse doInBackground(AdvanceListRequest... params) {
        // Only the first request is sent; extra requests passed to execute are ignored.
        return getAdvanceList(params[0]);
    }

    @Override
    protected void onPostExecute(AdvanceListResponse advanceListResponse) {
        if (advanceListResponse != null) {
            // This switch has a single case. Because getAdvanceList stamps every non-null reply
            // with that opt type, it always matches; a reply with any other opt type would skip
            // every branch and leave the waiting dialog shown.
            switch (advanceListResponse.getOptType()) {
                case BaseBean.OPT_TYPE_ADVANCE_LIST:
                    switch (advanceListResponse.getResultCode()) {
                        case ResultCode.GET_DATA_SUCCESSFUL:
                            Intent intent = new Intent(_ctx.getString(R.string.ACTION_LIST_ACTIVITY));
                            Bundle bundle = new Bundle();
                            // The reply is carried to the list screen as a Serializable extra
                            // under this key.
                            bundle.putSerializable("AdvanceListResponse", advanceListResponse);
                            intent.putExtras(bundle);
                            _ctx.startActivity(intent);
                            _ctx.dismissWaitingDialog();
                            break;
                        default:
                            Toast.makeText(_ctx, advanceListResponse.getResultMessage(),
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

    private AdvanceListResponse getAdvanceList(AdvanceListRequest advanceListRequest) {
        Gson gson = new Gson();
        String json = gson.toJson(advanceListRequest);
        String result = WebServiceRemoter.getInstance(_ctx).call(
                "RESERVATIONLIST", json, WebServiceRemoter.ADVANCE_FLAG, ConfigUtil.getInstance(
                _ctx).getConfig().getCenterEastFlag());
        AdvanceListResponse lir = WebServiceRemoter.fromJson(result,
                AdvanceListResponse.class);
        if (lir != null) {
            // The opt type is set here rather than taken from the server reply; without this line
            // the switch in onPostExecute would not match.
            lir.setOptType(BaseBean.OPT_TYPE_ADVANCE_LIST);
        }
        return lir;
    }
}
