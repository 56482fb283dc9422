/*
 * Sends signature bytes for one transaction on a terminal in the background and reports the reply
 * to a Handler. The constructor stores the context, terminal, transaction, handler and signature
 * bytes. sendSignature wraps them in signature data, keeps the manager's reply in response and
 * logs it. onPostExecute then runs deliverResult on the main thread, which posts that reply with
 * code 1011.
 */
package com.cybevel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.td.taxi.DebugLog;

import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureData;
import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Utils.Log;

public class SignatureTask extends AsyncTask<Void, String, Void> {

	public final String tag = getClass().getName();

	private Context context = null;
	private RedCLSTerminalData terminal = null;
	private RedCLSTransactionData transaction = null;
	private Handler handler = null;
	private byte[] signature = null;
	private RedCLSSignatureResponse response = null;

	public SignatureTask(Context context, RedCLSTerminalData terminal, RedCLSTransactionData transaction, Handler handler, byte[] signature) {
		setContext(context);
		setTerminal(terminal);
		setTransaction(transaction);
		setHandler(handler);
		// The array reference is kept as given, so changes the caller makes to it before the
		// background call runs are sent as well.
		this.signature = signature;
	}

	protected Context getContext() {
		return context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Void sendSignature(Void... arg0) {
		try {
			// The fourth argument is fixed at 2 for every request, whatever the inputs.
			response = RedCLSSignatureManager.envioFirmaDigitalizada(new RedCLSSignatureData(terminal, transaction, signature, 2));
			if (response != null)
				if (response.getStatus() == 0) {
					// Success and KO lines go to the imported Log, while exceptions go to
					// DebugLog. A KO line joins status and message with no separator, so status 5
					// with message X logs as 5X.
					if (response.getResponse() != null) Log.d(tag, response.getResponse());
				} else {
					if (response.getMsgKO() != null) Log.e(tag, response.getStatus() + response.getMsgKO());
				}
		} catch (Exception e) {
			DebugLog.error(tag, "ERROR: SendSignature() doInBackground() crash " + e.getMessage());
		}
		return null;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected void setTerminal(RedCLSTerminalData terminal) {
		this.terminal = terminal;
	}

	public void setTransaction(RedCLSTransactionData transaction) {
		this.transaction = transaction;
	}

	protected void deliverResult(Void result) {
		Message msg = new Message();
		msg.what = 1011;
		msg.obj = response;
		getHandler().sendMessage(msg);
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return sendSignature(params);
	}

	protected RedCLSTerminalData getTerminal() {
		return terminal;
	}

	public RedCLSTransactionData getTransaction() {
		return transaction;
	}

	public Handler getHandler() {
		return handler;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		deliverResult(result);
	}

}
