/*
 * Fetches the patient queue in the background by sending the first parameter object as JSON to
 * GetPatientQueue, then hands the parsed PatientQueueList to the activity's repaint and dismisses
 * the waiting dialog.
 */
package renberio.medical.slyy.remote.wsbw;

import android.os.AsyncTask;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.model.PatientQueueList;
import renberio.medical.slyy.model.PatientQueuePara;
import renberio.medical.slyy.remote.WebServiceRemoter;

public class InquiryQueueBackgroundWorker extends AsyncTask<PatientQueuePara, Integer, PatientQueueList>
{
    private BaseActivity _ctx;

    /* initialize */
    public InquiryQueueBackgroundWorker(BaseActivity ctx)
    {
        _ctx = ctx;
    }

    @Override
    protected PatientQueueList doInBackground(PatientQueuePara... pqp)
    {
        // to format the json
        Gson gson = new Gson();
        String jsonStr = gson.toJson(pqp[0]);
        String jsonRetStr = WebServiceRemoter.getInstance(_ctx)
                .call("GetPatientQueue", jsonStr, WebServiceRemoter.COMMON_FLAG, 0);
        PatientQueueList pql = null;
        // analyze the json
        try {
            // Parsed with Gson directly. Any exception leaves pql null, and Gson also yields null
            // for a null reply, so repaint must cope with null.
            pql = gson.fromJson(jsonRetStr, PatientQueueList.class);
        } catch (Exception ex) {
        }
        return pql;
    }

    @Override
    protected void onPostExecute(PatientQueueList result)
    {
        _ctx.repaint(result);
        _ctx.dismissWaitingDialog();
    }
}
