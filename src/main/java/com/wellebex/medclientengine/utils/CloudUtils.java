/*
 * Sends the app's JSON requests to its servers over one shared asynchronous HTTP client and routes
 * each reply back to a JsonResultHandler. Callers give sendRequests a JSON object holding
 * request_type and request_entity. The type picks a helper that builds the URL through AppConfig,
 * adds query parameters or a JSON body, and issues a GET, POST or DELETE. A per-call
 * JsonHttpResponseHandler reads the reply's result flag and hands it to successHandle or
 * failureHandle, which can sign the user out, or sign in again and resend the same request after a
 * session timeout. Other public entry points cover push messages, image download into the app's
 * files directory, connectivity checks and a few direct lookups.
 */
package com.wellebex.medclientengine.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.wellebex.medclientengine.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.NetworkManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ArticleData;
import com.wellebex.medclientengine.object.SymptomData;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;
import com.wellebex.medutilities.Md5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. State shared across calls is the lazily created client, the local-data
 * flag and the sample tables below.
 */
public class CloudUtils 
{
	private static final String LOG_TAG = CloudUtils.class.getSimpleName();
	/**
	 * 30 * 1000 = 30000 ms. It serves both as the client's socket timeout and as the pause before
	 * its single retry.
	 */
	private static final int HTTP_TIMEOUT = 30 * 1000;
	
    /**
     * These keys are read from the request entity by the report helpers: requestAssaySheet and
     * requestImageReport read KEY_REPORT_NAME and KEY_REPORT_NUM, and requestHistoryReport reads
     * KEY_REPORT_ID.
     */
    public static final String KEY_REPORT_NAME  = "report_name";
    public static final String KEY_REPORT_NUM   = "report_num";
    public static final String KEY_REPORT_ID    = "reportid";
	
	/**
	 * Created on the first getHttpClient call and then reused for every request made here, so its
	 * timeout and retry settings apply to all of them.
	 */
	private static AsyncHttpClient client = null;
	
    /**
     * Label/value pairs. The local-data branches copy each row into an "info" array as {label,
     * value}.
     */
    static String[][] AssaySheetInfoArray = 
    {
    	{ "姓名", "张丽华" },
    	{ "性别", "女" },
    	{ "年龄", "30" },
    	{ "科室", "产科" },
    	{ "检查项", "血常规" }
    };
    
    /**
     * Each row is read by column as name, unit, range, value and status, where status holds "1",
     * "0" or "-1". The rows are copied into the "items" array in that order.
     */
    static String[][] AssaySheetItemsArray = 
    {
    	{ "血淀粉酶", "U/L",  "0.5-220", "236.6",  "1" },
    	{ "总胆红素", "umol/L",  "5.1-19.0", "15.4",  "0" },
    	{ "谷草转氨酶", "IU/L",  "0.5-220", "0.39",  "-1" }
    };
    
    /**
     * Label/value pairs copied into the "foot" array of a locally built assay response.
     */
    static String[][] AssaySheetFootArray = 
    {
    	{ "报告日期", "2013-11-11 13:05:36" },
    	{ "检查医师", "李明" },
    	{ "记录者",   "李明" }
    };
    
    /**
     * Label/value pairs for the "info" array of a locally built image report, laid out like
     * AssaySheetInfoArray.
     */
    static String[][] ImageReportInfoArray = 
    {
    	{ "姓名", "张丽华" },
    	{ "性别", "女" },
    	{ "年龄", "30" },
    	{ "科室", "产科" },
    	{ "检查项", "三维B超" }
    };
    
    /**
     * One column per row. Each entry becomes a {url} object in the "images" array.
     */
    static String[][] ImageReportImagesArray = 
    {
    	{ "http://a2.att.hudong.com/02/97/14300000864290127829976739573.jpg" },
    	{ "http://pic.wenwen.soso.com/p/20110514/20110514221254-1407380597.jpg" },
    	{ "http://img1.bbs.163.com/new/20091215/sampleuser/et/etzrxx/f37410c2248144ca532cf88348cb68a9.jpg" }
    };

    /**
     * Label/value pairs for the "foot" array of a locally built image report.
     */
    static String[][] ImageReportFootArray = 
    {
    	{ "报告日期", "2013-11-11 12:05:36" },
    	{ "检查医师", "赵芳" },
    	{ "记录者",   "赵芳" }
    };
    
    /**
     * When true, the report helpers build a response object from the static tables and send no
     * request. When false, they go to the network. Nothing in this class assigns it.
     */
    private static boolean bUseNativeFakeData = false;
	/**
	 * Columns are id, number, person, name and type. requestHistoryReport matches the incoming
	 * report id against column 0 of row 0 and row 1 only.
	 */
	static String[][] HistoryReportItemsArray = 
	{
		{ "7706273476706534553", "588555", "张丽华", "血常规",  "assay" },
		{ "7706273476706534551", "588565", "张丽华", "三维B超", "screenage" }
	};
	
	/**
	 * Lazily builds the shared client on first use and returns the same instance afterwards. Every
	 * network helper below obtains the client through this method.
	 */
	private static AsyncHttpClient getHttpClient()
	{
		if (client == null)
		{
			// The arguments turn off the library's NoHttpResponseException workaround and use
			// ports 80 for HTTP and 443 for HTTPS.
			client = new AsyncHttpClient(false, 80, 443)
			{
				// Each request gets its own context over the client's shared one: requests running
				// at once otherwise read each other's connection from it, and one already handed
				// back fails the other with "Connection has been shut down".
				@Override
				protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
						HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context)
				{
					return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest,
						contentType, responseHandler, context);
				}
			};
			// Sets the connection and socket timeout to 30000 ms.
			client.setTimeout(HTTP_TIMEOUT);
			// Allows one retry after a failed attempt, with a 30000 ms pause before it.
			client.setMaxRetriesAndTimeout(1, HTTP_TIMEOUT);
		}
		return client;
	}
	
	/**
	 * Entry point for typed requests. json must carry an int "request_type" and usually a
	 * "request_entity" object that the chosen helper turns into a URL, query parameters or a body.
	 * The result always arrives later through resultHandler, except when the device is offline,
	 * which is reported at once.
	 */
	public static void sendRequests(final Context context, final boolean showProgress, 
			JSONObject json, final JsonResultHandler resultHandler)
	{
		// Offline is reported right away as a failure with status 0 and a null body, so the caller
		// always hears back even though nothing is sent.
		if (! NetworkManager.checkConnected(context))
		{
			MessageUtils.showMessage(context, "网络连接失败，请确认网络连接！");
			if (resultHandler != null)
				resultHandler.sendFailureMessage(0, null);
			return;
		}
		
		// The type is captured as final so the response callbacks can pass it on. The entity may
		// be null if the key is absent; the helpers then build URLs without it.
		final int reqType = JsonUtils.getInt(json, "request_type");
		JSONObject jsonEntity = JsonUtils.getJson(json, "request_entity");

		// One handler per call. Its callbacks close over context, showProgress, the original json
		// and resultHandler, which is what lets failureHandle resend the identical request after
		// re-signin.
		JsonHttpResponseHandler httpHandler = new JsonHttpResponseHandler()
		{
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				// A 2xx reply still counts as a failure unless its body has result == true. For
				// example, {"result": false, "kind": "SESSION_TIME_OUT"} goes to failureHandle.
				boolean bRet = JsonUtils.getBoolean(response, "result");
				if (bRet)
					successHandle(context, reqType, statusCode, json, response, resultHandler);
				else
					failureHandle(context, showProgress, reqType, statusCode, json, response, resultHandler);
			}
				
			@Override 
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				// When there is no JSON error body, only a log line is written and failureHandle
				// gets a null response. It then finds no kind and no msg, and just forwards the
				// failure.
				JSONObject response = null;
				if (errorResponse == null)
				{
					String strMsg;
					if (throwable != null)
					{
						strMsg = "请求失败，网络异常!";
						String detail = throwable.getLocalizedMessage();
						if (detail != null)
							strMsg += detail;
					}
					else
					{
						strMsg = "请求失败，未知网络错误!";
					}
					LogUtils.logError(LOG_TAG, strMsg);
				}
				else
				{
					response = errorResponse;
				}

				// Transport failures and JSON error bodies both end here, using the same path as a
				// reply whose result is false.
				failureHandle(context, showProgress, reqType, statusCode, json, response, resultHandler);
			}
		};

		// dispatch by request type
		switch (reqType)
		{
			// Several types share a helper. Signin variants add device fields, the verify, search
			// and list helpers add query parameters, and the plain GET, POST and DELETE helpers
			// send the entity as it is.
			case RequestConstants.REQUEST_ANONYM_SIGNIN:
				userAnonymSignin(reqType, context, httpHandler);
				break;
			case RequestConstants.REQUEST_USER_SIGNIN:
			case RequestConstants.REQUEST_USER_QQ_SIGNIN:
				userSignin(reqType, context, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_USER_SIGNOUT:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_CHECK_UPGRADE:
				checkUpgrade(context, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_FRIENDS_INVITATION:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_USER_PATIENT_VERIFY_SUPPORT:
			case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_SUPPORT:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_USER_PATIENT_VERIFY_GET_CODE:
			case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_GET_CODE:
				userVerifyGetCode(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHECK_CODE:
			case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_CHECK_CODE:
				userVerifyCheckCode(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_USER_SIGNUP:
			case RequestConstants.REQUEST_USER_QUICKLY_SIGNUP:
				sendPostRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_USER_PATIENT_DETAIL:
			case RequestConstants.REQUEST_USER_DOCTOR_DETAIL:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_USER_PATIENT_MODIFY:
			case RequestConstants.REQUEST_USER_PATIENT_PASSWORD:
			case RequestConstants.REQUEST_USER_DOCTOR_MODIFY:
			case RequestConstants.REQUEST_USER_DOCTOR_PASSWORD:
				sendPostRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_USER_VERIFY_GET_PASSWORD:
				userVerifyGetCode(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHANGE_PASSWORD:
			case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_CHANGE_PASSWORD:
				sendPostRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_HOSPITAL:
			case RequestConstants.REQUEST_DEP_LIST:
			case RequestConstants.REQUEST_DEP_DETAIL:
			case RequestConstants.REQUEST_DR_LIST:
			case RequestConstants.REQUEST_DR_DETAIL:
			case RequestConstants.REQUEST_DEP_DR_LIST:
			case RequestConstants.REQUEST_DEP_SHCEDULE:
			case RequestConstants.REQUEST_DR_SHCEDULE:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			// REQUEST_DR_SEARCH and REQUEST_REG_TYPE both go through searchDoctor, so both send
			// the entity's "key" as query parameter "q".
			case RequestConstants.REQUEST_DR_SEARCH:
				searchDoctor(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_REG_TYPE:
				searchDoctor(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_FEEDBACK:
				sendPostRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_REG:
				sendPostRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_REG_LIST:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_REG_DETAIL:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_REG_DEL:
				sendDeleteRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_PATIENT_LIST:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_PATIENT_DETAIL:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_PREGNANCY_GET:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_PREGNANCY_POST:
				sendPostRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_DR_STORES_LIST:
			case RequestConstants.REQUEST_MY_DR_STORES_STATUS:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_DR_STORES_ADD:
				sendPostRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_DR_STORES_DEL:
				sendDeleteRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_KB_STORES_LIST:
			case RequestConstants.REQUEST_MY_KB_STORES_STATUS:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_KB_STORES_ADD:
				sendPostRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MY_KB_STORES_DEL:
				sendDeleteRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_KB_LIST:
			case RequestConstants.REQUEST_KB_BOARD_LIST:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_KB_ARTICLE_LIST:
				getArticleList(context, reqType, jsonEntity, httpHandler);
				break;
			// The page and category list helpers take their URL from the entity itself, not from
			// AppConfig.getRequestUrl.
			case RequestConstants.REQUEST_KB_ARTICLE_PAGE_LIST:
				getArticlePageList(jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_KB_ARTICLE_PAGE_SORT_LIST:
				getArticleCategoryList(jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_KB_ARTICLE_DETAIL:
				getArticleItem(context, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_DIAG_SYMPTOM_LIST:
				diagSymptomList(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_DIAG_SYMPTOM_QUESTION:
				diagSymptomQuestion(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_DIAG_SYMPTOM_ANSWER:
				sendPostRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_DIAG_SYMPTOM_SELECTED:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_DIAG_SYMPTOM_DELETE:
				sendDeleteRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_DIAG_SICKNESS_LIST:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_DIAG_SICKNESS_DETAIL:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_ASSAYSHEET:
				requestAssaySheet(context, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_IMAGEREPORT:
				requestImageReport(context, jsonEntity, httpHandler);
				break;
			// The history list takes no entity. The single history report reads its id from the
			// entity under KEY_REPORT_ID.
			case RequestConstants.REQUEST_HISTTORY_REPORT_LIST:
				requestHistoryReportList(context, httpHandler);
				break;
			case RequestConstants.REQUEST_HISTTORY_REPORT:
				requestHistoryReport(context, jsonEntity, httpHandler);
				break;
			// The boolean picks the doctor (true) or patient (false) image URL. Upload and
			// download of one kind share that URL.
			case RequestConstants.REQUEST_PATIENT_AVATAR_UPLOAD:
				postUserAvatar(context, jsonEntity, false, httpHandler);
				break;
			case RequestConstants.REQUEST_PATIENT_AVATAR_DOWNLOAD:
				requestUserAvatar(context, jsonEntity, false, httpHandler);
				break;
			case RequestConstants.REQUEST_DOCTOR_AVATAR_UPLOAD:
				postUserAvatar(context, jsonEntity, true, httpHandler);
				break;
			case RequestConstants.REQUEST_DOCTOR_AVATAR_DOWNLOAD:
				requestUserAvatar(context, jsonEntity, true, httpHandler);
				break;
			case RequestConstants.REQUEST_HCONTACT_DIVISION_LIST:
				requestHContactDivisionList(context, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_HCONTACT_STAFF_LIST:
				requestHContactStaffList(context, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_HCONTACT_STAFF_DETAIL:
				requestHContactStaffDetail(context, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_HCONTACT_SEARCH_IN_HOSPITAL:
				requestHContactSearchInHospital(context, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_HCONTACT_SEARCH_IN_DIVISION:
				requestHContactSearchInDivision(context, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_CONSULTATION_LIST:
			case RequestConstants.REQUEST_CONSULTATION_DETAIL:
			case RequestConstants.REQUEST_CONSULTATION_QUERY_MY_ROOM:
			case RequestConstants.REQUEST_CONSULTATION_MYLIST:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_CONSULTATION_POST:
				sendPostRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_DOCTOR_FIND_PASSWORD_VERIFYPHONE:
				sendPostRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MEDIA_ARTICLE_DETAIL:
				sendGetRequest(context, reqType, jsonEntity, httpHandler);
				break;
			case RequestConstants.REQUEST_MEDIA_HOSPITALNEWS_LIST:
			case RequestConstants.REQUEST_MEDIA_POSTPARTUM_RECOVERY_LIST:
			case RequestConstants.REQUEST_MEDIA_MILK_REPLACER_LIST:
			case RequestConstants.REQUEST_MEDIA_NUTRITIOUS_RECIPE_LIST:
			case RequestConstants.REQUEST_MEDIA_CANCER_SCREENING_LIST:
				requestMediaArticleList(context, reqType, jsonEntity, httpHandler);
				break;
			// Any type not listed above sends nothing, and resultHandler is never called.
			default:
				break;
		}
	}
	
	/**
	 * Cancels, with interruption, the requests tied to this Context. Requests are matched by the
	 * Context given when they started, and the calls here pass one only on their POST paths.
	 */
	public static void cancelRequests(Context context)
	{
		getHttpClient().cancelRequests(context, true);
	}
	
	/**
	 * Handles replies whose result flag is true. If checkResponse accepts the body, the full JSON
	 * goes to the caller as success. Otherwise a message is shown and the same body is sent as
	 * failure.
	 */
	private static void successHandle(final Context context, final int reqType, final int statusCode, 
		JSONObject json, JSONObject jsonResponse, final JsonResultHandler resultHandler)
	{
		if (checkResponse(reqType, jsonResponse))
		{
			if (resultHandler != null)
				resultHandler.sendSuccessMessage(statusCode, jsonResponse);
		}
		else
		{
			MessageUtils.showMessage(context, "服务器返回数据格式错误"); 
			if (resultHandler != null)
				resultHandler.sendFailureMessage(statusCode, jsonResponse);
		}
	}

	/**
	 * Acts only when no user is signed in. It starts the sign-in activity for the two patient
	 * types and the doctor type. For any other user type, intent stays null and nothing starts.
	 */
	private static void gotoSignin(Context context)
	{
		if (! UserManager.isSignin(context))
		{
			int userType = UserManager.getUserType(context);
			Intent intent = null;
			String action = context.getResources().getString(R.string.signin_action);
			// The three user types build the same intent from the signin_action string resource,
			// so the activity that opens depends on that resource, not on the type.
			switch (userType)
			{
				case UserConstants.USER_TYPE_PATIENT_DEF:
				case UserConstants.USER_TYPE_PATIENT_QQ:
				case UserConstants.USER_TYPE_DOCTOR:
					intent = new Intent(action);
					break;
			}

			if (intent != null)
			{
				JSONObject json = new JSONObject();
				try 
				{
					// Builds the header description the sign-in screen receives as the "json"
					// extra. A JSONException only prints, and no activity starts.
					CommonUtils.makeHeaderStyle(0, "用户登录", null, "back", "返回", null, null, json);
					intent.putExtra("json", json.toString());
					context.startActivity(intent);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Common failure path. It reacts to the server's "kind", shows the server's "msg" if one is
	 * present, and always forwards the failure with the original status code. A null jsonResponse
	 * is allowed and skips the kind and msg steps.
	 */
	private static void failureHandle(final Context context, final boolean showProgress,
		final int reqType, final int statusCode,
		final JSONObject jsonReq, final JSONObject jsonResponse, final JsonResultHandler resultHandler)
	{
		// kind is read from the error body. Values other than the three handled below are ignored
		// except for the msg and forwarding steps.
		String kind = JsonUtils.getStr(jsonResponse, "kind");
		if (kind != null && kind.length() > 0)
		{
			// On a session timeout, the user is signed out and an automatic sign-in starts. The
			// caller's handler still gets this failure below at once, and if re-signin succeeds,
			// the original request is sent again and its result reaches the same handler later.
			if (kind.equals("SESSION_TIME_OUT"))
			{
				UserManager.userSignout(context);
				UserManager.autoSignin(context, new JsonResultHandler()
				{
					@Override
					protected void onSuccess(int statusCode, JSONObject json) 
					{
						// The resend uses the original request JSON with the same handler. A reply
						// that times out again repeats this cycle.
						CloudUtils.sendRequests(context, showProgress, jsonReq, resultHandler);
					}
						
					@Override 
					protected void onFailure(int statusCode, JSONObject json) 
					{
						MessageUtils.showMessage(context, "断线重连失败！");
					}
				});
			}
			else
			if (kind.equals("FORCED_EXPIRED"))
			{
				// A forced expiry only signs the user out and logs it. It does not start a new
				// sign-in.
				UserManager.userSignout(context);
				LogUtils.logInfo(LOG_TAG, "failureHandle:" + "FORCED_EXPIRED");
			}
			else
			if (kind.equals("NO_AUTHORITY"))
			{
				LogUtils.logInfo(LOG_TAG, "failureHandle:" + "NO_AUTHORITY");
			}
		}
		
		// Any non-empty "msg" from the server is shown to the user, whatever the kind.
		String msg = JsonUtils.getStr(jsonResponse, "msg");
		if (msg != null && msg.length() > 0)
			MessageUtils.showMessage(context, msg);
		
		// Runs for every failure, including after a session timeout where a retry may also be
		// running.
		if (resultHandler != null)
			resultHandler.sendFailureMessage(statusCode, jsonResponse);
	}

	/**
	 * Anonymous sign-in sends the device fields as query parameters on a GET. The URL is built
	 * with a null entity, so it depends only on the request type.
	 */
	private static void userAnonymSignin(int reqType, Context context, JsonHttpResponseHandler httpHandler)
	{
		RequestParams params = new RequestParams();
		// terminal is boxed to Integer here, while userSignin puts the same value into the JSON
		// body as is.
		params.put("terminal", Integer.valueOf(AppConfig.getTerminal(context)));
		params.put("hspid", AppConfig.getHospitalID(context));
		params.put("version", AppConfig.getAppVersion(context));
		params.put("token", AppConfig.getUserToken(context));

		// Uses the overload that appends RequestParams to the URL from AppConfig.
		sendGetRequest(context, reqType, null, params, httpHandler);
	}

	/**
	 * Writes terminal, hospital id, version, token, host and port into the caller's entity object
	 * and then POSTs it as JSON. The caller's JSONObject is therefore changed.
	 */
	private static void userSignin(int reqType, Context context, JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		try 
		{
			// A null entity throws here. The exception is only printed, no request is sent and the
			// handler is never called.
			jsonEntity.put("terminal", AppConfig.getTerminal(context));
			jsonEntity.put("hspid", AppConfig.getHospitalID(context));
			jsonEntity.put("version", AppConfig.getAppVersion(context));
			jsonEntity.put("token", AppConfig.getUserToken(context));
			
			AppConfig.getHost(context);
			AppConfig.getPort(context);
			System.out.println("\u5bfa:::::" + AppConfig.getHost(context));
			System.out.println("\u5bfa2222:::::" + AppConfig.getPort(context));
			jsonEntity.put("host", AppConfig.getHost(context));
			jsonEntity.put("port", AppConfig.getPort(context));
			
			sendPostRequest(context, reqType, jsonEntity, httpHandler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Goes to the separate upgrade server URL, not the URL that AppConfig.getRequestUrl builds,
	 * with all values sent as query parameters.
	 */
	private static void checkUpgrade(Context context, JSONObject jsonEntity, AsyncHttpResponseHandler httpHandler)
	{
		RequestParams params = new RequestParams();
		params.put("os", "Android");
		// The current version and versionType come from the entity. The OS name and hospital id
		// are filled in here.
		params.put("curUpVersion", JsonUtils.getStr(jsonEntity, "version"));
		params.put("hosId", AppConfig.getHospitalID(context));
		params.put("versionType", JsonUtils.getStr(jsonEntity, "versionType"));
		
		// Called with no Context, so cancelRequests(context) does not match this request.
		getHttpClient().get(AppConfig.getUpgradeServerUrl(context), params, httpHandler);
	}
	
	private static void userVerifyGetCode(Context context, int reqType, 
			JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		sendGetRequest(context, reqType, jsonEntity, httpHandler);
	}
	
	/**
	 * The URL is still built from the whole entity. The entity's "code" is added as query
	 * parameter "v".
	 */
	private static void userVerifyCheckCode(Context context, int reqType, 
			JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		RequestParams params = new RequestParams();
		// If "code" is missing, the value put here is whatever JsonUtils.getStr returns for an
		// absent key.
		params.put("v", JsonUtils.getStr(jsonEntity, "code"));

		sendGetRequest(context, reqType, jsonEntity, params, httpHandler);
	}
	
	/**
	 * Maps the entity's "key" to query parameter "q". The URL is still derived from the request
	 * type and the entity.
	 */
	private static void searchDoctor(Context context, int reqType, 
			JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		RequestParams params = new RequestParams();
		// Also used for REQUEST_REG_TYPE, so that type sends its "key" as "q" in the same way.
		params.put("q", JsonUtils.getStr(jsonEntity, "key"));

		sendGetRequest(context, reqType, jsonEntity, params, httpHandler);
	}
	
	/**
	 * Adds a fixed query parameter p=10 to the URL built from the type and the entity. The
	 * entity's own fields do not change it.
	 */
	private static void getArticleList(Context context, int reqType, 
		JSONObject json, JsonHttpResponseHandler httpHandler)
	{
		RequestParams params = new RequestParams();
		// The value is the constant 10, not taken from the request.
		params.put("p", 10);
	
		sendGetRequest(context, reqType, json, params, httpHandler);
	}
	
	/**
	 * The whole URL comes from ArticleData.getPageUrl() for the entity, so AppConfig is not
	 * consulted and no query parameters are added.
	 */
	private static void getArticlePageList(JSONObject json, 
		AsyncHttpResponseHandler httpHandler)
	{
		ArticleData atcData = new ArticleData(json);
		getHttpClient().get(atcData.getPageUrl(), httpHandler);
	}
	
	/**
	 * Same steps as getArticlePageList. The entity's page URL alone decides what is fetched.
	 */
	private static void getArticleCategoryList(JSONObject json, 
		AsyncHttpResponseHandler httpHandler)
	{
		ArticleData atcData = new ArticleData(json);
		getHttpClient().get(atcData.getPageUrl(), httpHandler);
	}
	
	/**
	 * Fetches one knowledge article using a board id and an article id, both taken from the
	 * entity's ArticleData.
	 */
	private static void getArticleItem(Context context, JSONObject json, 
		AsyncHttpResponseHandler httpHandler)
	{
		ArticleData atcData = new ArticleData(json);
		
		ArticleData.Board board = atcData.getBoard();
		// The nested board object's id wins when the board and its id are both present. Otherwise
		// the top-level board id is used, e.g. a null board or a board with a null id falls back
		// to getBoardId().
		String boardId = ((board != null) && (board.getId() != null)) ?
			board.getId() : atcData.getBoardId();
		
		getHttpClient().get(AppConfig.getKnowledgeArticleDetailUrl(context, 
			boardId, atcData.getId()), httpHandler);
	}
	
	/**
	 * Sends the ID of the entity's SymptomData as query parameter "p", on the URL built from the
	 * type and the entity.
	 */
	private static void diagSymptomList(Context context, int reqType, 
		JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		RequestParams params = new RequestParams();
		params.put("p", 
			new SymptomData(jsonEntity).ID);

		sendGetRequest(context, reqType, jsonEntity, params, httpHandler);
	}
	
	private static void diagSymptomQuestion(Context context, int reqType, 
		JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		sendGetRequest(context, reqType, jsonEntity, httpHandler);
	}

	private static boolean checkResponse(int reqType, JSONObject jsonResponse)
	{
		boolean bRet = true;
		
		String kind = JsonUtils.getStr(jsonResponse, "kind");
		if (kind != null && kind.length() > 0)
		{
		}
		
		return bRet;
	}
	
	/**
	 * Plain GET. The URL is produced by AppConfig.getRequestUrl from the type and entity, and json
	 * may be null, as in the media list path.
	 */
	private static void sendGetRequest(Context context, int reqType, JSONObject json, AsyncHttpResponseHandler httpHandler)
	{
		getHttpClient().get(AppConfig.getRequestUrl(context, reqType, json), httpHandler);
	}

	/**
	 * GET with RequestParams appended to the URL that AppConfig builds from the type and entity.
	 */
	private static void sendGetRequest(Context context, int reqType, JSONObject json, RequestParams params, AsyncHttpResponseHandler httpHandler)
	{
		getHttpClient().get(AppConfig.getRequestUrl(context, reqType, json), params, httpHandler);
	}
	
	/**
	 * POSTs the entity serialized as a UTF-8 JSON body with content type application/json. The
	 * same entity also goes into getRequestUrl, so its fields can shape the path as well.
	 */
	private static void sendPostRequest(Context context, int reqType, JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		try 
		{
			// Any exception here or in the post, for example a null entity, is only printed. No
			// request goes out and the handler is never called.
			StringEntity entity = new StringEntity(jsonEntity.toString(), "UTF-8");
			getHttpClient().post(context, AppConfig.getRequestUrl(context, reqType,
				jsonEntity), entity, "application/json", httpHandler);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * DELETE with no body, so everything the server needs has to be in the URL built from the type
	 * and the entity.
	 */
	private static void sendDeleteRequest(Context context, int reqType, JSONObject jsonEntity,JsonHttpResponseHandler httpHandler)
	{
		getHttpClient().delete(AppConfig.getRequestUrl(context, reqType,jsonEntity), httpHandler);
	}
	
	/**
	 * Fetches pending push data for the signed-in user from the push server. When no one is signed
	 * in, nothing is sent and resultHandler is never called.
	 */
	public static void getPushData(final Context context, final JsonResultHandler resultHandler)
	{
		if (UserManager.isSignin(context))
		{
			RequestParams params = new RequestParams();
			// The user id is the only query parameter. The path "/pushForPhone" is appended to the
			// push server base URL.
			params.put("usId", UserManager.getUserId(context));
		
	    	getHttpClient().get(AppConfig.getPushServerUrl(context) + "/pushForPhone", params, 
	    		new JsonHttpResponseHandler() 
	    	{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					// As in sendRequests, a reply counts as success only when its body has result
					// == true. A false result is reported with status 0, not the HTTP status.
					boolean bRet = JsonUtils.getBoolean(response, "result");
					if (bRet)
					{
						if (resultHandler != null)
							resultHandler.sendSuccessMessage(statusCode, response);
					}
					else
					{
						if (resultHandler != null)
							resultHandler.sendFailureMessage(0, response);
					}
				}
				    
				@Override 
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					// Transport and error-body failures are also reported with status 0.
					// errorResponse can be null here.
					if (resultHandler != null)
						resultHandler.sendFailureMessage(0, errorResponse);
				}
			});
		}
	}

	/**
	 * Posts the given JSON to the push server's "/pushSuccess" path, only when a user is signed
	 * in. The reply and any failure are ignored, so callers get no result.
	 */
	public static void postPushData(Context context, JSONObject json)
	{
		if (UserManager.isSignin(context))
		{
			try 
			{
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
		    	// The empty callbacks discard the outcome. This request is started with the
		    	// Context, so cancelRequests(context) can cancel it.
		    	getHttpClient().post(context, AppConfig.getPushServerUrl(context) + "/pushSuccess", entity, "application/json", new JsonHttpResponseHandler()
		    	{
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {}
		    	});
			}
			catch (Exception e)
			{ 
				e.printStackTrace();
			}
		}
	}
	
    /**
     * 网络是否可用
     */
    @SuppressWarnings("deprecation")
	public static boolean isConnect(Context context) 
    {
		// Returns true only if the connectivity service exists and the active network reports both
		// isConnected() and state CONNECTED. Any other case, or any exception, gives false.
		try 
		{
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null) 
			{
				NetworkInfo info = conn.getActiveNetworkInfo();
				if (info != null && info.isConnected()) 
				{
					if (info.getState() == NetworkInfo.State.CONNECTED) 
					{
						return true;
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
    }
    
    /**
     * Maps a URL to a fixed path in the app's files directory using the URL's MD5 key plus ".png".
     * The same URL always gives the same file, which is what makes the cache check in
     * downloadImage work. The ".png" suffix is added whatever the real image type is.
     */
    public static String makeLocalName(Context context, String url)
    {
		return context.getFilesDir().getAbsolutePath() + "/" + 
				Md5Utils.getStringKey(url) + ".png";
    }
	/**
	 * Fetches an image into the local cache and reports its path as a string with status 0. A null
	 * or empty url does nothing, and the handler is never called.
	 */
	public static void downloadImage(final Context context, final String url, final TextResultHandler resultHandler)
	{
		try 
		{
			if (url != null && url.length() > 0)
			{
				final String strFilename = makeLocalName(context, url);
				
				final File file = new File(strFilename);
				// A file that already exists is treated as a complete cached copy. Success is sent
				// at once on the calling thread, without a network call.
				if (file.exists())
				{
					resultHandler.sendSuccessMessage(0, strFilename);
				}
				else
				{
					// The binary handler accepts only these content types. A response of any other
					// type is rejected by the handler and reaches onFailure.
					String[] contentTypes = { "image/jpeg", "image/png", "application/octet-stream" };							
					final BinaryHttpResponseHandler handler = 
							new BinaryHttpResponseHandler(contentTypes)
					{
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] binaryData)
						{
							FileOutputStream outStream = null;
							try 
							{
								outStream = new FileOutputStream(file);  
								outStream.write(binaryData);
								outStream.close();
								// Success is sent only after the bytes are written and the stream
								// is closed, so the path always points to a complete file.
								resultHandler.sendSuccessMessage(0, strFilename);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
								// A write error closes the stream and removes the partial file, so
								// that it is not taken for a cached image, and the caller gets a
								// failure.
								try 
								{
									if (outStream != null)
										outStream.close();
								} 
								catch (Exception e2) 
								{
									e2.printStackTrace();
								}
								file.delete();
								resultHandler.sendFailureMessage(0, "下载失败！");
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error)
						{
							resultHandler.sendFailureMessage(0, "下载失败！");
						}
					};

					// The GET carries no Context, so cancelRequests(context) does not match this
					// download.
					getHttpClient().get(url, handler);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the URL as a circular image into imgView. A null or empty url shows defaultDrawable
	 * instead. The context is passed on to ImageUtils.
	 */
	public static void downloadDoctorImage(final Context context, final String url, ImageView imgView, int defaultDrawable)
	{
		if (!CommonUtils.isEmptyString(url)){
			ImageUtils.loadCircledImage(context, url, imgView);
		}else {
			imgView.setImageResource(defaultDrawable);
		}
	}
	
	/**
	 * Chooses how to fetch an assay sheet from the two entity keys. Without a report number,
	 * nothing is sent and the handler is never called. With only the number, it sends a GET on the
	 * base URL plus "/number". With both, it sends a POST of {"number", "name"}.
	 */
	private static void requestAssaySheet(Context context, JSONObject json, AsyncHttpResponseHandler httpHandler)
	{
	    String report_num = JsonUtils.getStr(json, KEY_REPORT_NUM);
	    String report_name = JsonUtils.getStr(json, KEY_REPORT_NAME);
		
        if (report_num != null)
        {
			if (report_name == null)
			{
	        	// For example, a report number of 588555 and no name produce a GET on the assay
	        	// sheet URL followed by "/588555".
	        	getHttpClient().get(AppConfig.getAssaySheetUrl(context) + "/" + String.valueOf(report_num), httpHandler);				
			}
			else
			{
				try 
				{
					JSONObject jsonEntity = new JSONObject();
					jsonEntity.put("number", report_num);
					jsonEntity.put("name", report_name);

					// With the flag off, the name-and-number body is POSTed as JSON. With it on,
					// no request is sent and a response-shaped object is built from the static
					// assay tables.
					if (! bUseNativeFakeData)
					{
						StringEntity entity = new StringEntity(jsonEntity.toString(), "UTF-8");
						getHttpClient().post(context, AppConfig.getAssaySheetUrl(context), entity, "application/json", httpHandler);
					}
					else
					{
						// The object repeats the server shape: result, kind, ids, info, items and
						// foot arrays taken from the tables, and a description. The report number
						// and name come from the request.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("result", true);
						jsonObject.put("kind", "sheet#assay");
						jsonObject.put("id", "7706273476706534553");
						jsonObject.put("number", report_num);
						jsonObject.put("person", report_name);
						jsonObject.put("name", "血常规");
						jsonObject.put("title", "县人民医院检验报告单");
						
						JSONArray jsonInfo = new JSONArray();
						jsonObject.put("info", jsonInfo);
						for (int i = 0; i < AssaySheetInfoArray.length; ++i)
						{
							JSONObject jsonT = new JSONObject();
							jsonT.put("label", AssaySheetInfoArray[i][0]);
							jsonT.put("value", AssaySheetInfoArray[i][1]);
							jsonInfo.put(i, jsonT);
						}
						
						JSONArray jsonItems = new JSONArray();
						jsonObject.put("items", jsonItems);
						for (int i = 0; i < AssaySheetItemsArray.length; ++i)
						{
							JSONObject jsonT = new JSONObject();
							jsonT.put("name", AssaySheetItemsArray[i][0]);
							jsonT.put("unit", AssaySheetItemsArray[i][1]);
							jsonT.put("range", AssaySheetItemsArray[i][2]);
							jsonT.put("value", AssaySheetItemsArray[i][3]);
							jsonT.put("status", AssaySheetItemsArray[i][4]);
							jsonItems.put(i, jsonT);
						}

						JSONArray jsonFoot = new JSONArray();
						jsonObject.put("foot", jsonFoot);
						for (int i = 0; i < AssaySheetFootArray.length; ++i)
						{
							JSONObject jsonT = new JSONObject();
							jsonT.put("label", AssaySheetFootArray[i][0]);
							jsonT.put("value", AssaySheetFootArray[i][1]);
							jsonFoot.put(i, jsonT);
						}
						
						jsonObject.put("description", "本结果仅对此标本负责，如有疑问请及时与本科联系");
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
        }
	}
	
	/**
	 * Follows the same number/name rules as requestAssaySheet, against the image report URL. A
	 * local response would use the image tables, with an "images" array in place of "items".
	 */
	private static void requestImageReport(Context context, JSONObject json, AsyncHttpResponseHandler httpHandler)
	{
	    String report_num = JsonUtils.getStr(json, KEY_REPORT_NUM);
	    String report_name = JsonUtils.getStr(json, KEY_REPORT_NAME);
		
        // A missing report number sends nothing, so the handler is never called.
        if (report_num != null)
        {
			if (report_name == null)
			{
				getHttpClient().get(AppConfig.getImageReportUrl(context) + "/" + String.valueOf(report_num), httpHandler);
			}
			else
			{
				try 
				{
					JSONObject jsonEntity = new JSONObject();
					jsonEntity.put("number", report_num);
					jsonEntity.put("name", report_name);

					if (! bUseNativeFakeData)
					{
						StringEntity entity = new StringEntity(jsonEntity.toString(), "UTF-8");
						getHttpClient().post(context, AppConfig.getImageReportUrl(context), entity, "application/json", httpHandler);
					}
					else
					{
						// The local object's kind is "sheet#screenage". Each images entry is a
						// {url} object built from ImageReportImagesArray.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("result", true);
						jsonObject.put("kind", "sheet#screenage");
						jsonObject.put("id", "7706273476706534551");
						jsonObject.put("number", report_num);
						jsonObject.put("person", report_name);
						jsonObject.put("name", "三维B超");
						jsonObject.put("title", "县人民医院超声报告单");
						
						JSONArray jsonInfo = new JSONArray();
						jsonObject.put("info", jsonInfo);
						for (int i = 0; i < ImageReportInfoArray.length; ++i)
						{
							JSONObject jsonT = new JSONObject();
							jsonT.put("label", ImageReportInfoArray[i][0]);
							jsonT.put("value", ImageReportInfoArray[i][1]);
							jsonInfo.put(i, jsonT);
						}
						
						JSONArray jsonImages = new JSONArray();
						jsonObject.put("images", jsonImages);
						for (int i = 0; i < ImageReportImagesArray.length; ++i)
						{
							JSONObject jsonT = new JSONObject();
							jsonT.put("url", ImageReportImagesArray[i][0]);
							jsonImages.put(i, jsonT);
						}

						JSONArray jsonFoot = new JSONArray();
						jsonObject.put("foot", jsonFoot);
						for (int i = 0; i < ImageReportFootArray.length; ++i)
						{
							JSONObject jsonT = new JSONObject();
							jsonT.put("label", ImageReportFootArray[i][0]);
							jsonT.put("value", ImageReportFootArray[i][1]);
							jsonFoot.put(i, jsonT);
						}
						
						jsonObject.put("description", "内可见胎儿回声，胎儿双顶径73mm，头围286mm ... ");
						jsonObject.put("note", "宫中内孕，单活胎（孕约27周）提示：产前胎儿超声检查，不能排除所有胎儿畸形");
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
        }
	}

	/**
	 * With the flag off, this sends a GET on the history list URL with no parameters. With it on,
	 * an "items" array is built from HistoryReportItemsArray, with one object per row carrying id,
	 * number, person, name and type.
	 */
	private static void requestHistoryReportList(Context context, AsyncHttpResponseHandler httpHandler)
	{
		if (! bUseNativeFakeData)
		{
			getHttpClient().get(AppConfig.getHistoryReportListUrl(context), httpHandler);
		}
		else
		{
			try 
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", true);
				jsonObject.put("kind", "sheet#sheetList");

				JSONArray jsonItems = new JSONArray();
				jsonObject.put("items", jsonItems);

				for (int i = 0; i < HistoryReportItemsArray.length; ++i)
				{
					JSONObject jsonT = new JSONObject();
					jsonT.put("id", HistoryReportItemsArray[i][0]);
					jsonT.put("number", HistoryReportItemsArray[i][1]);
					jsonT.put("person", HistoryReportItemsArray[i][2]);
					jsonT.put("name", HistoryReportItemsArray[i][3]);
					jsonT.put("type", HistoryReportItemsArray[i][4]);
					jsonItems.put(i, jsonT);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the report id under KEY_REPORT_ID and passes it to AppConfig.getHistoryReportUrl to
	 * build the GET URL.
	 */
	private static void requestHistoryReport(Context context, JSONObject json, AsyncHttpResponseHandler httpHandler)
	{
		String reportID = JsonUtils.getStr(json, KEY_REPORT_ID);
		
		if (! bUseNativeFakeData)
		{
			getHttpClient().get(AppConfig.getHistoryReportUrl(context, reportID), httpHandler);
		}
		else
		{
			try
			{
				// In the local branch, row 0's id produces an assay-shaped object and row 1's id
				// produces an image-report-shaped object. Any other id builds nothing.
				if (reportID.equals(HistoryReportItemsArray[0][0]))
				{
				    JSONObject jsonObject = new JSONObject();
					jsonObject.put("result", true);
					jsonObject.put("kind", "sheet#assay");
					jsonObject.put("id", "7706273476706534553");
					jsonObject.put("number", HistoryReportItemsArray[0][1]);
					jsonObject.put("person", HistoryReportItemsArray[0][2]);
					jsonObject.put("name", "血常规");
					jsonObject.put("title", "县人民医院检验报告单");
				
					JSONArray jsonInfo = new JSONArray();
					jsonObject.put("info", jsonInfo);
					for (int i = 0; i < AssaySheetInfoArray.length; ++i)
					{
						JSONObject jsonT = new JSONObject();
						jsonT.put("label", AssaySheetInfoArray[i][0]);
						jsonT.put("value", AssaySheetInfoArray[i][1]);
						jsonInfo.put(i, jsonT);
					}
				
					JSONArray jsonItems = new JSONArray();
					jsonObject.put("items", jsonItems);
					for (int i = 0; i < AssaySheetItemsArray.length; ++i)
					{
						JSONObject jsonT = new JSONObject();
						jsonT.put("name", AssaySheetItemsArray[i][0]);
						jsonT.put("unit", AssaySheetItemsArray[i][1]);
						jsonT.put("range", AssaySheetItemsArray[i][2]);
						jsonT.put("value", AssaySheetItemsArray[i][3]);
						jsonT.put("status", AssaySheetItemsArray[i][4]);
						jsonItems.put(i, jsonT);
					}
	
					JSONArray jsonFoot = new JSONArray();
					jsonObject.put("foot", jsonFoot);
					for (int i = 0; i < AssaySheetFootArray.length; ++i)
					{
						JSONObject jsonT = new JSONObject();
						jsonT.put("label", AssaySheetFootArray[i][0]);
						jsonT.put("value", AssaySheetFootArray[i][1]);
						jsonFoot.put(i, jsonT);
					}
				
					jsonObject.put("description", "本结果仅对此标本负责，如有疑问请及时与本科联系");
				}
				else
				if (reportID.equals(HistoryReportItemsArray[1][0]))
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("result", true);
					jsonObject.put("kind", "sheet#screenage");
					jsonObject.put("id", "7706273476706534553");
					jsonObject.put("number", HistoryReportItemsArray[1][1]);
					jsonObject.put("person", HistoryReportItemsArray[1][2]);
					jsonObject.put("name", "三维B超");
					jsonObject.put("title", "县人民医院超声报告单");
					
					JSONArray jsonInfo = new JSONArray();
					jsonObject.put("info", jsonInfo);
					for (int i = 0; i < ImageReportInfoArray.length; ++i)
					{
						JSONObject jsonT = new JSONObject();
						jsonT.put("label", ImageReportInfoArray[i][0]);
						jsonT.put("value", ImageReportInfoArray[i][1]);
						jsonInfo.put(i, jsonT);
					}

					JSONArray jsonImages = new JSONArray();
					jsonObject.put("images", jsonImages);
					for (int i = 0; i < ImageReportImagesArray.length; ++i)
					{
						JSONObject jsonT = new JSONObject();
						jsonT.put("url", ImageReportImagesArray[i][0]);
						jsonImages.put(i, jsonT);
					}
					
					JSONArray jsonFoot = new JSONArray();
					jsonObject.put("foot", jsonFoot);
					for (int i = 0; i < ImageReportFootArray.length; ++i)
					{
						JSONObject jsonT = new JSONObject();
						jsonT.put("label", ImageReportFootArray[i][0]);
						jsonT.put("value", ImageReportFootArray[i][1]);
						jsonFoot.put(i, jsonT);
					}
					
					jsonObject.put("description", "内可见胎儿回声，胎儿双顶径73mm，头围286mm ... ");
					jsonObject.put("note", "宫中内孕，单活胎（孕约27周）提示：产前胎儿超声检查，不能排除所有胎儿畸形");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads the file at the entity's "file-name" path as a multipart "file" part. If the key is
	 * missing or the file does not exist, nothing is sent and the handler is never called.
	 */
	private static void postUserAvatar(Context context, JSONObject json, boolean isDoctor, AsyncHttpResponseHandler httpHandler)
	{
		try 
		{
			String filePath = JsonUtils.getStr(json, "file-name");
			if (filePath != null)
			{
				File file = new File(filePath);
				if (file.exists()) 
				{
				    RequestParams params = new RequestParams();
				    try 
				    {
				        // params.put(String, File) can throw FileNotFoundException, which is only
				        // printed, so no upload starts.
				        params.put("file", file);
				        // The flag chooses the doctor or patient image URL. The same URL serves
				        // the download in requestUserAvatar.
				        getHttpClient().post(isDoctor? AppConfig.getDoctorImageUrl(context) :
					        AppConfig.getPatientImageUrl(context), params, httpHandler);
				    } 
				    catch(FileNotFoundException e) 
				    {
				        e.printStackTrace();
				    }
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The entity is not used. The GET goes to the doctor or patient image URL with no parameters.
	 */
	private static void requestUserAvatar(Context context, JSONObject json, boolean isDoctor, AsyncHttpResponseHandler httpHandler)
	{
		try 
		{
			getHttpClient().get(isDoctor? AppConfig.getDoctorImageUrl(context) :
				AppConfig.getPatientImageUrl(context), httpHandler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * This method and the HContact methods after it fix the request type themselves instead of
	 * taking it as an argument. The URL still comes from AppConfig.getRequestUrl with the given
	 * entity.
	 */
	public static void requestHContactDivisionList(Context context, JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		getHttpClient().get(AppConfig.getRequestUrl(context, RequestConstants.REQUEST_HCONTACT_DIVISION_LIST, jsonEntity), httpHandler);
	}	

	public static void requestHContactStaffList(Context context, JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		getHttpClient().get(AppConfig.getRequestUrl(context, RequestConstants.REQUEST_HCONTACT_STAFF_LIST, jsonEntity), httpHandler);
	}	

	public static void requestHContactStaffDetail(Context context, JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		getHttpClient().get(AppConfig.getRequestUrl(context, RequestConstants.REQUEST_HCONTACT_STAFF_DETAIL, jsonEntity), httpHandler);
	}	

	/**
	 * The search variants wrap the call in a try, so an exception while building the URL is
	 * printed and the handler is never called.
	 */
	public static void requestHContactSearchInHospital(Context context, JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		try
		{
			getHttpClient().get(AppConfig.getRequestUrl(context, RequestConstants.REQUEST_HCONTACT_SEARCH_IN_HOSPITAL, jsonEntity), httpHandler);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	

	public static void requestHContactSearchInDivision(Context context, JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		try
		{
			getHttpClient().get(AppConfig.getRequestUrl(context, RequestConstants.REQUEST_HCONTACT_SEARCH_IN_DIVISION, jsonEntity), httpHandler);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	

	// 获取咨询列表
	public static void requestConsultationList(Context context, JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		// Sends the same GET that sendGetRequest would send for this type and entity.
		getHttpClient().get(AppConfig.getRequestUrl(context, RequestConstants.REQUEST_CONSULTATION_LIST, jsonEntity), httpHandler);
	}	
	// 获取咨询详情
	public static void requestConsultationDetail(Context context, JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		getHttpClient().get(AppConfig.getRequestUrl(context, RequestConstants.REQUEST_CONSULTATION_DETAIL, jsonEntity), httpHandler);
	}	
	
	/**
	 * Fetches one of the media article lists. The URL is built with a null entity, so it depends
	 * only on reqType. The entity is read only for an optional page token.
	 */
	private static void requestMediaArticleList(Context context, int reqType,
									   JSONObject jsonEntity, JsonHttpResponseHandler httpHandler)
	{
		RequestParams params = null;
		// A present "page_token" is sent as query parameter "p". When it is absent, the first page
		// is requested with no parameters.
		String pageToken = JsonUtils.getStr(jsonEntity, "page_token");
		if (pageToken != null){
			params = new RequestParams();
			params.put("p", pageToken);
		}

		if (params!=null) {
			sendGetRequest(context, reqType, null, params, httpHandler);
		}else {
			sendGetRequest(context, reqType, null, httpHandler);
		}
	}

}
