/*
 * Changes a user's password through the web service and, on success, stores the updated user as
 * the session and closes the current screen. doInBackground acts only for operation type 2 and
 * calls modifyPassword. modifyPassword sends the whole user as JSON to "ModifyPassword" and copies
 * the reply's status and hash back into that same object. onPostExecute shows the server's message
 * and, on failure, closes the waiting dialog.
 */
package renberio.medical.slyy.remote.wsbw;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.User;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.SessionUtil;

/**
 * 修改密码后台工作者
 */
public class ModifyPasswdBackgroundWorker extends AsyncTask< User, Integer, User >
{

	private BaseActivity _ctx;

	public ModifyPasswdBackgroundWorker( BaseActivity context )
	{
		_ctx = context;
		
	}

	@Override
	protected User doInBackground( User... params )
	{		
		User user = null;
		// Only operation type 2 sends a request. Any other type returns null, which onPostExecute
		// shows as a server error, as it does an empty reply.
		switch( params[0].getOptType() )
		{
			
			case 2:{
				user = modifyPassword( params[0] );
				break;
			}
			
			default:
				break;
		}
		return user;
	}

	@Override
	protected void onPostExecute( User user )
	{		
		if( user != null )
		{
			// The user returned from doInBackground is the object passed in, so its type is still
			// 2 and the case below is the only one reached.
			switch( user.getOptType() )
			{				
				case 2:				//修改密码操作类型
					if( user.getResultCode() != ResultCode.GET_DATA_SUCCESSFUL )
					{
						Toast.makeText( _ctx, user.getResultMessage(), Toast.LENGTH_LONG ).show();
						_ctx.dismissWaitingDialog();
					}
					else{
						// The user is marked bound before it is saved, so the stored session
						// carries that flag together with the new hash.
						user.setBind(true);
						SessionUtil.getInstance( _ctx ).saveSession( user );
						Toast.makeText( _ctx, user.getResultMessage(), Toast.LENGTH_LONG ).show();
						// On success the activity is finished instead of just closing its dialog,
						// so the user leaves the password screen.
						_ctx.finish();
					}
					break;
			}
		}
		else
		{
			Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception), Toast.LENGTH_SHORT).show();
			_ctx.dismissWaitingDialog();
		}
		
	}

	/**
	 * 修改用户密码
	 * @param user 用户信息
	 * @return 用户信息
	 */
	private User modifyPassword(final User user){
		Gson gson = new Gson();
		String para = gson.toJson(user);
		String result = WebServiceRemoter.getInstance(_ctx).call("ModifyPassword", para , WebServiceRemoter.COMMON_FLAG,0);	
		
		User u=WebServiceRemoter.fromJson(result,User.class);
		if (u == null) {
			// An empty or unparsable reply gives null, which onPostExecute reports as a server
			// error.
			return null;
		}
		
		
		// Only the result code, message and hash come from the reply. Every other field, including
		// the operation type, keeps the caller's value.
		user.setResultCode(u.getResultCode());
		user.setResultMessage(u.getResultMessage());
		user.setHash(u.getHash());
		
		return user;		//返回用户信息
		
	}
}
