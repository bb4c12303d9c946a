/*
 * Sends one JSON command to a SOAP web service and returns, as a string, either the reply or a
 * JSON error that carries a ResultCode code. call wraps realCall, which encodes the payload with
 * Encipher and picks the SOAP method and an endpoint pair from flag and hosFlag. On an IO failure
 * realCall switches between the pair's main and backup endpoint and calls itself again. The
 * current endpoint and the static retry count outlive a single request, and getInstance resets the
 * count. Each attempt's command, endpoint and errors are appended to a log file.
 */
package renberio.medical.slyy.remote;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import renberio.medical.slyy.R;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceRemoter {

	/**
	 * Values for flag and hosFlag; they are compared only for equality and select the service, the
	 * SOAP method and the payload encoding in realCall.
	 */
	public static final int COMMON_FLAG = -1000;
	public static final int CHATTING_FLAG = -2000;
	public static final int EAST_FLAG = -4000;
	public static final int ADVANCE_FLAG = -3000;


	/**
	 * Single shared instance; _ctx keeps the Activity from the first getInstance call and is used
	 * only for error message strings.
	 */
	private static WebServiceRemoter remote;
	private Activity _ctx;
	String fileName = "/mnt/sdcard/log-phr.txt";
	/**
	 * Retries made by the current request; it is static, so it outlives one call.
	 */
	private static int webCount = 0;

	/**
	 * An IO failure is retried while webCount is at most this value; with 1 that means three
	 * attempts: main, backup, then main endpoint.
	 */
	private static int MAX_WEB_COUNT = 1;

	public static WebServiceRemoter getInstance(Activity ctx) {
		if (remote == null) {
			remote = new WebServiceRemoter(ctx);
		}
		webCount = 0;
		return remote;
	}

	private WebServiceRemoter(Activity ctx) {
		_ctx = ctx;
		ep = endPoint;
	}

	public String call(String commondType, String data, int flag, int hosFlag) {
		String tmp = realCall(commondType, data, flag, hosFlag);
		Log.d("ERROR CALL", tmp);

		// Makes one more full attempt when the reply contains "9999" at any position after the
		// first character; webCount is not reset, so this attempt gets only the endpoint retries
		// the first one left unused.
		if (tmp.indexOf("9999") > 0) {
			tmp = realCall(commondType, data, flag, hosFlag);
			Log.d("REAL CALL", tmp);
		}

		return tmp;

	}

	/**
	 * A reply read as type: null for an empty reply and for one that is not JSON of that type, which
	 * the callers show as a server error.
	 */
	public static <T> T fromJson(String reply, Class<T> type) {
		try {
			return new Gson().fromJson(reply, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * CHATTING_FLAG sends the payload and returns the reply as they are; other flags encode with
	 * mEncode and pass the reply through nDecode. Error replies look like
	 * {"ResultCode":"257","ResultMessage":"..."}, with the code as a string.
	 */
	public String realCall(String commondType, String jsonString, int flag, int hosFlag) {
		Log.d("Command", commondType);
		writeFileSdcard(fileName, commondType + "\n");
		Log.d("Json Data", jsonString);
		String data;
		if (flag == CHATTING_FLAG) {
			data = jsonString;
		} else {
			try {
				data = Encipher.getInstance().mEncode(jsonString);
			} catch (UnsupportedEncodingException e) {
				String tmp = "{\"ResultCode\":\"" + ResultCode.ENCIPHER_ENCODE_ENCODING +
						"\",\"ResultMessage\":\"" + _ctx.getString(R.string.error_encode_error) + "\"}";
				Log.d("Remote Exceptione", tmp);
				return tmp;
			}
		}
		Log.d("Encode data", data);
		SoapObject rpc;
		// Both branches send the same two properties; only the SOAP method name differs, and the
		// result property read later has to match it.
		if (flag == ADVANCE_FLAG) {
			rpc = new SoapObject(nameSpace, methodNameForAdvance);
			Log.d("nameSpace", methodNameForAdvance);
			rpc.addProperty("CommondType", commondType);
			rpc.addProperty("JsonString", data);
		} else
		{
			rpc = new SoapObject(nameSpace, methodName);
			Log.d("nameSpace", methodName);
			rpc.addProperty("CommondType", commondType);
			rpc.addProperty("JsonString", data);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE rt;
		// A fresh call starts at the main endpoint; a retry keeps the backup that the failed attempt switched to.
		if (hosFlag == EAST_FLAG) {
			if (webCount == 0 || !ep.equals(eastEndPoint2)) {
				ep = eastEndPoint;
			}
			rt = new HttpTransportSE(ep + eastAddress);
			Log.d("endpoint", ep + eastAddress);
			writeFileSdcard(fileName, ep + eastAddress + "\n");
		} else if (flag == CHATTING_FLAG) {
			if (webCount == 0 || !ep.equals(chattingEndPoint2)) {
				ep = chattingEndPoint;
			}
			rt = new HttpTransportSE(ep + chattingAddress);
			Log.d("endpoint", ep + chattingAddress);
			writeFileSdcard(fileName, ep + chattingAddress + "\n");
		} else {
			if (webCount == 0 || !ep.equals(endPoint2)) {
				ep = endPoint;
			}
			rt = new HttpTransportSE(ep + wsAddress);
			Log.d("endpoint", ep + wsAddress);
			writeFileSdcard(fileName, ep + wsAddress + "\n");
		}
		String json;
		try {
			rt.call(null, envelope);
		} catch (HttpResponseException e) {
			json = "{\"ResultCode\":\"" + ResultCode.NETWORK_DISCONNECT_WITH_WS + "\",\"ResultMessage\":\""
					+ _ctx.getString(R.string.error_http_response) + "\"}";
			Log.d("Remote Exceptione", json);
			writeFileSdcard(fileName, json + "\n");
			return json;
		} catch (IOException e) {
			if (hosFlag == EAST_FLAG) {
				if (webCount > MAX_WEB_COUNT) {
					json = "{\"ResultCode\":\"" + ResultCode.IO_EXCEPTION_WITH_WS + "\",\"ResultMessage\":\""
							+ _ctx.getString(R.string.error_io_timeout) + "\"}";
					Log.d("Remote Exceptione", json);
					writeFileSdcard(fileName, json + "\n");
					return json;
				} else {
					webCount++;
					if (ep.equals(eastEndPoint)) {
						ep = eastEndPoint2;
					} else {
						ep = eastEndPoint;
					}
					return realCall(commondType, jsonString, flag, hosFlag);
				}
			} else if (flag == ADVANCE_FLAG) {
				if (webCount > MAX_WEB_COUNT) {
					json = "{\"ResultCode\":\"" + ResultCode.IO_EXCEPTION_WITH_WS + "\",\"ResultMessage\":\""
							+ _ctx.getString(R.string.error_io_timeout) + "\"}";
					Log.d("Remote Exceptione", json);
					writeFileSdcard(fileName, json + "\n");
					return json;
				} else {
					webCount++;
					if (ep.equals(endPoint)) {
						ep = endPoint2;
					} else {
						ep = endPoint;
					}
					return realCall(commondType, jsonString, ADVANCE_FLAG, hosFlag);
				}
			} else if (flag == CHATTING_FLAG) {
				if (webCount > MAX_WEB_COUNT) {
					json = "{\"ResultCode\":\"" + ResultCode.IO_EXCEPTION_WITH_WS + "\",\"ResultMessage\":\""
							+ _ctx.getString(R.string.error_io_timeout) + "\"}";
					Log.d("Remote Exceptione", json);
					writeFileSdcard(fileName, json + "\n");
					return json;
				} else {
					webCount++;
					if (ep.equals(chattingEndPoint)) {
						ep = chattingEndPoint2;
					} else {
						ep = chattingEndPoint;
					}
					return realCall(commondType, jsonString, CHATTING_FLAG, hosFlag);
				}
			} else {
				if (webCount > MAX_WEB_COUNT) {
					json = "{\"ResultCode\":\"" + ResultCode.IO_EXCEPTION_WITH_WS + "\",\"ResultMessage\":\""
							+ _ctx.getString(R.string.error_io_timeout) + "\"}";
					Log.d("Remote Exceptione", json);
					writeFileSdcard(fileName, json + "\n");
					return json;
				} else {
					webCount++;
					if (ep.equals(endPoint)) {
						ep = endPoint2;
					} else {
						ep = endPoint;
					}
					// Recurses with COMMON_FLAG, which takes the same paths as any flag not
					// matched above.
					return realCall(commondType, jsonString, COMMON_FLAG, hosFlag);
				}
			}
		} catch (XmlPullParserException e) {
			json = "{\"ResultCode\":\"" + ResultCode.XML_EXCEPTION_WITH_WS + "\",\"ResultMessage\":\""
					+ _ctx.getString(R.string.error_xml_parse) + "\"}";
			Log.d("Remote Exceptione", json);
			writeFileSdcard(fileName, json + "\n");
			return json;
		} catch (Exception e) {
			json = "{\"ResultCode\":\"" + ResultCode.UNKNOWN_EXCEPTION_WITH_WS + "\",\"ResultMessage\":\""
					+ _ctx.getString(R.string.error_unknown_network) + "\"}";
			Log.d("Remote Exceptione", json);
			writeFileSdcard(fileName, json + "\n");
			return json;
		}
		try {
			// A reply body of another type, or any failure while reading the result property, ends
			// in the SOAP_FAULT reply below.
			SoapObject ret = (SoapObject) envelope.bodyIn;
			Log.e("object", ret.toString());
			if (flag == ADVANCE_FLAG) {
				json = ret.getPropertyAsString("CallCenterForReservationResult");
			} else {
				json = ret.getPropertyAsString("CallCenterResult");
			}

			Log.d("Json result", json);
			if (flag != CHATTING_FLAG) {
				// nDecode returns the text unchanged, so the reply is passed on exactly as the
				// server sent it.
				json = Encipher.getInstance().nDecode(json);
			}
			Log.d("Decode data", json);
			writeFileSdcard(fileName, "\n\n");
		} catch (UnsupportedEncodingException e) {
			json = "{\"ResultCode\":\"" + ResultCode.ENCIPHER_DECODE_ENCODING +
					"\",\"ResultMessage\":\"" + _ctx.getString(R.string.error_decode_error) + "\"}";
			Log.d("Remote Exceptione", json);
		} catch (Exception e) {
			Log.e("WS Fault", e.toString());
			json = "{\"ResultCode\":\"" + ResultCode.SOAP_FAULT +
					"\",\"ResultMessage\":\"" + _ctx.getString(R.string.error_soap_parse) + "\"}";
		}
		return json;
	}

	private static final String endPoint = "http://ws.hospital.example:1333";
	/** The backup endpoints' host: the system property ws.backup.host, else 192.168.0.29. */
	private static final String backupHost = System.getProperty("ws.backup.host", "192.168.0.29");
	/**
	 * Each main endpoint has a backup on the same port at backupHost; realCall swaps between the
	 * two after an IO failure.
	 */
	private static final String endPoint2 = "http://" + backupHost + ":1333";
	private static final String wsAddress = "/phr.asmx";
	private static final String chattingEndPoint = "http://ws.hospital.example:1336";
	private static final String chattingEndPoint2 = "http://" + backupHost + ":1336";
	private static final String chattingAddress = "/Default.asmx";
	private static final String eastEndPoint = "http://ws.hospital.example:1334";
	private static final String eastEndPoint2 = "http://" + backupHost + ":1334";
	private static final String eastAddress = "/phr.asmx";
	private String ep;
	private static final String nameSpace = "http://tempuri.org/";
	private static final String methodName = "CallCenter";
	private static final String methodNameForAdvance = "CallCenterForReservation";

	public String getEndPoint() {
		return ep;
	}

	/**
	 * Appends the text in the platform default charset; any failure is printed and ignored, so
	 * logging never stops a request.
	 */
	public void writeFileSdcard(String fileName, String message) {
		try {
			File sdCardFile = new File(fileName);
			FileOutputStream fout = new FileOutputStream(sdCardFile, true);
			byte[] bytes = message.getBytes();

			fout.write(bytes);

			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
