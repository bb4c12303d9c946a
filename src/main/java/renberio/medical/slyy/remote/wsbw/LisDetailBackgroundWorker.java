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
import renberio.medical.slyy.model.LisDetailRequest;
import renberio.medical.slyy.model.LisDetailResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

/**
 * A workerthread classes for lis detail request and response, to avoidblocking
 * the UI.
 */
public class LisDetailBackgroundWorker extends
        AsyncTask<LisDetailRequest, Integer, LisDetailResponse> {
    private BaseActivity _ctx;

    /* initialize */
    public LisDetailBackgroundWorker(BaseActivity ctx) {
        _ctx = ctx;
    }

    @Override
    protected LisDetailResponse doInBackground(LisDetailRequest... ldreq) {
        // Only opt type 6 triggers the remote call. Any other type returns null, which
        // onPostExecute shows as a server error, as it does an empty reply.
        switch (ldreq[0].getOptType()) {
        // lis 门诊查询
        case BaseBean.OPT_TYPE_GET_LIS_DETAIL:
            return getLisDetail(ldreq[0]);
        default:
        }
        return null;
    }

    @Override
    protected void onPostExecute(LisDetailResponse resld) {
        if (resld == null) {
            Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception),
                    Toast.LENGTH_SHORT).show();
            _ctx.dismissWaitingDialog();
            return;
        }
        switch (resld.getOptType()) {
        // lis 门诊查询结果
        case BaseBean.OPT_TYPE_GET_LIS_DETAIL:
            if (resld.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
                Toast.makeText(_ctx, resld.getResultMessage(),
                        Toast.LENGTH_SHORT).show();
                _ctx.dismissWaitingDialog();
            } else {
                Intent intent = new Intent(
                        _ctx.getString(R.string.ACTION_INQUIRY_LIS_DETAIL_ACTIVITY));
                Bundle bundle = new Bundle();
                bundle.putSerializable("LisDetailResponse", resld);
                intent.putExtras(bundle);
                // Flag 0 goes with the LisDetailResponse key. The MRB worker opens the same action
                // with flag 9 and a different key.
                intent.putExtra("flag", InquiryLisItemActivity.INQUIRY_LIS_ITEM_RT);

                _ctx.startActivity(intent);
                _ctx.dismissWaitingDialog();
            }
            break;
        }
    }

    // search lis detail
    private LisDetailResponse getLisDetail(LisDetailRequest ldr) {
        // to format the json
        Gson gson = new Gson();
        String jsonStr = gson.toJson(ldr);

        // The MRB worker calls the same service method and differs only in the class it parses
        // into.
        String jsonRetStr = WebServiceRemoter.getInstance(_ctx).call(
                "SeleteVerifyReportDetail", jsonStr,
                WebServiceRemoter.COMMON_FLAG,
                0);
        // analyze the json
        LisDetailResponse lir = WebServiceRemoter.fromJson(jsonRetStr,
                LisDetailResponse.class);
        // This tag makes onPostExecute take the OPT_TYPE_GET_LIS_DETAIL case. Without it the result is ignored.
        if (lir != null) {
            lir.setOptType(BaseBean.OPT_TYPE_GET_LIS_DETAIL);
        }

        return lir;
    }
}
