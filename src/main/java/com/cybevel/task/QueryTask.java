/*
 * Queries the operations of one terminal between two dates on a background thread and hands the
 * reply to a Handler. The constructors turn the Calendar bounds into Date values and store them
 * with the terminal, the context and an optional query type. queryByDate uses queryType to pick
 * which query data to build and stores the manager's reply in response. deliverResult, reached
 * from onPostExecute on the main thread, posts that reply with code 1006.
 */
package com.cybevel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.td.taxi.DebugLog;

import es.lorlavan.paysys.Operative.Managers.RedCLSDateQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryData;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.util.Calendar;
import java.util.Date;

public class QueryTask extends AsyncTask<Void, String, Void> {

	public final String tag = getClass().getName();

	private Context context = null;
	private RedCLSTerminalData terminal = null;
	private Date startDate = null;
	private Date endDate = null;
	/**
	 * -1 means no type was given; the six-argument constructor overwrites it.
	 */
	private int queryType = -1;
	private Handler handler = null;
	private RedCLSDateQueryResponse response = null;

	public QueryTask(Context context, RedCLSTerminalData terminal, Calendar startDate, Calendar endDate, Handler handler) {
		setContext(context);
		setTerminal(terminal);
		// Calendar.getTime returns a new Date, so changing the caller's Calendar after
		// construction does not move the bounds; a null Calendar throws here.
		setStartDate(startDate.getTime());
		setEndDate(endDate.getTime());
		setHandler(handler);
	}

	public QueryTask(Context context, RedCLSTerminalData terminal, Calendar startDate, Calendar endDate, Handler handler, int queryType) {
		// Reuses the five-argument constructor and then sets the type, so the dates are converted
		// the same way in both constructors.
		this(context, terminal, startDate, endDate, handler);
		setQueryType(queryType);
	}

	protected Context getContext() {
		return context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Void queryByDate(Void... arg0) {
		try {
			// Passing -1 explicitly behaves like the five-argument constructor: the query data is
			// built without a type.
			if (queryType == -1)
				response = RedCLSQueryManager.peticionConsultaFecha(context, new RedCLSQueryData(getTerminal(), startDate, endDate));
			else
				response = RedCLSQueryManager.peticionConsultaFecha(context, new RedCLSQueryData(getTerminal(), startDate, endDate, queryType));
			if (response != null)
				if (response.getStatus() == 0) {
					if (response.getResponse() != null) DebugLog.debug(tag, response.getResponse());
				} else {
					if (response.getMsgKO() != null) DebugLog.error(tag, response.getMsgKO());
				}
		} catch (Exception e) {
			DebugLog.error(tag, "ERROR: QueryOps() doInBackground() crash " + e.getMessage());
		}
		return null;
	}

	protected void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	protected void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected void setTerminal(RedCLSTerminalData terminal) {
		this.terminal = terminal;
	}

	protected void deliverResult(Void result) {
		Message msg = new Message();
		msg.what = 1006;
		msg.obj = response;
		getHandler().sendMessage(msg);
		super.onPostExecute(result);
	}

	protected void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	protected RedCLSTerminalData getTerminal() {
		return terminal;
	}

	protected void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	protected Date getStartDate() {
		return startDate;
	}

	protected Date getEndDate() {
		return endDate;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		return queryByDate(arg0);
	}

	protected int getQueryType() {
		return queryType;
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
