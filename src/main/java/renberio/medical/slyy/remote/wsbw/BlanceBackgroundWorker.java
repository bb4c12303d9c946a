/*
 * Looks up a balance in the background by posting the first query parameter to GetBlance. It then
 * hands the parsed result to the activity's repaint and dismisses the waiting dialog.
 */
package renberio.medical.slyy.remote.wsbw;

import android.os.AsyncTask;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.model.Blance;
import renberio.medical.slyy.model.PatientQueuePara;
import renberio.medical.slyy.remote.WebServiceRemoter;

public class BlanceBackgroundWorker extends
		AsyncTask<PatientQueuePara, Integer, Blance> {
	private BaseActivity _ctx;

	public BlanceBackgroundWorker(BaseActivity context) {
		_ctx = context;
	}

	@Override
	protected Blance doInBackground(PatientQueuePara... params) {
		Gson gson = new Gson();
		String data = gson.toJson(params[0]);
		String result = WebServiceRemoter.getInstance(_ctx).call(
				"GetBlance", data, WebServiceRemoter.COMMON_FLAG,0);
		return WebServiceRemoter.fromJson(result, Blance.class);
	}

	@Override
	protected void onPostExecute(Blance balance) {
		// There is no null check: repaint receives whatever fromJson returned, null included.
		_ctx.repaint(balance);
		_ctx.dismissWaitingDialog();
	}
}
