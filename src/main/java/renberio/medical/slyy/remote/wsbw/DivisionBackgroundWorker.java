/*
 * Loads department classes off the UI thread and, on success, opens the division screen with the
 * reply. getDivision posts the first request to GETDEPARTCLASS over the ADVANCE_FLAG channel with
 * the config's center-east flag. It then stamps the parsed reply with the division opt type, which
 * onPostExecute checks first. A failure code toasts the server message and a null reply toasts a
 * fixed server error; both dismiss the waiting dialog.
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
import renberio.medical.slyy.model.DivisionRequest;
import renberio.medical.slyy.model.DivisionResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.ConfigUtil;

public class DivisionBackgroundWorker extends AsyncTask<DivisionRequest, Integer, DivisionResponse> {
	private BaseActivity _ctx;

	public DivisionBackgroundWorker(BaseActivity context) {
		_ctx = context;
	}

	@Override
	protected DivisionResponse doInBackground(DivisionRequest... params) {
		// Only the first request is sent.
		return getDivision(params[0]);
	}

	@Override
	protected void onPostExecute(DivisionResponse divisionResponse) {
		if (divisionResponse != null) {
			switch (divisionResponse.getOptType()) {
			case BaseBean.OPT_TYPE_DIVISION:
				switch (divisionResponse.getResultCode()) {
				case ResultCode.GET_DATA_SUCCESSFUL:
					Intent intent = new Intent(_ctx.getString(R.string.ACTION_DIVISION_ACTIVITY));
					Bundle bundle = new Bundle();
					// The reply goes to the division screen as a Serializable under this key.
					bundle.putSerializable("DivisionResponse", divisionResponse);
					intent.putExtras(bundle);
					_ctx.startActivity(intent);
					_ctx.dismissWaitingDialog();
					break;
				default:
					Toast.makeText(_ctx, divisionResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
				}
				break;
			}
		} else {
			Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception), Toast.LENGTH_SHORT).show();
			_ctx.dismissWaitingDialog();
		}
	}

	private DivisionResponse getDivision(DivisionRequest divisionRequest) {
		Gson gson = new Gson();
		String json = gson.toJson(divisionRequest);
		// The east flag is read from ConfigUtil on every call, so a config change applies to the
		// next request.
		String result = WebServiceRemoter.getInstance(_ctx).call("GETDEPARTCLASS", json, WebServiceRemoter.ADVANCE_FLAG, ConfigUtil.getInstance(_ctx).getConfig().getCenterEastFlag());
		DivisionResponse lir = WebServiceRemoter.fromJson(result, DivisionResponse.class);
		if (lir != null) {
			lir.setOptType(BaseBean.OPT_TYPE_DIVISION);
		}
		return lir;
	}
}
