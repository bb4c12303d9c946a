/*
 * Sends a lab-result detail request to the web service on a background thread, then opens the
 * detail screen or shows a message on the UI thread. doInBackground hands the first request to
 * getLisDetail, which sends it as JSON to "GetExamItem" and parses the reply. onPostExecute
 * branches on whether the reply parsed and whether its result code is a success. Every branch
 * closes the caller's waiting dialog.
 */
package renberio.medical.slyy.remote.wsbw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.LisMedicalDetailRequest;
import renberio.medical.slyy.model.LisMedicalDetailResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;

/**
 * 病历检验详细信息查询后台工作者
 */
public class LisMedicalDetailBackgroundWorker extends AsyncTask<LisMedicalDetailRequest, Integer,LisMedicalDetailResponse>{
		
	/**
	 * The starting activity serves as the Context for the remote call in the background and as the
	 * target of all UI work in onPostExecute.
	 */
	private BaseActivity _ctx;
	
	public LisMedicalDetailBackgroundWorker(BaseActivity context)
	{
		_ctx = context;
	}

	@Override
	protected LisMedicalDetailResponse doInBackground(LisMedicalDetailRequest... params) {
		// Only the first request is used. Executing with no arguments would throw
		// ArrayIndexOutOfBoundsException here.
		return getLisDetail(params[0]);
	}
	
	
	@Override
	protected void onPostExecute(LisMedicalDetailResponse lisMedicalDetailResponse) {
		// A null response (an empty reply) shows a server error and closes the waiting dialog.
		if(lisMedicalDetailResponse!= null)
		{
			// Any code other than GET_DATA_SUCCESSFUL shows the server's own message instead of
			// opening a screen.
			if(lisMedicalDetailResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL)
			{
				Toast.makeText(_ctx, lisMedicalDetailResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
				_ctx.dismissWaitingDialog();
			}
			else
			{
				Intent intent = new Intent(_ctx.getString(R.string.ACTION_MEDICAL_LIS_DETAIL_ACTIVITY));
				Bundle bundle = new Bundle();
				// The whole response travels as one serializable extra, so the opened screen must
				// read it under this same key.
				bundle.putSerializable("LisMedicalDetailResponse", lisMedicalDetailResponse);
				intent.putExtras(bundle);		
				_ctx.startActivity(intent);
				_ctx.dismissWaitingDialog();
			}
		}
		else
		{
			Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception), Toast.LENGTH_SHORT).show();
			_ctx.dismissWaitingDialog();
		}
	}

	
	private LisMedicalDetailResponse getLisDetail(LisMedicalDetailRequest lisMedicalDetailRequest){		
		Gson gson = new Gson();
		String para = gson.toJson(lisMedicalDetailRequest);	
		String result = WebServiceRemoter.getInstance(_ctx).call("GetExamItem", para,
				WebServiceRemoter.COMMON_FLAG,0);
		// A reply that fromJson cannot turn into a response becomes null and reaches onPostExecute
		// unchanged.
		return WebServiceRemoter.fromJson(result, LisMedicalDetailResponse.class);
	}
}
