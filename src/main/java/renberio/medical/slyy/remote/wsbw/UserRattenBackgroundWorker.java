/*
 * Inserts, updates or deletes a UserRatten record through the web service on a background thread,
 * then navigates on success. doInBackground saves the request's type in a field; that type picks
 * the service method and is read again in onPostExecute. The advanceFlag passed to the constructor
 * picks the destination screen. A null reply or a non-success code shows a toast and dismisses the
 * waiting dialog.
 */
package renberio.medical.slyy.remote.wsbw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;

import renberio.medical.slyy.AdvancePatientAcitivity;
import renberio.medical.slyy.AdvancePatientSelectorAcitivity;
import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.AdvanceResultRequest;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.UserRatten;
import renberio.medical.slyy.model.UserRattenRequest;
import renberio.medical.slyy.model.UserRattenResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

public class UserRattenBackgroundWorker extends AsyncTask<UserRattenRequest, Integer, UserRattenResponse> {

	private BaseActivity _ctx;
	/**
	 * Opt type of the current request; doInBackground writes it and onPostExecute reads it, which
	 * AsyncTask runs afterwards on the main thread.
	 */
	private int type;
	private int advanceFlag = 0;
	private AdvanceResultRequest advanceResultRequest;

	/**
	 * These are values for advanceFlag, not opt types; they are compared only against the
	 * constructor argument.
	 */
	public static final int ADVANCE_USERRATTEN = 1000;
	public static final int INSERT_USERRATTEN = 2000;
	public static final int UPDATE_USERRATTEN = 3000;
	public static final int DELETE_USERRATTEN = 4000;

	/**
	 * 预住院构造函数
	 */
	public UserRattenBackgroundWorker(BaseActivity context, int advanceFlag, AdvanceResultRequest advanceResultRequest) {
		_ctx = context;
		this.advanceFlag = advanceFlag;
		this.advanceResultRequest = advanceResultRequest;
	}

	@Override
	protected UserRattenResponse doInBackground(UserRattenRequest... params) {
		type = params[0].getType();
		return changeUserRatten(params[0].getUserRatten());
	}

	private UserRattenResponse changeUserRatten(UserRatten userRatten) {
		Gson gson = new Gson();
		String callMethod = null;
		// Only the three BaseBean user-atten opt types map to a service method name.
		switch (type) {
			case BaseBean.OPT_TYPE_UPDATE_USER_ATTEN:
				callMethod = "UPDATEUSERATTEN";
				break;
			case BaseBean.OPT_TYPE_INSERT_USER_ATTEN:
				callMethod = "INSERTUSERATTEN";
				break;
			case BaseBean.OPT_TYPE_DELETE_USER_ATTEN:
				callMethod = "DELETEUSERATTEN";
				break;
		}

		String json = gson.toJson(userRatten);
		// ADVANCE_FLAG is passed where the account worker passes COMMON_FLAG.
		String result = WebServiceRemoter.getInstance(_ctx).call(callMethod, json, WebServiceRemoter.ADVANCE_FLAG, 0);
		return WebServiceRemoter.fromJson(result, UserRattenResponse.class);
	}

	@Override
	protected void onPostExecute(UserRattenResponse userRattenResponse) {
		// A null (empty) reply shows a server error and closes the dialog.
		if (userRattenResponse != null) {
			if (userRattenResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL) {
				Toast.makeText(_ctx, userRattenResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
				_ctx.dismissWaitingDialog();
			} else {
				switch (type) {
					case BaseBean.OPT_TYPE_UPDATE_USER_ATTEN:
					case BaseBean.OPT_TYPE_INSERT_USER_ATTEN:
						// Example: advanceFlag 1000 opens the selector with advanceResultRequest;
						// 2000, 3000 or 4000 open the patient screen; any other value, such as 0,
						// only dismisses the dialog.
						if (advanceFlag == ADVANCE_USERRATTEN) {
							Intent it = new Intent();
							it.setClass(_ctx, AdvancePatientSelectorAcitivity.class);
							// CLEAR_TOP brings an existing instance of the target forward and
							// finishes the activities above it, rather than stacking a new copy.
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle = new Bundle();
							bundle.putSerializable("advanceResultRequest", advanceResultRequest);
							it.putExtras(bundle);
							_ctx.startActivity(it);
						}
						if (advanceFlag == INSERT_USERRATTEN || advanceFlag == UPDATE_USERRATTEN
								|| advanceFlag == DELETE_USERRATTEN) {
							Intent it = new Intent();
							it.setClass(_ctx, AdvancePatientAcitivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							_ctx.startActivity(it);
						}
						_ctx.dismissWaitingDialog();
						break;
				}
			}
		} else {
			Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception), Toast.LENGTH_SHORT).show();
			_ctx.dismissWaitingDialog();
		}
	}
}
