/*
 * Loads server and API settings from a bundled raw XML resource into a private SharedPreferences
 * file named app_config, then builds request URLs from the stored values. init does the loading
 * once per process: it records terminal type 1, parses the XML in loadConfig and saves everything
 * through setConfig in one commit, and a static flag skips all of this on later calls.
 * getRequestUrl and the standalone URL helpers join the hospital server URL, an API segment that
 * getApiUrl builds from a stored name/version pair, the hospital ID and ids taken from request
 * data. Other helpers read package version data, feature switches from manifest meta-data, and an
 * MD5 token derived from device identifiers.
 */
package com.wellebex.medclientengine.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.wellebex.medclientengine.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ArticleData;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.Md5Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class AppConfig {
	/**
	 * Held only in memory, so it is false again in every new process, and the first init call in
	 * that process reparses the XML even though earlier preferences are still on disk.
	 */
	private static boolean mIsInitialized = false;
	
	/**
	 * Every getter and setter goes through this one file, so the keys setConfig writes are the
	 * same keys the URL builders read back.
	 */
	private static SharedPreferences getPreference(Context context){
		return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}
	
	//设置终端类型
	private static void setTerminal(Context context, int type){
		SharedPreferences pref = getPreference(context);
		// commit writes synchronously, so the terminal value is on disk before init moves on to
		// loadConfig.
		pref.edit().putInt("TERMINAL", type).commit();
	}
	
	/**
	 * 获取终端类型
	 * @param context
	 * @return 返回终端类型，默认为1
	 */
	public static int getTerminal(Context context){
		// Falls back to 1 when nothing is stored; within this class setTerminal is only ever
		// called with 1, so the two paths agree.
		return getPreference(context).getInt("TERMINAL", 1);
	}
	
	/**
	 * Stores all parsed settings through one editor and a single commit. Each API entry goes under
	 * its own preference key, the key attribute of its api tag, as a JSON string holding name and
	 * version, which getApiUrl later splits back into a name/version path segment. The method
	 * returns false only when building that JSON throws.
	 */
	private static boolean setConfig(Context context, String hospitalId, 
		String serverUrl, String pushServerUrl, String pushHost, 
		String upgradeServerUrl, String host, String port, HashMap<String, ApiConfig> apiConfig){
		boolean bRet = true;
		SharedPreferences pref = getPreference(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("HOSPITAL_ID", hospitalId);
		edit.putString("HOS_SERVER_URL", serverUrl);
		edit.putString("PUSH_SERVER_URL", pushServerUrl);
		edit.putString("PUSH_HOST", pushHost);
		edit.putString("UPGRADE_SERVER_URL", upgradeServerUrl);
		edit.putString("HOST", host);
		edit.putString("PORT", port);

		// Key order does not matter here because each key becomes a separate preference entry.
		Set<String> set = apiConfig.keySet();
		try {
			for(Iterator<String> iter = set.iterator(); iter.hasNext(); ){
				String key = iter.next();
				ApiConfig apiConfigItem = apiConfig.get(key);
				JSONObject json = new JSONObject();
				json.put("name", apiConfigItem.name);
				json.put("version", apiConfigItem.version);
				edit.putString(key, json.toString());
			}
	    } catch (JSONException e) {
	        e.printStackTrace();
	        bRet = false;
	    }

		// Runs even after a JSON failure, so the plain fields and any API entries written before
		// the failure are saved while the method still reports false.
		edit.commit();
		return bRet;
	}

	public static String getHost(Context context){
		// HOST and PORT hold the raw host and port attributes of the server tag; "0" comes back
		// before init has stored them.
		return getPreference(context).getString("HOST", "0");
	}

	public static String getPort(Context context){
		return getPreference(context).getString("PORT", "0");
	}

	public static String getHospitalID(Context context){
		// Returns "0" before a successful init; nearly every URL built below embeds this value
		// right after "/hospitals/".
		return getPreference(context).getString("HOSPITAL_ID", "0");
	}
	
	private static boolean isInitialized(Context context){
		// The context argument is not read; the state lives only in the static flag.
		return mIsInitialized;
	}
	
	private static void setInitialized(Context context, boolean initialized){
		mIsInitialized = initialized;
	}
	
	/**
	 * 初始化配置信息，保存在sp中
	 * @param context
	 * @return 返回boolean类型，表示加载配置信息是否成功
	 */
	public static boolean init(Context context){
		// Only a successful load sets the flag, so after a failed call the flag stays false and
		// the next init call retries the whole sequence, rewriting the terminal type first.
		if(!isInitialized(context)){
			// Written before loading, so the terminal type is stored even when loadConfig then
			// fails.
			setTerminal(context, 1);
			
			if(!loadConfig(context)){
				return false;
			}
			setInitialized(context, true);
		}
		return true;
	}
	
	/**
	 * 根据请求的类型，拼接完整的Url
	 * @param context
	 * @param reqType 请求类型常量
	 * @param paramData 请求数据，以JSONObject的格式传入
	 * @return 返回完整的请求Url，未知类型返回null
	 */
	public static String getRequestUrl(Context context, int reqType, JSONObject paramData){
		String urlAddress = null;
		switch (reqType) {
		//登录&注销
		case RequestConstants.REQUEST_ANONYM_SIGNIN:
			// Anonymous sign-in builds the same URL as the two user sign-in cases below; none of
			// the three includes an API segment or the hospital ID.
			urlAddress = getHospitalServerUrl(context) + "signin";
			break;
		case RequestConstants.REQUEST_USER_SIGNIN:
		case RequestConstants.REQUEST_USER_QQ_SIGNIN:
			urlAddress = getHospitalServerUrl(context) + "signin";
			break;
		case RequestConstants.REQUEST_USER_SIGNOUT:
			urlAddress = getHospitalServerUrl(context) + "signout";
			break;
			
		case RequestConstants.REQUEST_CHECK_UPGRADE:
			// The upgrade check uses the separate upgrade server URL as stored, with nothing
			// appended.
			urlAddress = getUpgradeServerUrl(context);
			break;
		case RequestConstants.REQUEST_FRIENDS_INVITATION:
			// Like sign-in and sign-out, the invitation path hangs directly off the server URL
			// with no API segment.
			urlAddress = getHospitalServerUrl(context) + "barcode/inviteFriend";
			break;
			
		//用户
		case RequestConstants.REQUEST_USER_PATIENT_VERIFY_SUPPORT:
			// Patient account endpoints use the "user" API entry; the doctor cases further down
			// build matching paths from the "hospital_user" entry.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "user") 
				+ "/hospitals/" + getHospitalID(context) + "/verify/phone";
			break;
		case RequestConstants.REQUEST_USER_PATIENT_VERIFY_GET_CODE:
			// The phone value is inserted as read from paramData, with no URL encoding; what
			// appears for a missing key depends on JsonUtils.getStr.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "user") 
				+ "/hospitals/" + getHospitalID(context) + "/verify/phone/" + JsonUtils.getStr(paramData, "phone");
			break;
		case RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHECK_CODE:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "user") 
				+ "/hospitals/" + getHospitalID(context) + "/check/phone/" + JsonUtils.getStr(paramData, "phone");
			break;
		case RequestConstants.REQUEST_USER_SIGNUP:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "user") 
				+ "/hospitals/" + getHospitalID(context) + "/signup/";
			break;
		case RequestConstants.REQUEST_USER_PATIENT_DETAIL:
		// Detail and modify map to the same URL, so whatever separates them has to come from how
		// the caller sends the request.
		case RequestConstants.REQUEST_USER_PATIENT_MODIFY:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "user")
				+ "/hospitals/"  + getHospitalID(context) + "/my";
			break;
		case RequestConstants.REQUEST_USER_PATIENT_PASSWORD:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "user")
				+ "/hospitals/" + getHospitalID(context) + "/my/password";
			break;
		case RequestConstants.REQUEST_USER_VERIFY_GET_PASSWORD:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "user")
				+ "/hospitals/" + getHospitalID(context) + "/password/phone/" + JsonUtils.getStr(paramData, "phone");
			break;
		case RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHANGE_PASSWORD:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "user")
				+ "/hospitals/" + getHospitalID(context) + "/password";
			break;

		//医院用户
		case RequestConstants.REQUEST_USER_DOCTOR_DETAIL:
		// Doctor account cases mirror the patient paths above and differ only in taking their
		// segment from the "hospital_user" API entry.
		case RequestConstants.REQUEST_USER_DOCTOR_MODIFY:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hospital_user")
				+ "/hospitals/" + getHospitalID(context) + "/my";
			break;
		case RequestConstants.REQUEST_USER_DOCTOR_PASSWORD:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hospital_user")
				+ "/hospitals/" + getHospitalID(context) + "/my/password";
			break;
		case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_SUPPORT:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context,"hospital_user")
				+ "/hospitals/" + getHospitalID(context) + "/verify/phone";
			break;
		case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_GET_CODE:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hospital_user")
				+ "/hospitals/" + getHospitalID(context) + "/verify/phone/" + JsonUtils.getStr(paramData, "phone");
			break;
		case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_CHECK_CODE:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hospital_user")
				+ "/hospitals/" + getHospitalID(context) + "/check/phone/" + JsonUtils.getStr(paramData, "phone");
			break;
		case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_CHANGE_PASSWORD:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hospital_user")
				+ "/hospitals/" + getHospitalID(context) + "/password";
			break;
		
		case RequestConstants.REQUEST_USER_QUICKLY_SIGNUP:
			// Quick signup skips the API segment and takes the phone from UserManager instead of
			// paramData, so paramData is not read in this case.
			urlAddress = getHospitalServerUrl(context) + "signup/" 
				+ getHospitalID(context) + "/" + UserManager.getPhone(context);
			break;
			
		//预约挂号接口
		case RequestConstants.REQUEST_HOSPITAL:
			// Appointment cases use the "hos" API entry; the department and doctor list URLs end
			// in a slash, and the matching detail cases append the id from paramData after that
			// same prefix.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context);
			break;
		case RequestConstants.REQUEST_MODULES_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/modules";
			break;			
		case RequestConstants.REQUEST_DEP_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/departments/";
			break;
		case RequestConstants.REQUEST_DEP_DETAIL:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/departments/" + JsonUtils.getStr(paramData, "id");
			break;
		case RequestConstants.REQUEST_DR_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos") 
				+ "/hospitals/" + getHospitalID(context) + "/doctors/";
			break;
		case RequestConstants.REQUEST_DR_DETAIL:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos") 
				+ "/hospitals/" + getHospitalID(context) + "/doctors/" + JsonUtils.getStr(paramData, "id");
			break;
		case RequestConstants.REQUEST_DEP_DR_LIST:
			// Nests the doctor list under one department, so the id read here is a department id,
			// not a doctor id.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/departments/" + JsonUtils.getStr(paramData, "id") + "/doctors/";
			break;
		case RequestConstants.REQUEST_DEP_SHCEDULE:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/departments/" + JsonUtils.getStr(paramData, "id") + "/schedule/";
			break;
		case RequestConstants.REQUEST_DR_SHCEDULE:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/doctors/" + JsonUtils.getStr(paramData, "id") + "/schedule/";
			break;
		case RequestConstants.REQUEST_DR_SEARCH:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/doctors/search";
			break;
		case RequestConstants.REQUEST_REG_TYPE:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/reg";
			break;
		case RequestConstants.REQUEST_FEEDBACK:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/opinion";
			break;
			
		case RequestConstants.REQUEST_MY_REG:
		// A single registration and the registration list share one URL.
		case RequestConstants.REQUEST_MY_REG_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/my/regs/";
			break;
		case RequestConstants.REQUEST_MY_REG_CODE:
			// Points at a password.png image belonging to the registration whose id comes from
			// paramData.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/my/regs/" + JsonUtils.getStr(paramData, "id") + "/password.png";
			break;
		case RequestConstants.REQUEST_MY_REG_DEL:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/my/regs/"  + JsonUtils.getStr(paramData, "id");
			break;
		case RequestConstants.REQUEST_MY_PATIENT_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/my/patients";
			break;
		case RequestConstants.REQUEST_MY_PATIENT_DETAIL:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/my/patients/" + JsonUtils.getStr(paramData, "id");
			break;
		case RequestConstants.REQUEST_MY_PREGNANCY_GET:
		case RequestConstants.REQUEST_MY_PREGNANCY_POST:
			// Reading and posting pregnancy data share one URL.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/my/pregnancy";;
			break;
			
		case RequestConstants.REQUEST_MY_DR_STORES_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/my/stores/doctors";
			break;
		case RequestConstants.REQUEST_MY_DR_STORES_STATUS:
		case RequestConstants.REQUEST_MY_DR_STORES_ADD:
		case RequestConstants.REQUEST_MY_DR_STORES_DEL:
			// Status, add and delete all resolve to the same per-doctor favorites URL.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hos")
				+ "/hospitals/" + getHospitalID(context) + "/my/stores/doctors/" + JsonUtils.getStr(paramData, "id");
			break;

		case RequestConstants.REQUEST_MY_KB_STORES_LIST:
			// Article favorites take their segment from the "kb" API entry, not "hos", even though
			// the path sits under my/stores like the doctor favorites.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "kb")
				+ "/hospitals/" + getHospitalID(context) + "/my/stores/articles";
			break;
		case RequestConstants.REQUEST_MY_KB_STORES_STATUS:
		case RequestConstants.REQUEST_MY_KB_STORES_ADD:
		case RequestConstants.REQUEST_MY_KB_STORES_DEL:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "kb")
				+ "/hospitals/" + getHospitalID(context) + "/my/stores/articles/" + JsonUtils.getStr(paramData, "id");
			break;
			
		//健康百科接口
		case RequestConstants.REQUEST_KB_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "kb")
				+ "/hospitals/" + getHospitalID(context) + "/boards";
			break;
		case RequestConstants.REQUEST_KB_BOARD_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "kb")
				+ "/hospitals/" + getHospitalID(context) + "/boards/" + JsonUtils.getStr(paramData, "id") + "/list";
			break;
		case RequestConstants.REQUEST_KB_ARTICLE_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "kb")
				+ "/hospitals/" + getHospitalID(context) + "/boards/" + JsonUtils.getStr(paramData, "id") + "/articles";
			break;
		case RequestConstants.REQUEST_KB_ARTICLE_DETAIL:
			// Unlike the other cases, the ids come from an ArticleData built from paramData. When
			// the parsed board exists and has an id, that id is used even if getBoardId would
			// return something else; otherwise getBoardId is used. A null board id or article id
			// is concatenated as the text "null".
			ArticleData atcData = new ArticleData(paramData);
			String boardID = null;
			ArticleData.Board bd = atcData.getBoard();
			if(bd!=null && bd.getId()!=null){
				boardID = bd.getId();
			}else{
				boardID = atcData.getBoardId();
			}
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "kb")
				+ "/hospitals/" + getHospitalID(context) + "/boards/" + boardID + "/articles/" + atcData.getId();
			break;
			
		//症状自诊接口
		case RequestConstants.REQUEST_DIAG_SYMPTOM_LIST:
			// Self-diagnosis cases use the "diag" API entry; the symptom list and selected-symptom
			// cases build exactly the same URL.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "diag")
				+ "/hospitals/" + getHospitalID(context) + "/symptoms";
			break;
		case RequestConstants.REQUEST_DIAG_SYMPTOM_QUESTION:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "diag")
				+ "/hospitals/" + getHospitalID(context) + "/symptoms/" + JsonUtils.getStr(paramData, "id");
			break;
		case RequestConstants.REQUEST_DIAG_SYMPTOM_ANSWER:
			// The answer URL needs two values from paramData, symptomId and questionToken, and
			// each is appended unencoded.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "diag")
				+ "/hospitals/" + getHospitalID(context) + "/symptoms/" + JsonUtils.getStr(paramData, "symptomId")
				+ "/questions/" + JsonUtils.getStr(paramData, "questionToken");
			break;
		case RequestConstants.REQUEST_DIAG_SYMPTOM_SELECTED:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "diag")
				+ "/hospitals/" + getHospitalID(context) + "/symptoms";
			break;
		case RequestConstants.REQUEST_DIAG_SYMPTOM_DELETE:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "diag")
				+ "/hospitals/" + getHospitalID(context) + "/symptoms/" + JsonUtils.getStr(paramData, "id");
			break;
		case RequestConstants.REQUEST_DIAG_SICKNESS_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "diag")
				+ "/hospitals/" + getHospitalID(context) + "/sicknesses";
			break;
		case RequestConstants.REQUEST_DIAG_SICKNESS_DETAIL:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "diag")
				+ "/hospitals/" + getHospitalID(context) + "/sicknesses/" + JsonUtils.getStr(paramData, "id");
			break;
			
			
		//通讯录
		case RequestConstants.REQUEST_HCONTACT_DIVISION_LIST:
			// Contact cases use the "contact" API entry and the departmentas path segment as
			// written.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "contact")
				+ "/hospitals/" + getHospitalID(context) + "/departmentas";
			break;
		case RequestConstants.REQUEST_HCONTACT_STAFF_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "contact") 
				+ "/hospitals/" + getHospitalID(context) + "/departmentas/" 
				+ JsonUtils.getStr(paramData, "id") + "/doctors";
			break;
		case RequestConstants.REQUEST_HCONTACT_STAFF_DETAIL:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "contact") 
				+ "/hospitals/" + getHospitalID(context) + "/doctors/" 
				+ JsonUtils.getStr(paramData, "id");
			break;
		case RequestConstants.REQUEST_HCONTACT_SEARCH_IN_HOSPITAL:
			// Only the search name passes through Uri.encode, so names with spaces or non-ASCII
			// characters stay valid in the query string; path ids such as the department id are
			// not encoded.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "contact") 
				+ "/hospitals/" + getHospitalID(context) + "/search/doctors?q=" 
				+ Uri.encode(JsonUtils.getStr(paramData, "name"));
			break;
		case RequestConstants.REQUEST_HCONTACT_SEARCH_IN_DIVISION:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "contact") 
				+ "/hospitals/" + getHospitalID(context) + "/departmentas/" 
				+ JsonUtils.getStr(paramData, "id") + "/search/doctors?q=" 
				+ Uri.encode(JsonUtils.getStr(paramData, "name"));
			break;
		//咨询室
		case RequestConstants.REQUEST_CONSULTATION_LIST:
			// Consultation room cases nest rooms under a doctor_id from paramData; the detail and
			// post cases below build identical URLs.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "consult") 
				+ "/hospitals/" + getHospitalID(context) + "/doctors/" 
				+ JsonUtils.getStr(paramData, "doctor_id")
				+ "/rooms"; 
			break;
		case RequestConstants.REQUEST_CONSULTATION_DETAIL:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "consult") 
				+ "/hospitals/" + getHospitalID(context) + "/doctors/" 
				+ JsonUtils.getStr(paramData, "doctor_id")
				+ "/rooms/" + JsonUtils.getStr(paramData, "room_id"); 
			break;
		case RequestConstants.REQUEST_CONSULTATION_POST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "consult") 
				+ "/hospitals/" + getHospitalID(context) + "/doctors/" 
				+ JsonUtils.getStr(paramData, "doctor_id")
				+ "/rooms/" + JsonUtils.getStr(paramData, "room_id");
			break;
		case RequestConstants.REQUEST_CONSULTATION_QUERY_MY_ROOM:
			// The room_type value from paramData becomes the final segment after getaroom.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "consult") 
				+ "/hospitals/" + getHospitalID(context) + "/doctors/" 
				+ JsonUtils.getStr(paramData, "doctor_id")
				+ "/getaroom/" + JsonUtils.getStr(paramData, "room_type"); 
			break;
		case RequestConstants.REQUEST_CONSULTATION_MYLIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "consult") 
				+ "/hospitals/" + getHospitalID(context) + "/my/rooms"; 
			break;

		case RequestConstants.REQUEST_DOCTOR_FIND_PASSWORD_VERIFYPHONE:
			// Uses the "hospital_user" entry and, unlike the patient password lookup, appends no
			// phone number.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "hospital_user")
				+ "/hospitals/" + getHospitalID(context) + "/password/phone";
			break;
		
		//诊断报告
		case RequestConstants.REQUEST_MEDIA_ARTICLE_DETAIL:
			// Report detail reads archive_id from paramData; the media list cases below share the
			// "archive" entry and differ only in their last segment.
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "archive") 
				+ "/hospitals/" + getHospitalID(context) + "/archives/"
				+ JsonUtils.getStr(paramData, "archive_id");
			break;
		
		case RequestConstants.REQUEST_MEDIA_HOSPITALNEWS_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "archive") 
				+ "/hospitals/" + getHospitalID(context) + "/media/hospitalnews";
			break;
		case RequestConstants.REQUEST_MEDIA_POSTPARTUM_RECOVERY_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "archive") 
				+ "/hospitals/" + getHospitalID(context) + "/media/postpartum_recovery";
			break;
		case RequestConstants.REQUEST_MEDIA_MILK_REPLACER_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "archive") 
				+ "/hospitals/" + getHospitalID(context) + "/media/milk_replacer_introduction";
			break;
		case RequestConstants.REQUEST_MEDIA_NUTRITIOUS_RECIPE_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "archive") 
				+ "/hospitals/" + getHospitalID(context) + "/media/nutritious_recipe";
			break;
		case RequestConstants.REQUEST_MEDIA_CANCER_SCREENING_LIST:
			urlAddress = getHospitalServerUrl(context) + getApiUrl(context, "archive") 
				+ "/hospitals/" + getHospitalID(context) + "/media/cancer_screening";
			break;
		
		}
		
		// Callers must handle null for request types that no case handles.
		return urlAddress;
	}

	/**
	 * Builds the same URL as the REQUEST_KB_ARTICLE_DETAIL case when the board and article ids are
	 * already known, without parsing an ArticleData.
	 */
	public static String getKnowledgeArticleDetailUrl(Context context, String boardID, String articleID) {
		return getHospitalServerUrl(context) + getApiUrl(context, "kb")
				+ "/hospitals/" + getHospitalID(context) + "/boards/" + boardID + "/articles/" + articleID;
	}
	
	/**
	 * 获取医院服务的URL
	 * @param context
	 * @return
	 */
	public static String getHospitalServerUrl(Context context){
		// Returns "localhost" until init has stored a value, so any URL built before then starts
		// with that text instead of a full server address.
		return getPreference(context).getString("HOS_SERVER_URL", "localhost");
	}
	
	/**
	 * 获取推送服务的URL
	 * @param context
	 * @return
	 */
	public static String getPushServerUrl(Context context){
		return getPreference(context).getString("PUSH_SERVER_URL", "localhost");
	}
	
	/**
	 * 获取推送服务的Host
	 * @param context
	 * @return
	 */
	public static String getPushHost(Context context){
		// The raw host attribute of the pushService tag, stored apart from the full push URL that
		// also contains it.
		return getPreference(context).getString("PUSH_HOST", "localhost");
	}
	
	/**
	 * 获取更新服务的URL
	 * @param context
	 * @return
	 */
	public static String getUpgradeServerUrl(Context context){
		// Built from the upgradeServer tag and returned unchanged for REQUEST_CHECK_UPGRADE.
		return getPreference(context).getString("UPGRADE_SERVER_URL", "localhost");
	}
	
	/**
	 * 用于从xml中读取配置信息，保存到sp中
	 * @param activity
	 * @return
	 */
	private static boolean loadConfig(Context activity){
		// Each local is filled from one tag type; if a tag repeats, the last occurrence wins, and
		// api tags collect by key, with a later duplicate key replacing the earlier entry.
		String HOSPITAL_ID = null;
		String HOS_SERVER_URL = null; 	//医院端服务地址
		String PUSH_SERVER_URL = null; 	//推送服务地址
		String PUSH_HOST = null;
		String UPGRADE_SERVER_URL = null;//升级服务地址
		String HOST = null;
		String PORT = null;
		HashMap<String, ApiConfig> API_CONFIG = new HashMap<String, ApiConfig>();
		InputStream inStream = null;
		
		try {
			// Settings come only from this one raw resource compiled into the app; nothing else is
			// consulted.
			inStream = activity.getResources().openRawResource(R.raw.config_aliyun_release);
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(inStream, "UTF-8");

			// Walks events until END_DOCUMENT and acts only on start tags; tag names match
			// case-insensitively, and attributes are read with no namespace.
			for(int eventType = xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlParser.next()){
				switch (eventType) {
					case XmlPullParser.START_TAG: {
						String name = xmlParser.getName();
						if(name.equalsIgnoreCase("server")){
							String strProtocal = xmlParser.getAttributeValue(null, "protocal");
							String strHost = xmlParser.getAttributeValue(null, "host");
							String strPort = xmlParser.getAttributeValue(null, "port");
							String strPath = xmlParser.getAttributeValue(null, "path");
							HOS_SERVER_URL = strProtocal + "://" + strHost + ":" + strPort + strPath;
							HOST = strHost;
							PORT = strPort;
						}else if(name.equalsIgnoreCase("api")){
							// This key attribute becomes the preference key that getApiUrl reads,
							// for example "user", "hos" or "kb" in the URL builders.
							String apiKey = xmlParser.getAttributeValue(null, "key");
							ApiConfig api = new ApiConfig();
							api.name = xmlParser.getAttributeValue(null, "name");
							api.version = xmlParser.getAttributeValue(null, "version");
							API_CONFIG.put(apiKey, api);
						}else if(name.equalsIgnoreCase("hospital")){
							HOSPITAL_ID = xmlParser.getAttributeValue(null, "id");
						}else if(name.equalsIgnoreCase("pushService")){
							String strProtocal = xmlParser.getAttributeValue(null, "protocal");
							PUSH_HOST = xmlParser.getAttributeValue(null, "host");
							String strPort = xmlParser.getAttributeValue(null, "port");
							String strPath = xmlParser.getAttributeValue(null, "path");
							PUSH_SERVER_URL = strProtocal + "://" + PUSH_HOST + ":" + strPort + strPath;
						}else if(name.equalsIgnoreCase("upgradeServer")){
							String strProtocal = xmlParser.getAttributeValue(null, "protocal");
							String strHost = xmlParser.getAttributeValue(null, "host");
							String strPort = xmlParser.getAttributeValue(null, "port");
							String strPath = xmlParser.getAttributeValue(null, "path");
							UPGRADE_SERVER_URL = strProtocal + "://" + strHost + ":" + strPort + strPath;
						}
					}
					break;
					default:
						break;
				}
			}
			
			// Nothing is saved and init reports failure unless the hospital id, hospital URL, push
			// URL, push host and upgrade URL were all found; HOST and PORT are not checked, and an
			// empty API map passes.
			if(HOSPITAL_ID==null||HOS_SERVER_URL==null||PUSH_SERVER_URL==null||PUSH_HOST==null||UPGRADE_SERVER_URL==null||API_CONFIG==null){
				return false;
			}else{
				return setConfig(activity, HOSPITAL_ID, HOS_SERVER_URL, PUSH_SERVER_URL, PUSH_HOST, UPGRADE_SERVER_URL, HOST, PORT, API_CONFIG);
			}	
		} catch (Exception e) {
			// Any resource, parse or other error is printed and reported as false; setConfig has
			// not run, so previously stored settings are left as they were.
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every path, including both returns above, so the resource stream is always
			// closed.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
		
	private static String getApiUrl(Context context, String key){
		// Reads the JSON that setConfig stored under the key and returns name, a slash, then
		// version; for example name user and version v1 give "user/v1". With nothing stored,
		// parsing the default throws; if a field is absent, for example because the XML lacked a
		// version attribute and put dropped the null, get throws instead. Both are caught and
		// yield "", so the caller's URL just lacks that segment.
		String strUrl = "";
		String json = getPreference(context).getString(key, "");
		try {
			JSONObject jsonObj = new JSONObject(json);
			String name = (String)jsonObj.get("name");
			String version = (String)jsonObj.get("version");
			strUrl = name + "/" + version;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return strUrl; 
	}
	
	/**
	 * 获取邀请好友扫描二维码推荐客户端app的下载地址
	 * @param context
	 * @param userId
	 * @return
	 */
	public static String getDownloadUrl(Context context, String userId) {
		// Appends the user id unencoded as the usId query value; the hosId value in the fixed text
		// carries nothing.
		return getHospitalServerUrl(context) + "barcode/route?hosId=&usId=" + userId;
	}
	
	/**
	 * 获取检测报告接口
	 * @param context 
	 * @return
	 */
	public static String getAssaySheetUrl(Context context) {
		// Assay and image report URLs share the "sheet" API entry and differ only in their last
		// segment.
		return getHospitalServerUrl(context) + getApiUrl(context, "sheet") 
				+ "/hospitals/" + getHospitalID(context) + "/sheets/assay";
	}
	
	/**
	 * 获取影像报告接口
	 * @param context 
	 * @return
	 */
	public static String getImageReportUrl(Context context) {
		return getHospitalServerUrl(context) + getApiUrl(context, "sheet") 
				+ "/hospitals/" + getHospitalID(context) + "/sheets/screenage";
	}
	
	/**
	 * 获取历史检测报告列表接口
	 * @param context
	 * @return
	 */
	public static String getHistoryReportListUrl(Context context) {
		// The list URL ends with a slash, and getHistoryReportUrl appends the sheet id after that
		// same prefix.
		return getHospitalServerUrl(context) + getApiUrl(context, "sheet") 
				+ "/hospitals/" + getHospitalID(context) + "/my/sheets/" ;
	}
	
	/**
	 * 获取历史检测报告具体内容接口
	 * @param context 
	 * @param sheetID 历史检测报告ID
	 * @return
	 */
	public static String getHistoryReportUrl(Context context, String sheetID) {
		return getHospitalServerUrl(context) + getApiUrl(context, "sheet") 
				+ "/hospitals/" + getHospitalID(context) + "/my/sheets/" + sheetID;
	}

	/**
	 * 获取用户头像上传接口
	 * @param context
	 * @return
	 */
	public static String getPatientImageUrl(Context context) {
		// Patient and doctor image uploads use the same path and differ only in taking the "user"
		// or the "hospital_user" API entry.
		return getHospitalServerUrl(context) + getApiUrl(context, "user") 
				+ "/hospitals/" + getHospitalID(context) + "/my/upload/image" ;
	}
	
	public static String getDoctorImageUrl(Context context) {
		return getHospitalServerUrl(context) + getApiUrl(context, "hospital_user") 
				+ "/hospitals/" + getHospitalID(context) + "/my/upload/image" ;
	}
	
	public static int getUpgradeVersion(Context context) {
		// Returns the installed package's versionCode, or 0 when the package lookup throws.
		int versionCode = 0;
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pkgInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	//App的版本名称
	public static String getAppVersion(Context context) {
		// Stays null when the package lookup throws, so callers cannot rely on a non-null name.
		String versionName = null;
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pkgInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getUserToken(Context context){
		// Hashes the Wi-Fi MAC address followed by the telephony device id through
		// Md5Utils.getStringKey. A part that could not be read, because its service is missing or
		// returned null, is concatenated as the text "null", so a device without telephony still
		// gets a token, built from fewer real inputs. The values depend on the system services and
		// on the permissions the app holds.
		String strMac = null;
		String strImei = null;
		
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(wifi != null){
			WifiInfo info = wifi.getConnectionInfo();
			strMac = info.getMacAddress();
		}

		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
		if(tm != null){
			strImei = tm.getDeviceId();
		}
		
		return Md5Utils.getStringKey(strMac + strImei);
	}

	/**
	 * Reads a boolean from the application's manifest meta-data; a missing bundle, a missing key
	 * or a failed lookup all give false.
	 */
	public static boolean isMapEnabled(Context context) {
		boolean isEnabled = false;
		try {
			// GET_META_DATA is needed for appInfo.metaData to be filled in; without it the bundle
			// is null and the method returns false.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),  PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if(bundle != null) {
				isEnabled = bundle.getBoolean("enable_map");
			}
		} catch (Exception e) {
		}
		return isEnabled;
	}

	/**
	 * Same lookup as isMapEnabled, reading enable_bodyguide, and false in the same failure cases.
	 */
	public static boolean isBodyGuideEnabled(Context context) {
		boolean isEnabled = false;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),  PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if(bundle != null) {
				isEnabled = bundle.getBoolean("enable_bodyguide");
			}
		} catch (Exception e) {
		}
		return isEnabled;
	}
	
	/**
	 * Same lookup pattern, reading enable_consultation; an exception is swallowed and the default
	 * false is returned.
	 */
	public static boolean isConsultationEnabled(Context context) {
		boolean isEnabled = false;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),  PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if(bundle != null) {
				isEnabled = bundle.getBoolean("enable_consultation");
			}
		} catch (Exception e) {
		}
		return isEnabled;
	}

	/**
	 * Same lookup pattern, reading enable_registration_record, with false whenever the value
	 * cannot be read.
	 */
	public static boolean isRegistrationRecordEnabled(Context context) {
		boolean isEnabled = false;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),  PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if(bundle != null) {
				isEnabled = bundle.getBoolean("enable_registration_record");
			}
		} catch (Exception e) {
		}
		return isEnabled;
	}
}
