/*
 * Runs a card operation for a given amount and card data through the PIN pad manager on a worker
 * thread, then reports it to a Handler. The constructor stores all inputs through setters.
 * doInBackground calls pay, which builds the operation data from the getters, keeps the reply in
 * response and logs it by status. onPostExecute then calls deliverResult on the main thread, which
 * posts that reply with code 1004 whether it succeeded, failed or is null.
 */
package com.cybevel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.td.taxi.DebugLog;

import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardData;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSPinPadManager;

public class PaymentTask extends AsyncTask<Void, String, Void> {

	public final String tag = getClass().getName();

	private Context context = null;
	private RedCLSPinPadManager pinPadManager = null;
	/**
	 * -1 is only a placeholder; the constructor always replaces it with the caller's amount.
	 */
	private double amount = -1;
	private String cardData = null;
	private Handler handler = null;
	private RedCLSOperativeWithCardResponse response = null;

	public PaymentTask(Context context, RedCLSPinPadManager pinPadManager, double amount, String cardData, Handler handler) {
		setContext(context);
		setPinPadManager(pinPadManager);
		setAmount(amount);
		setCardData(cardData);
		setHandler(handler);
	}

	protected Context getContext() {
		return context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Void pay(Void... arg0) {
		try {
			// Inputs are read through the getters, so a subclass that overrides them changes what
			// is sent; an exception here leaves response null.
			response = getPinPadManager().operativaConTarjeta(new RedCLSOperativeWithCardData(getAmount(), getCardData()));
			if (response != null && response.getStatus() == 0) {
				DebugLog.debug(tag, response.getResponse());
			} else if (response != null)
				DebugLog.error(tag, "PAYMENT ERROR: " + response.getStatus());
			else DebugLog.error(tag, "PAYMENT ERROR ");

		} catch (Exception e) {
			DebugLog.error(tag, "ERROR: Payment() doInBackground() crash " + e.getMessage());
		}
		return null;
	}

	protected void setAmount(double amount) {
		this.amount = amount;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	protected void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected void setPinPadManager(RedCLSPinPadManager pinPadManager) {
		this.pinPadManager = pinPadManager;
	}

	protected void setCardData(String cardData) {
		this.cardData = cardData;
	}

	protected void deliverResult(Void result) {
		Message msg = new Message();
		msg.what = 1004;
		msg.obj = response;
		// A null handler throws here on the main thread, after the card operation has already run.
		getHandler().sendMessage(msg);
		super.onPostExecute(result);
	}

	protected double getAmount() {
		return amount;
	}

	protected String getCardData() {
		return cardData;
	}

	protected RedCLSPinPadManager getPinPadManager() {
		return pinPadManager;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return pay(params);
	}

	protected Handler getHandler() {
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
