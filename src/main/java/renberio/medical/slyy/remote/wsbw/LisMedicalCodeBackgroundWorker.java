/*
 * Fetches a lis medical code in the background and opens the medical code screen with it. Unlike
 * the other workers it checks no opt type: doInBackground always sends the first request as JSON
 * to GetExamCode. onPostExecute decides only on null and on the result code, toasts an error or
 * starts the activity, and dismisses the waiting dialog in every case.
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
import renberio.medical.slyy.model.LisMedicalCodeRequest;
import renberio.medical.slyy.model.LisMedicalCodeResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

/**
 * A workerthread classes for lis medical code request and response, to avoidblocking the UI.
 */
public class LisMedicalCodeBackgroundWorker extends
        AsyncTask<LisMedicalCodeRequest, Integer, LisMedicalCodeResponse> {
    private BaseActivity _ctx;

    /* initialize */
    public LisMedicalCodeBackgroundWorker(BaseActivity ctx) {
        _ctx = ctx;
    }

    @Override
    protected LisMedicalCodeResponse doInBackground(LisMedicalCodeRequest... lreq) {
        // Only the first request is sent; executing the task with none throws.
        return getLisMedicalCode(lreq[0]);

    }

    @Override
    protected void onPostExecute(LisMedicalCodeResponse lisMedicalCodeResponse) {
        if (lisMedicalCodeResponse == null) {
            Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception),
                    Toast.LENGTH_SHORT).show();
            _ctx.dismissWaitingDialog();
            return;
        }
        // A parsed reply with a failed result code shows the server's own message rather than the
        // generic error.
        if (lisMedicalCodeResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
            Toast.makeText(_ctx, lisMedicalCodeResponse.getResultMessage(),
                    Toast.LENGTH_SHORT).show();
            _ctx.dismissWaitingDialog();
        } else {
            Intent intent = new Intent(
                    _ctx.getString(R.string.ACTION_MEDICAL_LIS_CODE_ACTIVITY));
            Bundle bundle = new Bundle();
            // Passed as a Serializable extra under the key LisMedicalCodeResponse.
            bundle.putSerializable("LisMedicalCodeResponse",
                    lisMedicalCodeResponse);
            intent.putExtras(bundle);

            _ctx.startActivity(intent);
            _ctx.dismissWaitingDialog();
        }
    }

    // search lis medical code
    private LisMedicalCodeResponse getLisMedicalCode(LisMedicalCodeRequest lir) {
        // to format the json
        Gson gson = new Gson();
        String jsonStr = gson.toJson(lir);

        String jsonRetStr = WebServiceRemoter.getInstance(_ctx).call(
                "GetExamCode", jsonStr,
                WebServiceRemoter.COMMON_FLAG,
                0);
        // analyze the json
        LisMedicalCodeResponse lr = WebServiceRemoter.fromJson(jsonRetStr,
                LisMedicalCodeResponse.class);
        // onPostExecute in this class does not switch on the opt type, so this tag is not read
        // here.
        if (lr != null) {
            lr.setOptType(BaseBean.OPT_TYPE_GET_MEDICAL_LIS_CODE);
        }

        return lr;
    }
}
