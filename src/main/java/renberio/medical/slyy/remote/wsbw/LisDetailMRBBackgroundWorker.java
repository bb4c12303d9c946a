/*
 * Looks up a lis detail in the background and opens the lis detail screen with it. doInBackground
 * sends the first request, if it has the lis detail opt type, as JSON to SeleteVerifyReportDetail
 * and parses the reply as a LisDetailMRBResponse tagged with that opt type. onPostExecute then
 * toasts a server error, toasts the server's failure message or starts the detail activity, and
 * dismisses the waiting dialog in each of those cases.
 */
package renberio.medical.slyy.remote.wsbw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.InquiryLisItemActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.LisDetailMRBResponse;
import renberio.medical.slyy.model.LisDetailRequest;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

public class LisDetailMRBBackgroundWorker extends AsyncTask<LisDetailRequest, Integer, LisDetailMRBResponse>
{
    private BaseActivity _ctx;

    /* initialize */
    public LisDetailMRBBackgroundWorker(BaseActivity ctx)
    {
        _ctx = ctx;
    }

    @Override
    protected LisDetailMRBResponse doInBackground(LisDetailRequest... ldreq)
    {
        // Only opt type 6 reaches the remote call. Any other type returns null, which
        // onPostExecute shows as a server error, as it does an empty reply.
        switch (ldreq[0].getOptType())
        {
            // lis 门诊查询
            case BaseBean.OPT_TYPE_GET_LIS_DETAIL:
                return getLisDetailMRB(ldreq[0]);
            default:
        }
        return null;
    }

    @Override
    protected void onPostExecute(LisDetailMRBResponse resld)
    {
        // Null covers both an unsupported opt type and a null from fromJson, and both show the
        // same generic server-error toast.
        if (resld == null)
        {
            Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception),
                    Toast.LENGTH_SHORT).show();
            _ctx.dismissWaitingDialog();
            return;
        }
        switch (resld.getOptType())
        {
            // lis 门诊查询结果
            case BaseBean.OPT_TYPE_GET_LIS_DETAIL:
                if ( resld.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL )
                {
                    Toast.makeText(_ctx, resld.getResultMessage(), Toast.LENGTH_SHORT).show();
                    _ctx.dismissWaitingDialog();
                }
                else
                {
                    Intent intent = new Intent(_ctx.getString(R.string.ACTION_INQUIRY_LIS_DETAIL_ACTIVITY));
                    Bundle bundle = new Bundle();
                    // The flag extra INQUIRY_LIS_ITEM_MRB travels with the response under the key
                    // LisDetailMRBResponse and marks which response type the intent for the shared
                    // lis detail action carries.
                    bundle.putSerializable("LisDetailMRBResponse", resld);
                    intent.putExtras(bundle);
                    intent.putExtra("flag", InquiryLisItemActivity.INQUIRY_LIS_ITEM_MRB);

                    _ctx.startActivity(intent);
                    _ctx.dismissWaitingDialog();
                }
                break;
        }
    }

    // search lis detail
    private LisDetailMRBResponse getLisDetailMRB(LisDetailRequest ldr)
    {
        // to format the json
        Gson gson = new Gson();
        String jsonStr = gson.toJson(ldr);

        String jsonRetStr = WebServiceRemoter.getInstance(_ctx).call("SeleteVerifyReportDetail", jsonStr, WebServiceRemoter.COMMON_FLAG, 0);

        // analyze the json
        LisDetailMRBResponse lir = WebServiceRemoter.fromJson(jsonRetStr, LisDetailMRBResponse.class);
        // This tag routes the reply into the handled case of onPostExecute; an untagged reply
        // would match no case and leave the waiting dialog open.
        if (lir != null)
        {
            lir.setOptType(BaseBean.OPT_TYPE_GET_LIS_DETAIL);
        }

        return lir;
    }
}
