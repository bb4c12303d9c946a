/*
 * Fetches expense details for two days in the background and opens the fee-detail screen with both
 * replies. doInBackground records each request's date in the today and yesterday fields, which
 * onPostExecute later puts on the intent. When the first request carries the fee-detail opt type,
 * it calls GetExpenseOutDetail once per request, in order, and returns both replies. onPostExecute
 * treats any missing reply as a server error, and otherwise opens the screen unless both days
 * failed.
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
import renberio.medical.slyy.model.FeeDetailRequset;
import renberio.medical.slyy.model.FeeDetailResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

public class FeeDetailBackgroundWorker extends AsyncTask<List<FeeDetailRequset>, Integer, List<FeeDetailResponse>> {
	private BaseActivity _ctx;
	private String today;
	private String yesterday;

	public FeeDetailBackgroundWorker(BaseActivity context) {
		_ctx = context;
	}

	@Override
	protected List<FeeDetailResponse> doInBackground(List<FeeDetailRequset>... params) {
		// The list must hold at least two requests, with index 0 taken as today and index 1 as
		// yesterday; a shorter list throws IndexOutOfBoundsException before any call is made.
		today = params[0].get(0).getDate();
		yesterday = params[0].get(1).getDate();
		List<FeeDetailResponse> feeDetailResponses = null;
		// For any opt type other than 7, the result stays null, which onPostExecute shows as a
		// server error, as it does an empty reply.
		switch (params[0].get(0).getOptType()) {
		// Only the first request's opt type is checked; the second is sent whatever its own opt
		// type is.
		case BaseBean.OPT_TYPE_GET_FEE_DETAIL:
			feeDetailResponses = new ArrayList<FeeDetailResponse>();
			feeDetailResponses.add(getFeeDetail(params[0].get(0)));
			feeDetailResponses.add(getFeeDetail(params[0].get(1)));
			break;
		}
		return feeDetailResponses;
	}

	@Override
	protected void onPostExecute(List<FeeDetailResponse> feeDetailResponseList) {
		// contains(null) rejects the pair if either call gave no parsable reply, even when the
		// other day succeeded. For example, if today parses with a failure code and yesterday
		// returns null, this shows the server-error toast, not the server's message.
		if (feeDetailResponseList != null && !feeDetailResponseList.contains(null)) {
			switch (feeDetailResponseList.get(0).getOptType()) {
			case BaseBean.OPT_TYPE_GET_FEE_DETAIL:
				// only fail when both days failed
				if (feeDetailResponseList.get(0).getResultCode() != ResultCode.GET_DATA_SUCCESSFUL
						&& feeDetailResponseList.get(1).getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
					// Both days failed at this point, and only today's message is shown.
					Toast.makeText(_ctx, feeDetailResponseList.get(0).getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
					break;
				}
				// At least one day succeeded here. For example, a failed today with a successful
				// yesterday still opens the screen, and today's failed reply is passed along as it
				// is.
				Intent intent = new Intent(_ctx.getString(R.string.ACTION_INQUIRY_FEE_DETAIL_ACTIVITY));
				Bundle bundle = new Bundle();
				bundle.putSerializable("FeeDetailResponseToday", feeDetailResponseList.get(0));
				bundle.putSerializable("FeeDetailResponseYesterday", feeDetailResponseList.get(1));
				intent.putExtras(bundle);
				intent.putExtra("today", today);
				intent.putExtra("yesterday", yesterday);
				_ctx.startActivity(intent);
				_ctx.dismissWaitingDialog();
				break;
			}
		} else {
			Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception), Toast.LENGTH_SHORT).show();
			_ctx.dismissWaitingDialog();
		}
	}

	private FeeDetailResponse getFeeDetail(FeeDetailRequset feeDetailRequest) {
		Gson gson = new Gson();
		String json = gson.toJson(feeDetailRequest);
		String result = WebServiceRemoter.getInstance(_ctx).call("GetExpenseOutDetail", json, WebServiceRemoter.COMMON_FLAG, 0);
		FeeDetailResponse lir = WebServiceRemoter.fromJson(result, FeeDetailResponse.class);
		// Both replies are stamped, but onPostExecute's switch reads only the first one's opt
		// type.
		if (lir != null) {
			lir.setOptType(BaseBean.OPT_TYPE_GET_FEE_DETAIL);
		}
		return lir;
	}
}
