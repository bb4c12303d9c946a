/*
 * Gathers in-hospital fees and prepayments for two dates and opens the fee detail screen with
 * both. doInBackground keeps the dates of the first two requests and, for the fee detail opt type,
 * calls GetExpenseInDetail and GetPrePayList for each date, up to four remote calls, merging each
 * pair into one FeeinhospitalDetailResponse. onPostExecute decides on the first merged response
 * alone, then starts the activity with both responses and both dates.
 */
package renberio.medical.slyy.remote.wsbw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.FeeinhospitalDetail;
import renberio.medical.slyy.model.FeeinhospitalDetailRequest;
import renberio.medical.slyy.model.FeeinhospitalDetailResponse;
import renberio.medical.slyy.model.FeeinhospitalPrepaymentResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

/*
 * A workerthread classes for request and response, to avoid
 * blocking the UI.
 */
public class InhospitalFeeDetailBackgroundWorker extends
        AsyncTask<List<FeeinhospitalDetailRequest>, Integer, List<FeeinhospitalDetailResponse>> {
    private BaseActivity _ctx;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the UI
     * thread; they become the today and yesterday extras.
     */
    private String today;
    private String yesterday;

    /* initialize */
    public InhospitalFeeDetailBackgroundWorker(BaseActivity ctx) {
        _ctx = ctx;
    }

    @Override
    protected List<FeeinhospitalDetailResponse> doInBackground(
            List<FeeinhospitalDetailRequest>... fdreqlist) {
        // The list needs at least two requests, with index 0 as today and index 1 as yesterday;
        // fewer entries throw before any remote call.
        today = fdreqlist[0].get(0).getDate();
        yesterday = fdreqlist[0].get(1).getDate();
        // Only the first request's opt type decides. Any value other than 8 returns null, which
        // onPostExecute shows as a server error, as it does an empty reply.
        switch (fdreqlist[0].get(0).getOptType()) {
        // 当日请求
        case BaseBean.OPT_TYPE_GET_FEEINHOSPITAL_DETAIL:
            return getFeeinhospitalDetailResponseList(fdreqlist[0]);
        default:
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<FeeinhospitalDetailResponse> reslist) {
        if (reslist == null) {
            Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception),
                    Toast.LENGTH_SHORT).show();
            _ctx.dismissWaitingDialog();
            return;
        }

        // Non-null lists come only from getFeeinhospitalDetailResponseList, which tags both
        // entries with the fee detail opt type, so they take this case.
        switch (reslist.get(0).getOptType()) {
        // 住院费用 or 预约金
        case BaseBean.OPT_TYPE_GET_FEEINHOSPITAL_DETAIL:
            // Only today's result code decides; yesterday's response is passed on even when it
            // marks failure.
            if (reslist.get(0).getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
                Toast.makeText(_ctx, reslist.get(0).getResultMessage(),
                        Toast.LENGTH_SHORT).show();
                _ctx.dismissWaitingDialog();
            } else {
                Intent intent = new Intent(
                        _ctx.getString(R.string.ACTION_INQUIRY_FEEINHOSPITAL_DETAIL_ACTIVITY));
                Bundle bundle = new Bundle();
                bundle.putSerializable("FeeinhospitalDetailResponseToday",
                        reslist.get(0));
                bundle.putSerializable("FeeinhospitalDetailResponseYesterday",
                        reslist.get(1));
                // The dates go as plain string extras and the two responses as Serializable extras
                // under separate keys.
                intent.putExtra("today", today);
                intent.putExtra("yesterday", yesterday);
                intent.putExtras(bundle);

                _ctx.startActivity(intent);
                _ctx.dismissWaitingDialog();
                break;
            }
            break;
        }
    }

    // 费用获取与预约金获取
    private List<FeeinhospitalDetailResponse> getFeeinhospitalDetailResponseList(
            List<FeeinhospitalDetailRequest> fdreqlist) {
        // Index 0 is built for today and index 1 for yesterday, which is the order onPostExecute
        // reads them in.
        List<FeeinhospitalDetailResponse> responses = new ArrayList<FeeinhospitalDetailResponse>();

        FeeinhospitalDetailResponse fdrToday = new FeeinhospitalDetailResponse();
        FeeinhospitalDetail feeDetail = getFeeinhospitalDetail(fdreqlist.get(0));
        FeeinhospitalPrepaymentResponse feepre = getFeeinhospitalPrepayment(fdreqlist
                .get(0));
        // A null from either service for either date drops the whole list, so onPostExecute shows
        // a generic server error even if the other date worked.
        if (feeDetail == null || feepre == null) {
            return null;
        }
        fdrToday.setBeanInFee(feeDetail);
        fdrToday.setBeanInPrePays(feepre);
        // 费用当日时，查询预约金与费用两种情况下，如果预约金存在，费用没有就以预约金为主显示，另外一种情况时，预约金不存在就以后者为主
        if (feepre.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL || feeDetail.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL) {
            // Either success is enough for today: a successful prepayment with a failed fee detail
            // still gives success, with a message that joins both services' messages.
            fdrToday.setResultCode(ResultCode.GET_DATA_SUCCESSFUL);
            fdrToday.setResultMessage("预约金取得：" + feepre.getResultMessage()
                    + " 费用明细取得：" + feeDetail.getResultMessage());
        } else {
            fdrToday.setResultCode(ResultCode.GET_DATA_FAILURE);
            // When both fail, only the fee detail message is kept.
            fdrToday.setResultMessage(feeDetail.getResultMessage());
        }
        // onPostExecute switches on this tag of the merged response, not on the tags of its parts.
        fdrToday.setOptType(BaseBean.OPT_TYPE_GET_FEEINHOSPITAL_DETAIL);
        responses.add(fdrToday);

        FeeinhospitalDetailResponse fdrYesterday = new FeeinhospitalDetailResponse();
        FeeinhospitalDetail feeDetailYesterday = getFeeinhospitalDetail(fdreqlist.get(1));
        FeeinhospitalPrepaymentResponse feepreY = getFeeinhospitalPrepayment(fdreqlist
                .get(1));
        if (feeDetailYesterday == null || feepreY == null) {
            return null;
        }
        fdrYesterday.setBeanInFee(feeDetailYesterday);
        fdrYesterday.setBeanInPrePays(feepreY);
        // 费用非当日时，预约金与费用都取得成功才显示，否则以费用的结果为主
        if (feepreY.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL && feeDetailYesterday.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL) {
            // Yesterday needs both to succeed: a successful fee detail with a failed prepayment
            // falls to the failure branch and keeps the fee detail message.
            fdrYesterday.setResultCode(ResultCode.GET_DATA_SUCCESSFUL);
            fdrYesterday.setResultMessage("预约金取得：" + feepreY.getResultMessage()
                    + " 费用明细取得：" + feeDetailYesterday.getResultMessage());
        } else {
            fdrYesterday.setResultCode(ResultCode.GET_DATA_FAILURE);
            fdrYesterday.setResultMessage(feeDetailYesterday.getResultMessage());
        }
        fdrYesterday.setOptType(BaseBean.OPT_TYPE_GET_FEEINHOSPITAL_DETAIL);
        responses.add(fdrYesterday);

        return responses;
    }

    // 取费用明细
    private FeeinhospitalDetail getFeeinhospitalDetail(
            FeeinhospitalDetailRequest fdr) {
        // to format the json
        Gson gson = new Gson();
        String jsonStr = gson.toJson(fdr);

        String jsonRetStr = WebServiceRemoter.getInstance(_ctx).call(
                "GetExpenseInDetail", jsonStr,
                WebServiceRemoter.COMMON_FLAG,
                0);
        // analyze the json
        FeeinhospitalDetail feeinfo = WebServiceRemoter.fromJson(jsonRetStr,
                FeeinhospitalDetail.class);
        // The detail's own tag is not read anywhere in this class; only the merged response's tag
        // routes onPostExecute.
        if (feeinfo != null) {
            feeinfo.setOptType(BaseBean.OPT_TYPE_GET_FEEINHOSPITAL_DETAIL);
        }
        return feeinfo;
    }

    // 取预约金
    private FeeinhospitalPrepaymentResponse getFeeinhospitalPrepayment(
            FeeinhospitalDetailRequest fdr) {
        Gson gson = new Gson();
        // to format the json
        String jsonStr = gson.toJson(fdr);
        // The same request object as in the detail call goes to GetPrePayList, and the parsed
        // reply is returned without an opt type tag.
        String jsonRetStr = WebServiceRemoter.getInstance(_ctx).call(
                "GetPrePayList", jsonStr,
                WebServiceRemoter.COMMON_FLAG,
                0);
        // analyze the json
        return WebServiceRemoter.fromJson(jsonRetStr, FeeinhospitalPrepaymentResponse.class);
    }
}
