/*
 * Fetches the in-hospital prepayment list in the background: the first request is turned into
 * JSON, sent to the GetPrePayList service and parsed into a FeeinhospitalPrepaymentResponse.
 */
package renberio.medical.slyy.remote.wsbw;

import android.os.AsyncTask;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.model.FeeinhospitalDetailRequest;
import renberio.medical.slyy.model.FeeinhospitalPrepaymentResponse;
import renberio.medical.slyy.remote.WebServiceRemoter;

public class InhospitalBlanceBackgroundWorker extends AsyncTask<FeeinhospitalDetailRequest, Integer, FeeinhospitalPrepaymentResponse>
{
    private BaseActivity _ctx;

    /* initialize */
    public InhospitalBlanceBackgroundWorker(BaseActivity ctx)
    {
        _ctx = ctx;
    }

    @Override
    protected FeeinhospitalPrepaymentResponse doInBackground(FeeinhospitalDetailRequest... params)
    {
        String data = new Gson().toJson(params[0]);
        String jsonRetStr = WebServiceRemoter.getInstance(_ctx)
                .call("GetPrePayList", data, WebServiceRemoter.COMMON_FLAG, 0);

        // analyze the json
        return  WebServiceRemoter.fromJson(jsonRetStr, FeeinhospitalPrepaymentResponse.class);
    }

    @Override
    protected void onPostExecute(FeeinhospitalPrepaymentResponse result)
    {
        // The result is passed on without a null check, so repaint is handed whatever fromJson
        // returned, null included, before the waiting dialog is dismissed.
        _ctx.repaint(result);
        _ctx.dismissWaitingDialog();
    }
}
