/*
 * Queries the web service for the lab report types of a record on a background thread, then opens
 * the item screen with the reply or shows a message. getLisItem sends the first request as JSON to
 * "GetExamRepType", parses the reply and tags it with an operation type. onPostExecute then
 * branches on a null reply and on the result code. The caller's waiting dialog is closed on every
 * path.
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
import renberio.medical.slyy.model.LisMedicalTypeRequest;
import renberio.medical.slyy.model.LisMedicalTypeResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

/**
 * 病历检验项目查询后台工作者
 */
public class LisMedicalItemBackgroundWorker extends AsyncTask<LisMedicalTypeRequest, Integer,LisMedicalTypeResponse>{
		
	/**
	 * The calling activity is used as the Context for the remote call and as the host for toasts,
	 * the new screen and the waiting dialog.
	 */
	private BaseActivity _ctx;
	
	public LisMedicalItemBackgroundWorker(BaseActivity context)
	{
		_ctx = context;
	}

	@Override
	protected LisMedicalTypeResponse doInBackground(LisMedicalTypeRequest... params) {
		// Extra requests are ignored. A call with none fails here with
		// ArrayIndexOutOfBoundsException.
		return getLisItem(params[0]);
	}
	
	
	@Override
	protected void onPostExecute(LisMedicalTypeResponse lisMedicalTypeResponse) {
		// A null response (an empty reply) shows a server error and closes the waiting dialog.
		if(lisMedicalTypeResponse != null)
		{
			// A non-success code shows the message the server sent back.
			if(lisMedicalTypeResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL)
			{
				Toast.makeText(_ctx, lisMedicalTypeResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
				_ctx.dismissWaitingDialog();
			}
			else
			{
				Intent intent = new Intent(_ctx.getString(R.string.ACTION_MEDICAL_LIS_ITEM_ACTIVITY));
				Bundle bundle = new Bundle();
				// The opened screen gets the tagged response as a single serializable extra under
				// this key.
				bundle.putSerializable("LisMedicalTypeResponse", lisMedicalTypeResponse);
				intent.putExtras(bundle);		
				_ctx.startActivity(intent);
				_ctx.dismissWaitingDialog();
			}//end if
		}
		else
		{
			Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception), Toast.LENGTH_SHORT).show();
			_ctx.dismissWaitingDialog();
		}//end if
	}

	
	private LisMedicalTypeResponse getLisItem(LisMedicalTypeRequest lisMedicalTypeRequest){		
		Gson gson = new Gson();
		String para = gson.toJson(lisMedicalTypeRequest);	
		String result =  WebServiceRemoter.getInstance(_ctx).call("GetExamRepType", para,
				WebServiceRemoter.COMMON_FLAG,0);
		LisMedicalTypeResponse lir =  WebServiceRemoter.fromJson(result, LisMedicalTypeResponse.class);
		// Only a parsed reply can be tagged. A null is passed on as is, so onPostExecute reports a
		// server error.
		if (lir != null) {
			// The operation type is set here because the server reply does not supply it, so later
			// readers can tell this response's origin.
			lir.setOptType(BaseBean.OPT_TYPE_GET_MEDICAL_LIS_ITEM);
		}
		return lir;
	}
}
