/*
 * Initializes a PIN pad through the supplied manager off the main thread and reports the outcome
 * to a Handler. doInBackground hands off to initPinPad, which keeps the manager's reply in the
 * response field and logs it. onPostExecute, on the main thread, passes control to deliverResult,
 * which sends that reply with code 1003. Status 0 counts as success. A different status, a null
 * reply or an exception is only logged, and the message is still sent.
 */
package com.cybevel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.td.taxi.DebugLog;

import es.lorlavan.paysys.Operative.Managers.RedCLSInitPinPadResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSPinPadManager;

public class InitPinPadTask extends AsyncTask<Void, String, Void> {

	public final String tag = getClass().getName();

	private Context context = null;
	private RedCLSPinPadManager pinPadManager = null;
	private Handler handler = null;
	private RedCLSInitPinPadResponse response = null;

	public InitPinPadTask(Context context, RedCLSPinPadManager pm, Handler handler) {
		setContext(context);
		setPinPadManager(pm);
		setHandler(handler);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Void initPinPad(Void... arg0) {
		try {
			response = pinPadManager.inicializarPinPad();
			// The null check must come first: a null reply skips both status tests and reaches the
			// last branch, which logs an error with no status.
			if (response != null && response.getStatus() == 0) {
				if (response.getResponse() != null)
					DebugLog.debug(tag, "INITIALIZATION FINISHED: " + response.getResponse());
			} else if (response != null)
				DebugLog.error(tag, "ERROR: INITIALIZATION FINISHED: " + response.getStatus());
			else DebugLog.error(tag, "ERROR: INITIALIZATION FINISHED ");
		} catch (Exception e) {
			DebugLog.error(tag, "ERROR: InitPinPad() doInBackground() crash " + e.getMessage());
		}
		return null;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	protected void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected void setPinPadManager(RedCLSPinPadManager pm) {
		this.pinPadManager = pm;
	}

	protected void deliverResult(Void result) {
		Message msg = new Message();
		msg.what = 1003;
		msg.obj = response;
		// The handler must be non-null by now; a null handler from the constructor throws here on
		// the main thread.
		getHandler().sendMessage(msg);
		super.onPostExecute(result);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		deliverResult(result);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		return initPinPad(params);
	}

	protected Context getContext() {
		return context;
	}

	protected RedCLSPinPadManager getPinPadManager() {
		return pinPadManager;
	}

	protected Handler getHandler() {
		return handler;
	}

}
