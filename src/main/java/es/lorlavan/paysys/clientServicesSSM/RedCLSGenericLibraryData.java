package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

/** A request to the merchant services (SSM): its context and the XML it sends. */
public abstract class RedCLSGenericLibraryData {

	private transient Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public abstract String generateXML();
}
