/*
 * Builds the XML that announces a log file, naming the app by its package name.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

/** Sends a terminal log file to the merchant services. */
public class RedCLSLoggerSendFilesData extends RedCLSGenericLibraryData {

	private final String fileName;

	public RedCLSLoggerSendFilesData(Context context, String fileName) {
		setContext(context);
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public String generateXML() {
		// Only the file's last path element goes out, so /data/logs/ter.log gives
		// <fichero>ter.log</fichero>. The context must already be set, as the constructor does.
		return "<logTer><appId>" + getContext().getPackageName() + "</appId><fichero>" + new java.io.File(fileName).getName() + "</fichero></logTer>";
	}
}
