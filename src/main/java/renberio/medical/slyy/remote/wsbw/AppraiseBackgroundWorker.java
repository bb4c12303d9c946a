/*
 * Posts an appraisal map to the server in the background and resolves the reply into a message
 * string there, then shows that message on the UI thread and closes the activity.
 */
package renberio.medical.slyy.remote.wsbw;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.remote.WebServiceRemoter;

public class AppraiseBackgroundWorker extends
        AsyncTask<HashMap<String, String>, Integer, String> {
    private BaseActivity _ctx;

    public AppraiseBackgroundWorker(BaseActivity context) {
        _ctx = context;
    }

    @Override
    protected String doInBackground(HashMap<String, String>... params) {
        Gson gson = new Gson();
        // params is the whole varargs array, so the body is a JSON array of every map passed to
        // execute, not a single object.
        String json = gson.toJson(params);

        String result = WebServiceRemoter.getInstance(_ctx).call(
                "UpdateAppraiseResult", json, WebServiceRemoter.COMMON_FLAG, 0);
        Log.d("Appraise Result",result);
        BaseBean bb = WebServiceRemoter.fromJson(result, BaseBean.class);
        // An unparsable reply becomes the server-error resource text, so onPostExecute always
        // receives a string to show.
        return bb == null ? _ctx.getString(R.string.error_server_exception) : bb.getResultMessage();
    }

    @Override
    protected void onPostExecute(String message) {
        // Dismiss, toast the server message (a server error for an empty reply), then finish the
        // activity. The screen closes on success and failure alike.
        _ctx.dismissWaitingDialog();
        Toast.makeText(_ctx, message, Toast.LENGTH_LONG).show();
        _ctx.finish();
    }
}
