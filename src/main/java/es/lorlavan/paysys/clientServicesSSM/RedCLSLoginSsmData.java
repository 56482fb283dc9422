/*
 * Builds the login XML from a RedCLSLoginData, adding the SDK version, app version and OS release.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;

/** A merchant login to the merchant services; the password goes as SHA(password . user). */
public class RedCLSLoginSsmData extends RedCLSGenericLibraryData {

	private final RedCLSLoginData loginData;

	public RedCLSLoginSsmData(RedCLSLoginData loginData) {
		this.loginData = loginData;
		setContext(loginData.getContext());
	}

	@Override
	public String generateXML() {
		try {
			// The hash input is the password followed directly by the user name, with no
			// separator: password abc and user bob are hashed as "abcbob".
			return "<login><usuario>" + loginData.getUser() + "</usuario><pwd>" + RedCLSCifradoUtil.SHA(loginData.getPassword() + loginData.getUser())
					+ "</pwd><verSdk>" + RedCLSConfigurationLibrary.getVerSdk() + "</verSdk><verApp>" + RedCLSClientServicesSSMUtils.getVerApp(getContext())
					+ "</verApp><so>" + RedCLSClientServicesSSMUtils.getOperativeSystem() + "</so></login>";
		} catch (RedCLSCifradoException e) {
			// A hashing failure yields null instead of XML, so whatever sends this request gets no
			// body to send.
			return null;
		}
	}
}
