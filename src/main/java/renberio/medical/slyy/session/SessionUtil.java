/*
 * Stores the logged-in user's fields in the private "sp" SharedPreferences file and caches them in
 * a static User, so the whole app shares one session. saveSession wipes the file, caches the given
 * User and writes each field as a string passed through Encipher's mEncode. getSession fills the
 * cache from the file through mDecode on first use and returns that same object afterwards.
 * getInstance must run before the constructor, because the constructor reads the context that
 * getInstance stores. The class also reads the device ID and line number from TelephonyManager.
 */
package renberio.medical.slyy.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import renberio.medical.slyy.model.User;
import renberio.medical.slyy.remote.Encipher;

public class SessionUtil {

	private static Context _ctx;// 上下文对象
	private static SessionUtil _su;// 用户会话单例对象
	private static User _sb;// 用户实体

	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;

	/**
	 * 获取SessionUtil单例对象实例
	 */
	public static SessionUtil getInstance(Context context) {
		// The context is replaced on every call, but sp and editor are created only by the first
		// construction and are shared from then on.
		_ctx = context;
		if (_su == null)
			_su = new SessionUtil();
		return _su;
	}

	public SessionUtil() {
		if (sp == null) {
			sp = _ctx.getSharedPreferences("sp", Context.MODE_PRIVATE);
			editor = sp.edit();
		}
	}

	/**
	 * 验证session是否存在
	 */
	public User isSessionExist() {
		return this.getSession();
	}

	/**
	 * 获取手机IMEI
	 */
	public String getIMEI() {
		// getDeviceId needs the READ_PHONE_STATE permission on Android.
		TelephonyManager tm = (TelephonyManager) _ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 获取手机号码，有的可以，有的没有
	 */
	public String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) _ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * 将用户信息保存到session
	 */
	public boolean saveSession(User u) {
		boolean result = false;
		// removeSession always returns true, so every save first clears and commits an empty file.
		if (this.removeSession(u)) {
			_sb = u;
			try {
				// Every field follows one rule: a non-null value is stored as mEncode's output and
				// a null value as an empty string, so each save writes the same set of keys.
				if (u.getUserId() != null) {
					editor.putString("UserId", Encipher.getInstance().mEncode(
							u.getUserId()));
				} else {
					editor.putString("UserId", "");
				}
				if (u.getURealNm() != null) {
					editor.putString("RealName", Encipher.getInstance()
							.mEncode(u.getURealNm()));
				} else {
					editor.putString("RealName", "");
				}
				if (u.getUPass() != null) {
					editor.putString("UPass", Encipher.getInstance().mEncode(
							u.getUPass()));
				} else {
					editor.putString("UPass", "");
				}
				if (u.getUIdCard() != null) {
					editor.putString("IdCard", Encipher.getInstance().mEncode(
							u.getUIdCard()));
				} else {
					editor.putString("IdCard", "");
				}
				if (u.getUSex() != null) {
					editor.putString("Sex", Encipher.getInstance().mEncode(
							u.getUSex()));
				} else {
					editor.putString("Sex", "");
				}
				if (u.getUBirthday() != null) {
					editor.putString("Birthday", Encipher.getInstance()
							.mEncode(u.getUBirthday()));
				} else {
					editor.putString("Birthday", "");
				}
				if (u.getUTel() != null) {
					editor.putString("MobileNumber", Encipher.getInstance()
							.mEncode(u.getUTel()));
				} else {
					editor.putString("MobileNumber", "");
				}
				if (u.getUEamil() != null) {
					editor.putString("Email", Encipher.getInstance().mEncode(
							u.getUEamil()));
				} else {
					editor.putString("Email", "");
				}
				if (u.getUqq() != null) {
					editor.putString("QQ", Encipher.getInstance().mEncode(
							u.getUqq()));
				} else {
					editor.putString("QQ", "");
				}
				if (u.getUmsn() != null) {
					editor.putString("MSN", Encipher.getInstance().mEncode(
							u.getUmsn()));
				} else {
					editor.putString("MSN", "");
				}
				if (u.getRegisterTime() != null) {
					editor.putString("RegestryTime", Encipher.getInstance()
							.mEncode(u.getRegisterTime()));
				} else {
					editor.putString("RegestryTime", "");
				}
				if (u.getLoginTime() != null) {
					editor.putString("LoginTime", Encipher.getInstance()
							.mEncode(u.getLoginTime()));
				} else {
					editor.putString("LoginTime", "");
				}
				if (u.getUpdateTime() != null) {
					editor.putString("UpdateTime", Encipher.getInstance()
							.mEncode(u.getUpdateTime()));
				} else {
					editor.putString("UpdateTime", "");
				}
				if (u.getPatiID() != null) {
					editor.putString("PatiId", Encipher.getInstance().mEncode(
							u.getPatiID()));
				} else {
					editor.putString("PatiId", "");
				}
				if (u.getOutPatiID() != null) {
					editor.putString("OutPatiID", Encipher.getInstance()
							.mEncode(u.getOutPatiID()));
				} else {
					editor.putString("OutPatiID", "");
				}
				if (u.getMembCode() != null) {
					editor.putString("MembCode", Encipher.getInstance()
							.mEncode(u.getMembCode()));
				} else {
					editor.putString("MembCode", "");
				}
				if (u.getMembPass() != null) {
					editor.putString("MembPass", Encipher.getInstance()
							.mEncode(u.getMembPass()));
				} else {
					editor.putString("MembPass", "");
				}
				if (u.getAppExamPW() != null) {
					editor.putString("AppExamPW", Encipher.getInstance()
							.mEncode(u.getAppExamPW()));
				} else {
					editor.putString("AppExamPW", "");
				}
				if (u.getPatiName() != null) {
					editor.putString("PatiName", Encipher.getInstance()
							.mEncode(u.getPatiName()));
				} else {
					editor.putString("PatiName", "");
				}
				if (u.getPatiSex() != null) {
					editor.putString("PatiSex", Encipher.getInstance().mEncode(
							u.getPatiSex()));
				} else {
					editor.putString("PatiSex", "");
				}
				if (u.getPatiAge() != null) {
					editor.putString("PatiAge", Encipher.getInstance().mEncode(
							u.getPatiAge()));
				} else {
					editor.putString("PatiAge", "");
				}
				if (u.getPatiCom() != null) {
					editor.putString("PatiCom", Encipher.getInstance().mEncode(
							u.getPatiCom()));
				} else {
					editor.putString("PatiCom", "");
				}
				if (u.getSeq() != null) {
					editor.putString("Seq", Encipher.getInstance()
							.mEncode(u.getSeq()));
				} else {
					editor.putString("Seq", "");
				}
				if (u.getHash() != null) {
					editor.putString("hash", Encipher.getInstance().mEncode(
							u.getHash()));
				} else {
					editor.putString("hash", "");
				}
				if (u.getRegNo() != null) {
					editor.putString("RegNo", Encipher.getInstance().mEncode(
							u.getRegNo()));
				} else {
					editor.putString("RegNo", "");
				}
				if (u.getEastOutPatiID() != null) {
					editor.putString("EastOutPatiID", Encipher.getInstance()
							.mEncode(u.getEastOutPatiID()));
				} else {
					editor.putString("EastOutPatiID", "");
				}
				if (u.getUHSID() != null) {
					editor.putString("UHSID", Encipher.getInstance().mEncode(
							u.getUHSID()));
				} else {
					editor.putString("UHSID", "");
				}
				// Reached only if no mEncode call threw. If one throws, the file stays empty from
				// removeSession, _sb still holds u, and false is returned.
				editor.commit();
				// Logs the stored encoded UserId; "none" appears only when the key is absent.
				Log.d("UserId", sp.getString("UserId", "none"));
				result = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 清除用户Session
	 */
	public boolean removeSession(User u) {
		// The argument is ignored, and callers inside the class pass null. Clearing the cache
		// forces the next getSession to read the file.
		editor.clear();
		editor.commit();
		_sb = null;
		return true;
	}

	/**
	 * 获取Session
	 */
	public User getSession() {
		// The file is read only when the cache is empty, for example after removeSession or a
		// fresh process.
		if (_sb == null) {
			_sb = new User();
			// A non-empty stored UserId is the sole test for a session. A User saved with a null
			// UserId is stored as "", so once the cache is cleared, getSession wipes the file and
			// returns null.
			if ("".equals(sp.getString("UserId", ""))) {
				this.removeSession(null);
				return null;
			}
			// These key strings must match saveSession's exactly, including "RegestryTime" and the
			// lowercase "hash". Each read defaults to "" before it goes to mDecode.
			try {
				_sb.setUserId(Encipher.getInstance().mDecode(
						sp.getString("UserId", "")));
				_sb.setURealNm(Encipher.getInstance().mDecode(
						sp.getString("RealName", "")));
				_sb.setUPass(Encipher.getInstance().mDecode(
						sp.getString("UPass", "")));
				_sb.setUIdCard(Encipher.getInstance().mDecode(
						sp.getString("IdCard", "")));
				_sb.setUSex(Encipher.getInstance().mDecode(
						sp.getString("Sex", "")));
				_sb.setUBirthday(Encipher.getInstance().mDecode(
						sp.getString("Birthday", "")));
				_sb.setUTel(Encipher.getInstance().mDecode(
						sp.getString("MobileNumber", "")));
				_sb.setUEamil(Encipher.getInstance().mDecode(
						sp.getString("Email", "")));
				_sb.setUqq(Encipher.getInstance().mDecode(
						sp.getString("QQ", "")));
				_sb.setUmsn(Encipher.getInstance().mDecode(
						sp.getString("MSN", "")));
				_sb.setRegisterTime(Encipher.getInstance().mDecode(
						sp.getString("RegestryTime", "")));
				_sb.setLoginTime(Encipher.getInstance().mDecode(
						sp.getString("LoginTime", "")));
				_sb.setUpdateTime(Encipher.getInstance().mDecode(
						sp.getString("UpdateTime", "")));
				_sb.setPatiID(Encipher.getInstance().mDecode(
						sp.getString("PatiId", "")));
				_sb.setOutPatiID(Encipher.getInstance().mDecode(
						sp.getString("OutPatiID", "")));
				_sb.setMembCode(Encipher.getInstance().mDecode(
						sp.getString("MembCode", "")));
				_sb.setMembPass(Encipher.getInstance().mDecode(
						sp.getString("MembPass", "")));
				_sb.setAppExamPW(Encipher.getInstance().mDecode(
						sp.getString("AppExamPW", "")));
				_sb.setPatiName(Encipher.getInstance().mDecode(
						sp.getString("PatiName", "")));
				_sb.setPatiSex(Encipher.getInstance().mDecode(
						sp.getString("PatiSex", "")));
				_sb.setPatiAge(Encipher.getInstance().mDecode(
						sp.getString("PatiAge", "")));
				_sb.setPatiCom(Encipher.getInstance().mDecode(
						sp.getString("PatiCom", "")));
				_sb.setSeq(Encipher.getInstance().mDecode(
						sp.getString("Seq", "")));
				_sb.setHash(Encipher.getInstance().mDecode(
						sp.getString("hash", "")));
				_sb.setRegNo(Encipher.getInstance().mDecode(
						sp.getString("RegNo", "")));
				_sb.setEastOutPatiID(Encipher.getInstance().mDecode(
						sp.getString("EastOutPatiID", "")));
				_sb.setUHSID(Encipher.getInstance().mDecode(
						sp.getString("UHSID", "")));
			} catch (UnsupportedEncodingException e) {
				// If mDecode throws, the remaining setters are skipped, and the partly filled User
				// stays cached and is returned.
				e.printStackTrace();
			}
		}
		// After saveSession this is the caller's own User object, so a caller's later changes to
		// it show in getSession results without being written to the file.
		return _sb;
	}
	
}
