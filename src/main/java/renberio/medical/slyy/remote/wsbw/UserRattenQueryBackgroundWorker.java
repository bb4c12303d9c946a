/*
 * Fetches the UserRatten list from the GETATTENLIST service method on a background thread and
 * opens the patient screen with it. doInBackground stores the request type and sends the
 * UserRatten as JSON. onPostExecute then always starts the ACTION_PATIENT_ACTIVITY intent,
 * attaching the response only when the result code is successful. On a null reply or an error code
 * it toasts first and opens the patient screen without data.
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
import renberio.medical.slyy.model.UserRatten;
import renberio.medical.slyy.model.UserRattenQueryResponse;
import renberio.medical.slyy.model.UserRattenRequest;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

public class UserRattenQueryBackgroundWorker extends AsyncTask<UserRattenRequest, Integer, UserRattenQueryResponse> {

	private BaseActivity _ctx;
	/**
	 * Set in doInBackground and read only by the switch in getUserRattenQuery.
	 */
	private int type;

	public UserRattenQueryBackgroundWorker(BaseActivity context) {
		_ctx = context;
	}

	@Override
	protected UserRattenQueryResponse doInBackground(UserRattenRequest... params) {
		type = params[0].getType();
		return getUserRattenQuery(params[0].getUserRatten());
	}

	private UserRattenQueryResponse getUserRattenQuery(UserRatten userRatten) {
		Gson gson = new Gson();
		String callMethod = null;
		// 查询入院状态
		switch (type) {
			// Only this opt type maps to a service method name.
			case BaseBean.OPT_TYPE_QUERY_USER_ATTEN:
				callMethod = "GETATTENLIST";
				break;
		}

		String json = gson.toJson(userRatten);
		String result = WebServiceRemoter.getInstance(_ctx).call(callMethod, json, WebServiceRemoter.ADVANCE_FLAG, 0);
		return WebServiceRemoter.fromJson(result, UserRattenQueryResponse.class);
	}

	@Override
	protected void onPostExecute(UserRattenQueryResponse userRattenQueryResponse) {
		if (userRattenQueryResponse != null) {
			if (userRattenQueryResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
				Toast.makeText(_ctx, userRattenQueryResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
				_ctx.dismissWaitingDialog();
				Intent intent = new Intent(_ctx.getString(R.string.ACTION_PATIENT_ACTIVITY));
				_ctx.startActivity(intent);
			} else {
				Intent intent = new Intent(_ctx.getString(R.string.ACTION_PATIENT_ACTIVITY));
				Bundle bundle = new Bundle();
				// The receiving activity must read the extra under this exact key, and the
				// response must be Serializable for putSerializable.
				bundle.putSerializable("UserRattenQueryResponse", userRattenQueryResponse);
				intent.putExtras(bundle);
				_ctx.startActivity(intent);
				_ctx.dismissWaitingDialog();
			}
		} else {
			// A null reply still leads to the patient screen, only without an attached response.
			Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception), Toast.LENGTH_SHORT).show();
			_ctx.dismissWaitingDialog();
			Intent intent = new Intent(_ctx.getString(R.string.ACTION_PATIENT_ACTIVITY));
			_ctx.startActivity(intent);
		}
	}
}
