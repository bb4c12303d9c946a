/*
 * Loads department details off the UI thread and, on success, opens the sub-division screen with
 * the reply. getDivisionSub posts the first request to GETDEPARTINFO over the ADVANCE_FLAG channel
 * with the config's center-east flag. It then stamps the parsed reply with the division-sub opt
 * type, the only case onPostExecute handles. A failure code toasts the server message and a null
 * reply toasts a fixed server error, and each of these paths dismisses the waiting dialog.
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
import renberio.medical.slyy.model.DivisionSubRequest;
import renberio.medical.slyy.model.DivisionSubResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.ConfigUtil;

public class DivisionSubBackgroundWorker extends AsyncTask<DivisionSubRequest, Integer, DivisionSubResponse> {
	private BaseActivity _ctx;

	public DivisionSubBackgroundWorker(BaseActivity context) {
		_ctx = context;
	}

	@Override
	protected DivisionSubResponse doInBackground(DivisionSubRequest... params) {
		// Only params[0] is sent; later requests passed to execute are ignored.
		return getDivisionSub(params[0]);
	}

	@Override
	protected void onPostExecute(DivisionSubResponse divisionSubResponse) {
		if (divisionSubResponse != null) {
			// Because getDivisionSub stamps every non-null reply, this one case always matches;
			// any other opt type would leave the dialog showing.
			switch (divisionSubResponse.getOptType()) {
			case BaseBean.OPT_TYPE_DIVISION_SUB:
				switch (divisionSubResponse.getResultCode()) {
				case ResultCode.GET_DATA_SUCCESSFUL:
					Intent intent = new Intent(_ctx.getString(R.string.ACTION_DIVISONSUB_ACTIVITY));
					Bundle bundle = new Bundle();
					// The sub-division screen receives the reply as a Serializable under this key.
					bundle.putSerializable("DivisionSubResponse", divisionSubResponse);
					intent.putExtras(bundle);
					_ctx.startActivity(intent);
					_ctx.dismissWaitingDialog();
					break;
				default:
					Toast.makeText(_ctx, divisionSubResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
				}
				break;
			}
		} else {
			Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception), Toast.LENGTH_SHORT).show();
			_ctx.dismissWaitingDialog();
		}
	}

	private DivisionSubResponse getDivisionSub(DivisionSubRequest divisionSubRequest) {
		Gson gson = new Gson();
		String json = gson.toJson(divisionSubRequest);
		String result = WebServiceRemoter.getInstance(_ctx).call("GETDEPARTINFO", json, WebServiceRemoter.ADVANCE_FLAG, ConfigUtil.getInstance(_ctx).getConfig().getCenterEastFlag());
		DivisionSubResponse lir = WebServiceRemoter.fromJson(result, DivisionSubResponse.class);
		if (lir != null) {
			// The stamp is what lets onPostExecute's outer switch match this reply.
			lir.setOptType(BaseBean.OPT_TYPE_DIVISION_SUB);
		}
		return lir;
	}
}
