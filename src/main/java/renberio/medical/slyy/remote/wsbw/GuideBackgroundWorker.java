/*
 * Runs the guide lookup off the UI thread for SeparatingSelectorActivity. doInBackground turns the
 * first request into JSON with Gson, sends it to GETPOSTIONDESCRIBE and parses the reply into a
 * GuideResponse tagged with the guide opt type. onPostExecute then shows an error toast or starts
 * the guide activity with the response, and dismisses the waiting dialog in each case.
 */
package renberio.medical.slyy.remote.wsbw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;

import renberio.medical.slyy.R;
import renberio.medical.slyy.SeparatingSelectorActivity;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.GuideRequest;
import renberio.medical.slyy.model.GuideResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

/**
 * A workerthread classes for guide request and response, to avoidblocking the UI.
 */
public class GuideBackgroundWorker extends AsyncTask<GuideRequest, Integer, GuideResponse>
{
    private SeparatingSelectorActivity _ctx;

    /* initialize */
    public GuideBackgroundWorker(SeparatingSelectorActivity ctx)
    {
        _ctx = ctx;
    }

    @Override
    protected GuideResponse doInBackground(GuideRequest... params)
    {
        // Only the first request is used; executing the task with no argument throws here.
        return getGuideItem(params[0]);
    }

    @Override
    protected void onPostExecute(GuideResponse result)
    {
        // Null means the remote call or the parsing gave nothing, so a generic server-error string
        // is shown instead of a reply message.
        if (result == null)
        {
            Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception),
                    Toast.LENGTH_SHORT).show();
            _ctx.dismissWaitingDialog();
            return;
        }

        switch (result.getOptType())
        {
            // 門診導医
            case BaseBean.OPT_TYPE_GUIDE:
                if ( result.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL )
                {
                    // On a failed result code the server's own message is toasted and the user
                    // stays on the current screen.
                    Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
                    _ctx.dismissWaitingDialog();
                }
                else
                {
                    // The server message is toasted on success too, before the guide screen opens.
                    Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(_ctx.getString(R.string.ACTION_GUIDE_ACTIVITY));
                    Bundle bundle = new Bundle();
                    // The response is serialized into the intent under the key GuideResponse, so
                    // whoever reads it needs that exact key.
                    bundle.putSerializable("GuideResponse", result);
                    intent.putExtras(bundle);

                    _ctx.startActivity(intent);
                    _ctx.dismissWaitingDialog();
                }

                break;
        }
    }

    // search guideitem common
    private GuideResponse getGuideItem(GuideRequest request)
    {
        // to format the json
        Gson gson = new Gson();
        String jsonStr = gson.toJson(request);

        String jsonRetStr = WebServiceRemoter.getInstance(_ctx).call("GETPOSTIONDESCRIBE", jsonStr, WebServiceRemoter.COMMON_FLAG, 0);

        // analyze the json
        GuideResponse lir = WebServiceRemoter.fromJson(jsonRetStr, GuideResponse.class);
        // This tag routes the result into the OPT_TYPE_GUIDE case of onPostExecute. Without it the
        // response would be dropped there.
        if (lir != null)
        {
            lir.setOptType(BaseBean.OPT_TYPE_GUIDE);
        }

        return lir;
    }
}
