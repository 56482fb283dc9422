/*
 * Runs a password change through the merchant configuration manager on a background thread and
 * posts the reply to the caller's Handler. doInBackground hands off to changePass, which stores
 * the reply in the shared response field. onPostExecute then calls sendResult on the main thread,
 * which wraps that field in a Message with code 999.
 */
package com.cybevel.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.td.taxi.DebugLog;

import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.clientServicesSSM.RedCLSChangePassSsmResponse;

public class ChangePasswordTask extends AsyncTask<Void, String, Void> {

	public final String tag = getClass().getName();

	RedCLSChangePassSsmResponse response = null;

	private final RedCLSChangePassData data;
	private final Handler handler;

	public ChangePasswordTask(RedCLSChangePassData data, Handler handler) {
		this.data = data;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Void changePass(Void... arg0) {
		try {
			// If this call throws, the exception is only logged and response stays null, so the
			// handler receives a message whose obj is null.
			response = RedCLSMerchantConfigurationManager.changePass(data);
		} catch (Exception e) {
			DebugLog.error(tag, "ERROR: ChangePassword() doInBackground() crash " + e.getMessage());
		}
		return null;
	}

	protected void sendResult(Void result) {
		Message msg = new Message();
		msg.what = 999;
		msg.obj = response;
		handler.sendMessage(msg);
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return changePass(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		sendResult(result);
	}

}
