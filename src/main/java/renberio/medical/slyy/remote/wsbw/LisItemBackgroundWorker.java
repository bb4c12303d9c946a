/*
 * Fetches the lis item list in the background and opens the lis item screen with it.
 * doInBackground handles only the lis item opt type: it sends the first request as JSON to
 * SelectVerifyReport and parses the reply into a LisItemResponse tagged with that opt type.
 * onPostExecute, on the UI thread, toasts an error or starts the item activity, and dismisses the
 * waiting dialog either way.
 */
package renberio.medical.slyy.remote.wsbw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.LisItemRequest;
import renberio.medical.slyy.model.LisItemResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

/**
 * A workerthread classes for lis request and response, to avoidblocking the UI.
 */
public class LisItemBackgroundWorker extends
        AsyncTask<LisItemRequest, Integer, LisItemResponse> {
    private BaseActivity _ctx;

    /* initialize */
    public LisItemBackgroundWorker(BaseActivity ctx) {
        _ctx = ctx;
    }

    @Override
    protected LisItemResponse doInBackground(LisItemRequest... lreq) {
        // Only opt type 5 is handled. Anything else returns null, which onPostExecute shows as a
        // server error, as it does an empty reply.
        switch (lreq[0].getOptType()) {
        // lis 门诊查询
        case BaseBean.OPT_TYPE_GET_LIS_ITEM:
            return getLisItem(lreq[0]);
        default:
        }
        return null;
    }

    @Override
    protected void onPostExecute(LisItemResponse lisItemResponse) {
        // Null arrives both for a request of any other opt type and for a null result from
        // fromJson.
        if (lisItemResponse == null) {
            Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception),
                    Toast.LENGTH_SHORT).show();
            _ctx.dismissWaitingDialog();
            return;
        }
        switch (lisItemResponse.getOptType()) {
        // lis 门诊查询结果
        case BaseBean.OPT_TYPE_GET_LIS_ITEM:
            if (lisItemResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
                Toast.makeText(_ctx, lisItemResponse.getResultMessage(),
                        Toast.LENGTH_SHORT).show();
                _ctx.dismissWaitingDialog();
            } else {
                // On success the server's message is toasted too, before the next screen starts.
                Toast.makeText(_ctx, lisItemResponse.getResultMessage(),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(
                        _ctx.getString(R.string.ACTION_INQUIRY_LIS_ITEM_ACTIVITY));
                Bundle bundle = new Bundle();
                // The key ListBillMainBean differs from the response's type name; whoever reads
                // this extra needs this exact key.
                bundle.putSerializable("ListBillMainBean", lisItemResponse);
                intent.putExtras(bundle);

                _ctx.startActivity(intent);
                _ctx.dismissWaitingDialog();
            }
            break;
        }
    }

    // search lisitem
    private LisItemResponse getLisItem(LisItemRequest lir) {
        // to format the json
        Gson gson = new Gson();
        String jsonStr = gson.toJson(lir);

        String jsonRetStr = WebServiceRemoter.getInstance(_ctx).call(
                "SelectVerifyReport", jsonStr,
                WebServiceRemoter.COMMON_FLAG,
                0);
        // analyze the json
        LisItemResponse lr = WebServiceRemoter.fromJson(jsonRetStr, LisItemResponse.class);
        // Without this tag a parsed reply would match no case in onPostExecute, so neither a toast
        // nor the dismissal of the waiting dialog would happen.
        if (lr != null) {
            lr.setOptType(BaseBean.OPT_TYPE_GET_LIS_ITEM);
        }

        return lr;
    }
}
