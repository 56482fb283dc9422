/*
 * Requests a refund of one transaction on a given terminal off the main thread and forwards the
 * reply to a Handler. refund builds the refund data from the stored terminal and transaction and
 * keeps the manager's reply in response. It logs the reply text on status 0 and the KO message
 * otherwise. onPostExecute then calls deliverResult, which posts the reply with code 1010 even if
 * it is null.
 */
package com.cybevel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.td.taxi.DebugLog;

import es.lorlavan.paysys.Operative.Managers.RedCLSRefundData;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

public class RefundTask extends AsyncTask<Void, String, Void> {

	public final String tag = getClass().getName();

	private Context context = null;
	private RedCLSTerminalData terminal = null;
	private RedCLSTransactionData transaction = null;
	private Handler handler = null;
	private RedCLSRefundResponse response = null;

	public RefundTask(Context context, RedCLSTerminalData terminal, RedCLSTransactionData transaction, Handler handler) {
		// These fields are set directly, unlike the handler. setHandler is public, so the handler
		// can be replaced until onPostExecute reads it.
		this.context = context;
		this.terminal = terminal;
		this.transaction = transaction;
		setHandler(handler);
	}

	protected Context getContext() {
		return context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Void refund(Void... arg0) {
		try {
			// An exception here is logged and leaves response null, which the handler then
			// receives as obj.
			response = RedCLSRefundManager.peticionDevolucion(context, new RedCLSRefundData(terminal, transaction));
			if (response != null)
				if (response.getStatus() == 0) {
					if (response.getResponse() != null) DebugLog.debug(tag, response.getResponse());
				} else {
					if (response.getMsgKO() != null) DebugLog.error(tag, response.getMsgKO());
				}
		} catch (Exception e) {
			DebugLog.error(tag, "ERROR: RefundTransaction() doInBackground() crash " + e.getMessage());
		}
		return null;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected void deliverResult(Void result) {
		Message msg = new Message();
		msg.what = 1010;
		msg.obj = response;
		getHandler().sendMessage(msg);
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return refund(params);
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
