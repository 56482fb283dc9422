/*
 * Logs a merchant in off the main thread and, on success, collects every terminal of every
 * merchant in the reply. login builds the login data from the stored context, username and
 * password. It records the reply and its code in fields and fills the terminals list.
 * deliverResult then picks the message to post from resultCode. Only code 0 yields what 1000 with
 * the terminal list; every other outcome yields 1001 with the raw reply, which may be null.
 */
package com.cybevel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.td.taxi.DebugLog;

import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSMerchantData;

import java.util.ArrayList;
import java.util.List;

public class LoginTask extends AsyncTask<Void, String, Void> {

	public final String tag = getClass().getName();

	private Context context = null;
	private String username = null;
	private String password = null;
	private Handler handler = null;
	private RedCLSLoginSsmResponse response = null;
	private List<RedCLSTerminalData> terminals = new ArrayList<>();
	/**
	 * Starts at 1001 so that, if the login call throws before the code is set, deliverResult still
	 * takes the failure branch.
	 */
	private int resultCode = 1001;

	public LoginTask(Context context, String username, String password, Handler handler) {
		setContext(context);
		setUsername(username);
		setPassword(password);
		setHandler(handler);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Void login(Void... arg0) {
		try {

			RedCLSLoginData loginData = new RedCLSLoginData(getContext(), getUsername(), getPassword());
			response = RedCLSMerchantConfigurationManager.login(loginData);

			// Marks a missing reply: with response null the code stays -1, and the handler gets
			// what 1001 with obj null.
			resultCode = -1;
			if (response != null) {

				resultCode = response.getCode();

				DebugLog.debug(tag, "loginResponse.getCode()=" + resultCode + " loginResponse.getStringRepresentation()=" + response.getStringRepresentation() + " usr=" + getUsername());

				if (resultCode == 0)
					for (RedCLSMerchantData redCLSComercio : response.getMerchantList()) {
						terminals.addAll(redCLSComercio.getTerminalList());
					}
			}
		} catch (Exception e) {
			DebugLog.error(tag, "ERROR: Login() doInBackground() crash " + e.getMessage());
		}
		return null;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	protected void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected void setUsername(String username) {
		this.username = username;
	}

	protected void deliverResult(Void result) {
		Message msg = new Message();
		switch (resultCode) {
			case 0: {
				msg.what = 1000;
				msg.obj = terminals;
				break;
			}
			default: {
				msg.what = 1001;
				msg.obj = response;
				break;
			}
		}
		handler.sendMessage(msg);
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
	protected Void doInBackground(Void... arg0) {
		return login(arg0);
	}

	protected String getUsername() {
		return username;
	}

	protected void setPassword(String password) {
		this.password = password;
	}

	protected String getPassword() {
		return password;
	}

	protected Handler getHandler() {
		return handler;
	}

	protected Context getContext() {
		return context;
	}

}
