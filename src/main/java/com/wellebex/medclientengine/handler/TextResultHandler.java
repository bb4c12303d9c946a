package com.wellebex.medclientengine.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Response Handler处理文本类型的模板: JsonResultHandler with a String payload (for downloadImage,
 * the local file path on success or an error text on failure). Results are delivered on the
 * looper of the thread that created the handler; with no looper they run at once.
 */
public class TextResultHandler
{
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	private Handler mHandler;

	protected TextResultHandler()
	{
		if (Looper.myLooper() != null)
		{
			mHandler = new ResponderHandler(this);
		}
	}

	/**
	 * 成功返回文本类型的值.
	 * 
	 * @param statusCode
	 * @param text
	 */
	protected void onSuccess(int statusCode, String text)
	{

	}

	/**
	 * 失败返回文本类型的值.
	 * 
	 * @param statusCode
	 * @param text
	 */
	protected void onFailure(int statusCode, String text)
	{

	}

	protected void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case SUCCESS_MESSAGE:
			Object[] response = (Object[]) msg.obj;
			onSuccess((Integer) response[0], (String) response[1]);
			break;
		case FAILURE_MESSAGE:
			response = (Object[]) msg.obj;
			onFailure((Integer) response[0], (String) response[1]);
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
			msg = Message.obtain();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	// Methods which emulate android's Handler and Message methods
	public void sendSuccessMessage(int statusCode, String text)
	{
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { Integer.valueOf(statusCode), text }));
	}

	public void sendFailureMessage(int statusCode, String text)
	{
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { Integer.valueOf(statusCode), text }));
	}

	private static class ResponderHandler extends Handler
	{
		// A strong reference: callers keep their anonymous handlers nowhere else, so a weak one
		// could be collected between post and dispatch and the result would be lost.
		private final TextResultHandler mResponder;

		ResponderHandler(TextResultHandler service)
		{
			mResponder = service;
		}

		@Override
		public void handleMessage(Message msg)
		{
			mResponder.handleMessage(msg);
		}
	}
}
