/*
 * Runs account operations against the remote web service off the main thread and applies their
 * outcome to the calling screen. doInBackground picks one private method per operation from the
 * request User's opt type. Each method serializes a request with Gson, calls a named service
 * method through WebServiceRemoter, and returns a User that still carries the request's opt type,
 * so onPostExecute can branch on it again. On the main thread onPostExecute toasts the server
 * message, merges fields from the stored session into the result where needed, saves the session,
 * and then finishes or navigates from the activity or just dismisses its waiting dialog. Any
 * exception in the background step yields null, which onPostExecute turns into a generic
 * server-error toast.
 */
package renberio.medical.slyy.remote.wsbw;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.R;
import renberio.medical.slyy.model.BaseBean;
import renberio.medical.slyy.model.BindIMEIBean;
import renberio.medical.slyy.model.FindPasswdBack;
import renberio.medical.slyy.model.MedicalVerifyRequest;
import renberio.medical.slyy.model.User;
import renberio.medical.slyy.remote.ResultCode;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.SessionUtil;

public class UserBackgroundWorker extends AsyncTask<User, Integer, User> {
	/**
	 * Activity that started the task; it supplies resources, the session store and
	 * WebServiceRemoter, and it receives every UI update in onPostExecute.
	 */
	private BaseActivity _ctx;

	public UserBackgroundWorker(BaseActivity context) {
		_ctx = context;
	}

	@Override
	protected void onPostExecute(User result) {
		// Null arrives when any background step threw, including a reply Gson could not turn into
		// an object, or when the opt type matched no case in doInBackground.
		if (result == null) {
			Toast.makeText(_ctx, _ctx.getString(R.string.error_server_exception), Toast.LENGTH_SHORT).show();
			_ctx.dismissWaitingDialog();
		} else {

			// This dispatch works because each background method returns either the request itself
			// or the parsed reply with the request's opt type copied onto it.
			switch (result.getOptType()) {
			case BaseBean.OPT_TYPE_REGESTRY_NEW_USER:
				if (result.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL) {
					// Here result is the request object, holding the form fields plus the hash and
					// UHSID from the reply; marking it bound before saveSession stores it as the
					// new session.
					result.setBind(true);
					SessionUtil.getInstance(_ctx).saveSession(result);
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(_ctx.getString(R.string.ACTION_MAIN_ACTIVITY));
					_ctx.startActivity(intent);
					// Result code 1 reaches the activity that started this one through
					// onActivityResult; the login case below finishes without setting it.
					_ctx.setResult(1);
					_ctx.finish();
				} else {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
				}
				break;
			case BaseBean.OPT_TYPE_USER_LOGIN:
				if (result.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL) {
					// Here result is the parsed login reply, not the request, so the saved session
					// holds what the service returned plus the bind flag.
					result.setBind(true);
					SessionUtil.getInstance(_ctx).saveSession(result);

					Intent intent = new Intent(_ctx.getString(R.string.ACTION_MAIN_ACTIVITY));
					_ctx.startActivity(intent);
					_ctx.finish();

				} else {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
				}
				break;
			case BaseBean.OPT_TYPE_EDIT_USER_INFO:
				if (result.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL) {
					// The result is the edit request with the server's hash and UHSID; the copies
					// below replace its identity, patient and exam fields with the session's, so
					// the saved session takes only the remaining edited fields from the form.
					result.setBind(true);
					// keep the patient data of the current session
					result.setOutPatiID(SessionUtil.getInstance(_ctx).getSession().getOutPatiID());
					result.setPatiID(SessionUtil.getInstance(_ctx).getSession().getPatiID());
					// The stored sessionPatiID card number is upper-cased, so any lower-case letter in it is
					// saved in upper case. A null sessionPatiID card in the session would throw here.
					result.setUIdCard(SessionUtil.getInstance(_ctx).getSession().getUIdCard().toUpperCase());
					result.setURealNm(SessionUtil.getInstance(_ctx).getSession().getURealNm());
					result.setUTel(SessionUtil.getInstance(_ctx).getSession().getUTel());
					result.setMembCode(SessionUtil.getInstance(_ctx).getSession().getMembCode());
					result.setMembPass(SessionUtil.getInstance(_ctx).getSession().getMembPass());
					result.setAppExamPW(SessionUtil.getInstance(_ctx).getSession().getAppExamPW());
					result.setPatiName(SessionUtil.getInstance(_ctx).getSession().getPatiName());
					result.setPatiSex(SessionUtil.getInstance(_ctx).getSession().getPatiSex());
					result.setPatiAge(SessionUtil.getInstance(_ctx).getSession().getPatiAge());
					result.setPatiCom(SessionUtil.getInstance(_ctx).getSession().getPatiCom());
					result.setSeq(SessionUtil.getInstance(_ctx).getSession().getSeq());
					result.setEastOutPatiID(SessionUtil.getInstance(_ctx).getSession().getEastOutPatiID());
					result.setRegNo(SessionUtil.getInstance(_ctx).getSession().getRegNo());
					SessionUtil.getInstance(_ctx).saveSession(result);
					_ctx.finish();
				} else {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
				}
				break;
			case BaseBean.OPT_TYPE_BIND_IMEI:
				if (result.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL) {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					// The bind flag is set on the object getSession returns; saveSession is not
					// called in this case.
					SessionUtil.getInstance(_ctx).getSession().setBind(true);
					_ctx.dismissWaitingDialog();

					_ctx.repaint(null);
				} else {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
				}
				break;
			case BaseBean.OPT_TYPE_UNBIND_IMEI:
				if (result.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL) {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
					_ctx.repaint(null);
				} else {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
				}
				break;
			case BaseBean.OPT_TYPE_CHECK_IMEI:
				// The IMEI check is the only case whose failure branch also changes state: the
				// session bind flag follows the outcome, true on success and false otherwise.
				if (result.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL) {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					SessionUtil.getInstance(_ctx).getSession().setBind(true);
					_ctx.dismissWaitingDialog();
				} else {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					SessionUtil.getInstance(_ctx).getSession().setBind(false);
					_ctx.dismissWaitingDialog();
				}
				break;
			case BaseBean.OPT_TYPE_VERIFY_CARD_OUT:
				if (result.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL) {

					// result is the request with the reply's result code, out-patient ID,
					// EastOutPatiID and registration number; the session's profile and exam fields
					// are merged in below before saving.
					result.setBind(true);
					result.setUSex(SessionUtil.getInstance(_ctx).getSession().getUSex());
					result.setUEamil(SessionUtil.getInstance(_ctx).getSession().getUEamil());
					String sessionRealName = SessionUtil.getInstance(_ctx).getSession().getURealNm();
					String sessionPatiID = SessionUtil.getInstance(_ctx).getSession().getPatiID();
					// The session's patient sessionPatiID is kept only when the verified real name equals the
					// session's. A different person never inherits it. The result's real name must
					// be non-null or this throws.
					if (result.getURealNm().equals(sessionRealName)) {
						// Example: session name "A" and verified name "A" keep the session's
						// patient ID; verified name "B" leaves whatever patient ID the request
						// carried.
						result.setPatiID(sessionPatiID);
					}
					// Member code, exam password and exam details come from the session in both
					// card verify cases, so a card verification keeps an earlier exam verification
					// in the saved session.
					result.setMembCode(SessionUtil.getInstance(_ctx).getSession().getMembCode());
					result.setMembPass(SessionUtil.getInstance(_ctx).getSession().getMembPass());
					result.setAppExamPW(SessionUtil.getInstance(_ctx).getSession().getAppExamPW());
					result.setPatiName(SessionUtil.getInstance(_ctx).getSession().getPatiName());
					result.setPatiSex(SessionUtil.getInstance(_ctx).getSession().getPatiSex());
					result.setPatiAge(SessionUtil.getInstance(_ctx).getSession().getPatiAge());
					result.setPatiCom(SessionUtil.getInstance(_ctx).getSession().getPatiCom());
					result.setSeq(SessionUtil.getInstance(_ctx).getSession().getSeq());
					// Hash and UHSID come from the session because neither verify method copies
					// them from its reply.
					result.setHash(SessionUtil.getInstance(_ctx).getSession().getHash());
					result.setUHSID(SessionUtil.getInstance(_ctx).getSession().getUHSID());

					SessionUtil.getInstance(_ctx).saveSession(result);

					_ctx.finish();

				} else {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
				}

				break;
			case BaseBean.OPT_TYPE_VERIFY_CARD_IN:
				if (result.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL) {

					// verifyIn copies only the out-patient ID from its reply, and the name match
					// below replaces even that with the session's value.
					result.setBind(true);
					result.setUSex(SessionUtil.getInstance(_ctx).getSession().getUSex());
					result.setUEamil(SessionUtil.getInstance(_ctx).getSession().getUEamil());
					String sessionRealName = SessionUtil.getInstance(_ctx).getSession().getURealNm();
					// Out-patient sessionPatiID, sessionPatiID card and phone are kept only when the verified real name
					// matches the session's.
					if (result.getURealNm().equals(sessionRealName)) {
						result.setOutPatiID(SessionUtil.getInstance(_ctx).getSession().getOutPatiID());
						result.setUIdCard(SessionUtil.getInstance(_ctx).getSession().getUIdCard());
						result.setUTel(SessionUtil.getInstance(_ctx).getSession().getUTel());
					}
					result.setMembCode(SessionUtil.getInstance(_ctx).getSession().getMembCode());
					result.setMembPass(SessionUtil.getInstance(_ctx).getSession().getMembPass());
					result.setAppExamPW(SessionUtil.getInstance(_ctx).getSession().getAppExamPW());
					result.setPatiName(SessionUtil.getInstance(_ctx).getSession().getPatiName());
					result.setPatiSex(SessionUtil.getInstance(_ctx).getSession().getPatiSex());
					result.setPatiAge(SessionUtil.getInstance(_ctx).getSession().getPatiAge());
					result.setPatiCom(SessionUtil.getInstance(_ctx).getSession().getPatiCom());
					result.setSeq(SessionUtil.getInstance(_ctx).getSession().getSeq());
					result.setHash(SessionUtil.getInstance(_ctx).getSession().getHash());
					result.setUHSID(SessionUtil.getInstance(_ctx).getSession().getUHSID());

					SessionUtil.getInstance(_ctx).saveSession(result);
					// Unlike the out-patient verify, this path reports result code 1 to the
					// calling activity before finishing.
					_ctx.setResult(1);
					_ctx.finish();

				} else {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
				}

				break;
			case BaseBean.OPT_TYPE_VERIFY_MEDICAL:
				if (result.getResultCode() == ResultCode.GET_DATA_SUCCESSFUL) {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					// verifyMedical returns the request with the exam fields from the reply, and
					// that object is saved whole as the session.
					result.setBind(true);
					SessionUtil.getInstance(_ctx).saveSession(result);
					_ctx.setResult(1);
					_ctx.finish();
				} else {
					Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
					_ctx.dismissWaitingDialog();
				}
				break;
			case BaseBean.OPT_TYPE_FIND_PASSWD_BACK:
				// Password reset shows the server message whatever the result code and leaves the
				// session untouched.
				Toast.makeText(_ctx, result.getResultMessage(), Toast.LENGTH_SHORT).show();
				_ctx.dismissWaitingDialog();
				break;
			}
		}
	}

	/**
	 * Runs on the worker thread and reads only params[0]; an empty argument array throws inside
	 * the try and yields null, and an opt type outside the listed cases also falls through to the
	 * null return.
	 */
	@Override
	protected User doInBackground(User... params) {
		try {
			switch (params[0].getOptType()) {
			case BaseBean.OPT_TYPE_REGESTRY_NEW_USER:
				return regestry(params[0]);
			case BaseBean.OPT_TYPE_USER_LOGIN:
				return login(params[0]);
			case BaseBean.OPT_TYPE_EDIT_USER_INFO:
				// the edit call needs the hash of the current session
				params[0].setHash(SessionUtil.getInstance(_ctx).getSession().getHash());
				return modify(params[0]);
			case BaseBean.OPT_TYPE_BIND_IMEI:
				return bindIMEI(params[0]);
			case BaseBean.OPT_TYPE_UNBIND_IMEI:
				return unbindIMEI(params[0]);
			case BaseBean.OPT_TYPE_CHECK_IMEI:
				return checkIMEI(params[0]);
			case BaseBean.OPT_TYPE_FIND_PASSWD_BACK:
				return findPasswdBack(params[0]);
			case BaseBean.OPT_TYPE_VERIFY_CARD_IN:
				return verifyIn(params[0]);
			case BaseBean.OPT_TYPE_VERIFY_CARD_OUT:
				return verifyOut(params[0]);
			case BaseBean.OPT_TYPE_VERIFY_MEDICAL:
				return verifyMedical(params[0]);
			}
		} catch (Exception e) {
			// Every failure, for example a network error or a null from Gson on an empty reply
			// followed by a getter call, is only logged; the null return is the one failure signal
			// onPostExecute sees.
			Log.e("exception", e.toString());
		}
		return null;
	}

	/**
	 * Registration needs the device IMEI from the session store. With it, the full User goes to
	 * RegisterNewUser and only the result code, message, hash and UHSID are copied from the reply
	 * onto the request, which is returned so its opt type and form fields survive.
	 */
	private User regestry(User user) {
		String imei = SessionUtil.getInstance(_ctx).getIMEI();

		// A null IMEI and an empty IMEI are treated alike.
		if (imei != null && !"".equals(imei)) {
			user.setImei(imei);
			Gson gson = new Gson();
			String json = gson.toJson(user);

			// 4. call WebService
			String result = WebServiceRemoter.getInstance(_ctx).call("RegisterNewUser", json, WebServiceRemoter.COMMON_FLAG, 0);
			// 5. json -> object
			User u = gson.fromJson(result, User.class);
			user.setResultCode(u.getResultCode());
			user.setResultMessage(u.getResultMessage());
			user.setHash(u.getHash());
			user.setUHSID(u.getUHSID());
		} else {
			user.setResultCode(ResultCode.DEVICE_HAVE_NO_IMEI);
			// onPostExecute toasts this message in the registration case, as it does any result
			// message.
			user.setResultMessage(_ctx.getString(R.string.error_device_no_imei));
		}

		return user;
	}

	/**
	 * Sends the whole User, with the hash set by doInBackground, to EditUserInfo and copies back
	 * the same four reply fields as registration.
	 */
	private User modify(User user) {
		Gson gson = new Gson();
		String json = gson.toJson(user);

		// 4. call WebService
		String result = WebServiceRemoter.getInstance(_ctx).call("EditUserInfo", json, WebServiceRemoter.COMMON_FLAG, 0);
		// 5. json -> object
		User u = gson.fromJson(result, User.class);
		user.setResultCode(u.getResultCode());
		user.setResultMessage(u.getResultMessage());
		user.setHash(u.getHash());
		user.setUHSID(u.getUHSID());

		return user;
	}

	/**
	 * Returns the request updated with the reply's result, out-patient ID, EastOutPatiID and
	 * registration number.
	 */
	private User verifyOut(User user) {
		Gson gson = new Gson();
		String json = gson.toJson(user);

		// 4. call WebService
		String result = WebServiceRemoter.getInstance(_ctx).call("VerifyUserInfoOut", json, WebServiceRemoter.COMMON_FLAG, 0);

		// 5. json -> object
		User u = gson.fromJson(result, User.class);
		user.setResultCode(u.getResultCode());
		user.setResultMessage(u.getResultMessage());
		user.setOutPatiID(u.getOutPatiID());
		user.setEastOutPatiID(u.getEastOutPatiID());
		user.setRegNo(u.getRegNo());

		return user;
	}

	/**
	 * Like verifyOut, but only the out-patient ID is taken from the VerifyUserInfoIn reply.
	 */
	private User verifyIn(User user) {
		Gson gson = new Gson();
		String json = gson.toJson(user);

		// 4. call WebService
		String result = WebServiceRemoter.getInstance(_ctx).call("VerifyUserInfoIn", json, WebServiceRemoter.COMMON_FLAG, 0);

		// 5. json -> object
		User u = gson.fromJson(result, User.class);
		user.setResultCode(u.getResultCode());
		user.setResultMessage(u.getResultMessage());
		user.setOutPatiID(u.getOutPatiID());

		return user;
	}

	private User login(User user) {
		// u starts as the request so that the no-IMEI branch can return it carrying an error code;
		// on the normal path the parsed UserLogin reply replaces it.
		User u = user;
		String imei = SessionUtil.getInstance(_ctx).getIMEI();

		if (imei != null && !"".equals(imei)) {
			user.setImei(imei);
			Gson gson = new Gson();
			String json = gson.toJson(user);

			// 4. call WebService
			String result = WebServiceRemoter.getInstance(_ctx).call("UserLogin", json, WebServiceRemoter.COMMON_FLAG, 0);
			// 5. json -> object
			u = gson.fromJson(result, User.class);
			// The reply's opt type is overwritten with the request's so that onPostExecute reaches
			// the login case.
			u.setOptType(user.getOptType());
		} else {
			u.setResultCode(ResultCode.DEVICE_HAVE_NO_IMEI);
			u.setResultMessage(_ctx.getString(R.string.error_device_no_imei));
			return u;
		}
		return u;
	}

	private User bindIMEI(User user) {
		// The IMEI calls send only the IMEI and user sessionPatiID, not the whole User.
		BindIMEIBean bindIMEI = new BindIMEIBean();
		bindIMEI.setIMEI(user.getImei());
		bindIMEI.setUserId(user.getUserId());

		Gson gson = new Gson();
		String json = gson.toJson(bindIMEI);

		// 4. call WebService
		String result = WebServiceRemoter.getInstance(_ctx).call("BindImei", json, WebServiceRemoter.COMMON_FLAG, 0);
		// 5. json -> object
		User u = gson.fromJson(result, User.class);
		// The parsed BindImei reply itself is returned, not the request; only the opt type is
		// restored from the request.
		u.setOptType(user.getOptType());

		return u;
	}

	/**
	 * Same shape as bindIMEI, sent to RemoveImei.
	 */
	private User unbindIMEI(User user) {
		BindIMEIBean bindIMEI = new BindIMEIBean();
		bindIMEI.setIMEI(user.getImei());
		bindIMEI.setUserId(user.getUserId());

		Gson gson = new Gson();
		String json = gson.toJson(bindIMEI);

		// 4. call WebService
		String result = WebServiceRemoter.getInstance(_ctx).call("RemoveImei", json, WebServiceRemoter.COMMON_FLAG, 0);
		// 5. json -> object
		User u = gson.fromJson(result, User.class);
		u.setOptType(user.getOptType());

		return u;
	}

	/**
	 * Same shape as bindIMEI, sent to VerifyImei.
	 */
	private User checkIMEI(User user) {
		BindIMEIBean bindIMEI = new BindIMEIBean();
		bindIMEI.setIMEI(user.getImei());
		bindIMEI.setUserId(user.getUserId());

		Gson gson = new Gson();
		String json = gson.toJson(bindIMEI);
		// 4. call WebService
		String result = WebServiceRemoter.getInstance(_ctx).call("VerifyImei", json, WebServiceRemoter.COMMON_FLAG, 0);
		// 5. json -> object
		User u = gson.fromJson(result, User.class);
		u.setOptType(user.getOptType());

		return u;
	}

	/**
	 * Sends user ID, email and IMEI to ResetPassword in a FindPasswdBack bean and returns the
	 * reply with the opt type restored; unlike login and registration, it makes no IMEI presence
	 * check.
	 */
	private User findPasswdBack(User user) {
		FindPasswdBack fpb = new FindPasswdBack();
		fpb.setUserId(user.getUserId());
		fpb.setUEamil(user.getUEamil());
		fpb.setIMEI(user.getImei());
		Gson gson = new Gson();
		String json = gson.toJson(fpb);

		String result = WebServiceRemoter.getInstance(_ctx).call("ResetPassword", json, WebServiceRemoter.COMMON_FLAG, 0);

		User u = gson.fromJson(result, User.class);
		u.setOptType(user.getOptType());

		return u;
	}

	/**
	 * Membership code and exam password come from the request; the reply's result and exam fields
	 * are copied onto the request, which is returned.
	 */
	private User verifyMedical(User user) {
		Gson gson = new Gson();
		MedicalVerifyRequest medical = new MedicalVerifyRequest();
		medical.setMembCode(user.getMembCode());
		medical.setAppExamPW(user.getAppExamPW());
		// The user sessionPatiID comes from the stored session, not from the request.
		medical.setUserId(SessionUtil.getInstance(_ctx).getSession().getUserId());
		String json = gson.toJson(medical);
		// 4. call WebService
		String result = WebServiceRemoter.getInstance(_ctx).call("GetExamUserInfo", json, WebServiceRemoter.COMMON_FLAG, 0);
		// 5. json -> object
		User u = gson.fromJson(result, User.class);
		user.setResultCode(u.getResultCode());
		user.setResultMessage(u.getResultMessage());
		user.setMembCode(u.getMembCode());
		user.setAppExamPW(u.getAppExamPW());
		user.setPatiName(u.getPatiName());
		user.setPatiSex(u.getPatiSex());
		user.setPatiAge(u.getPatiAge());
		user.setPatiCom(u.getPatiCom());
		user.setSeq(u.getSeq());
		return user;
	}
}
