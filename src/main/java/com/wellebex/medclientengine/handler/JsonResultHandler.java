/*
 * Delivers a status code and a JSONObject to overridable onSuccess or onFailure callbacks.
 * sendSuccessMessage and sendFailureMessage pack the pair into a Message, and handleMessage
 * unpacks it. When the constructing thread had a Looper, delivery goes through a Handler on that
 * thread. Otherwise it runs synchronously on whichever thread sends.
 */
package com.wellebex.medclientengine.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Response Handler处理JSON类型的模板.
 */
public class JsonResultHandler
{
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	private Handler mHandler;

	protected JsonResultHandler()
	{
		// Only a thread with a Looper can host a Handler. Without one, mHandler stays null and
		// sendMessage falls back to a direct call.
		if (Looper.myLooper() != null)
		{
			mHandler = new ResponderHandler(this);
		}
	}

	/**
	 * 成功返回json类型的值.
	 * 
	 * @param statusCode
	 * @param json
	 */
	protected void onSuccess(int statusCode, JSONObject json)
	{

	}

	/**
	 * 失败返回json类型的值.
	 * 
	 * @param statusCode
	 * @param json
	 */
	protected void onFailure(int statusCode, JSONObject json)
	{

	}

	protected void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case SUCCESS_MESSAGE:
			// msg.obj is the two-element array built by sendSuccessMessage or sendFailureMessage:
			// index 0 is the boxed status code, index 1 the JSONObject, which may be null.
			Object[] response = (Object[]) msg.obj;
			onSuccess((Integer) response[0], (JSONObject) response[1]);
			break;
		case FAILURE_MESSAGE:
			response = (Object[]) msg.obj;
			onFailure((Integer) response[0], (JSONObject) response[1]);
			break;
		default:
			break;
		}
	}

	protected void sendMessage(Message msg)
	{
		if (mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
		else
		{
			handleMessage(msg);
		}
	}

	protected Message obtainMessage(int responseMessage, Object response)
	{
		Message msg = null;
		if (mHandler != null)
		{
			msg = this.mHandler.obtainMessage(responseMessage, response);
		}
		else
		{
			// No Handler exists to obtain from, so a pooled Message is filled in by hand with the
			// same what/obj layout.
			msg = Message.obtain();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	// Methods which emulate android's Handler and Message methods
	public void sendSuccessMessage(int statusCode, JSONObject json)
	{
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { Integer.valueOf(statusCode), json }));
	}

	public void sendFailureMessage(int statusCode, JSONObject json)
	{
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { Integer.valueOf(statusCode), json }));
	}

	private static class ResponderHandler extends Handler
	{
		/**
		 * The reference is weak, so a pending message does not keep the responder alive. If it has
		 * been collected, the message is silently dropped.
		 */
		private final WeakReference<JsonResultHandler> mResponder;

		ResponderHandler(JsonResultHandler service)
		{
			mResponder = new WeakReference<JsonResultHandler>(service);
		}

		@Override
		public void handleMessage(Message msg)
		{
			JsonResultHandler service = mResponder.get();
			if (service != null)
			{
				service.handleMessage(msg);
			}
		}
	}
}
