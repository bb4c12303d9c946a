/*
 * Loads a doctor's duty schedule and the doctor's details in one background task and opens the
 * main tab screen with both. doInBackground makes two calls in turn to "GETDOCTORDUTY" and
 * "GETDOCTORINFO" and merges the replies into one response. That response takes its status from
 * the schedule reply and is set to null when the schedule or its doctor is missing. onPostExecute
 * shows the message and, on success, forwards the schedule, the doctor, a request built from the
 * doctor ID, and the image URL and flag given at construction.
 */
package renberio.medical.slyy.remote.wsbw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.AdvanceResultRequest;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.DoctorItem;
import renberio.medical.slyy.model.LisDoctorResponse;
import renberio.medical.slyy.model.ScheduleAndDoctorRequest;
import renberio.medical.slyy.model.ScheduleAndDoctorResponse;
import renberio.medical.slyy.model.ScheduleResponse;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.ConfigUtil;

/**
 * 医生排班及医生信息查询后台工作者
 */
public class ScheduleAndDoctorBackgroundWorker extends AsyncTask< ScheduleAndDoctorRequest, Integer, ScheduleAndDoctorResponse >
{
    /**
     * Built only in the success branch of onPostExecute, where it goes into the bundle that starts
     * the next screen.
     */
    AdvanceResultRequest advanceResultRequest;
	private BaseActivity _ctx;
	/**
	 * imageUrl and fromFlag are not used here; both are passed through unchanged as extras of the
	 * started screen.
	 */
	private String imageUrl;
	private int fromFlag;
	public ScheduleAndDoctorBackgroundWorker( BaseActivity context , String imageUrl , int fromFlag)
	{
		_ctx = context;
		this.imageUrl = imageUrl;
		this.fromFlag = fromFlag;
	}

	@Override
	protected ScheduleAndDoctorResponse doInBackground( ScheduleAndDoctorRequest... params )
	{		
		// The schedule call runs first and the doctor call second, both on the same background
		// thread. The doctor call runs even when the schedule reply is empty.
		ScheduleAndDoctorResponse response = new ScheduleAndDoctorResponse();
		response.setScheduleResponse(getScheduleResponse(params[0]));
		DoctorItem doctorItem = new DoctorItem();
		// The doctor lookup sends only the doctor ID taken from the schedule request.
		doctorItem.setDoctor_ID(params[0].getDoctor_id());
		LisDoctorResponse doctors = getDoctorItem(doctorItem);
		// Only the first doctor in the reply is kept; a reply without one leaves it unset.
		if (doctors != null && doctors.getDoctorList() != null && !doctors.getDoctorList().isEmpty()) {
			response.setDoctorItem(doctors.getDoctorList().get(0));
		}
		// The type is set so that onPostExecute's switch matches. Every non-null response leaving
		// this method carries OPT_TYPE_SCHEDULE_DOCTOR.
		response.setOptType(BaseBean.OPT_TYPE_SCHEDULE_DOCTOR);
		// An empty schedule reply, or a schedule without its doctor, is shown as a server error.
		if (response.getScheduleResponse() == null
				|| response.getScheduleResponse().getResultCode() == ResultCode.GET_DATA_SUCCESSFUL && response.getDoctorItem() == null) {
			// && binds tighter than ||. A schedule reply with a failure code is therefore kept
			// even when no doctor was found, and its own message reaches the user.
			return null;
		}
        // The merged status comes from the schedule reply alone. The doctor reply's own result
        // code is never checked.
        response.setResultMessage(response.getScheduleResponse().getResultMessage());
        response.setResultCode(response.getScheduleResponse().getResultCode());
		return response;
	}
	
	
	@Override
	protected void onPostExecute( ScheduleAndDoctorResponse scheduleandDoctorResponse )
	{		
		if( scheduleandDoctorResponse != null )
		{
			switch( scheduleandDoctorResponse.getOptType() )
			{				
				case BaseBean.OPT_TYPE_SCHEDULE_DOCTOR:				//排班及医生信息查询操作类型
					// A failed schedule query shows the server's message and stays on the current
					// screen.
					if( scheduleandDoctorResponse.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL )
					{
						Toast.makeText( _ctx, scheduleandDoctorResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
						_ctx.dismissWaitingDialog();
					}
					else{
                        // Success also shows the server's message before the main tab screen
                        // opens.
                        Toast.makeText( _ctx, scheduleandDoctorResponse.getResultMessage(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent( _ctx.getString( R.string.ACTION_MAINTAB_ACTIVITY) );
                        Bundle bundle = new Bundle();     

                        bundle.putSerializable( "ScheduleResponse", scheduleandDoctorResponse.getScheduleResponse());
                        bundle.putSerializable( "DoctorItem", scheduleandDoctorResponse.getDoctorItem());                                     
                        advanceResultRequest = new AdvanceResultRequest();
                        // The doctor item is never null here, because doInBackground returns null
                        // for a successful schedule without a doctor.
                        advanceResultRequest.setDid(scheduleandDoctorResponse.getDoctorItem().getDoctor_ID());
                        advanceResultRequest.setCtrl_id("0");
                        bundle.putSerializable( "advanceResultRequest" , advanceResultRequest);	
                        intent.putExtras( bundle );	

                        // These two extras are added after putExtras and sit beside the bundle's
                        // entries in the same extras.
                        intent.putExtra("imageUrl",imageUrl);
                        intent.putExtra("fromFlag",fromFlag);
                        _ctx.startActivity(intent);
                        _ctx.dismissWaitingDialog();

					}
					break;
			}
		}
		else
		{
			Toast.makeText( _ctx, _ctx.getString(R.string.error_server_exception), Toast.LENGTH_SHORT).show();
			_ctx.dismissWaitingDialog();
		}
		
	}

	private ScheduleResponse getScheduleResponse( ScheduleAndDoctorRequest scheduleAndDoctorRequest ){		
        Gson gson = new Gson();
        String para = gson.toJson( scheduleAndDoctorRequest );	
        // Both calls use ADVANCE_FLAG and read the center flag from the stored config on each
        // call, so a config change affects the next query.
        String result = WebServiceRemoter.getInstance( _ctx).call("GETDOCTORDUTY", para,
        		WebServiceRemoter.ADVANCE_FLAG,ConfigUtil.getInstance(_ctx).getConfig().getCenterEastFlag());
        return WebServiceRemoter.fromJson( result, ScheduleResponse.class );
}
	
	private LisDoctorResponse getDoctorItem( DoctorItem doctorItem){		
        Gson gson = new Gson();
        String para = gson.toJson( doctorItem );	
        // Only the doctor ID is set on the item sent, and the reply is parsed as a list of
        // doctors.
        String result = WebServiceRemoter.getInstance( _ctx).call("GETDOCTORINFO", para ,
        		WebServiceRemoter.ADVANCE_FLAG,ConfigUtil.getInstance(_ctx).getConfig().getCenterEastFlag());
        return WebServiceRemoter.fromJson( result, LisDoctorResponse.class );
}
	
}
