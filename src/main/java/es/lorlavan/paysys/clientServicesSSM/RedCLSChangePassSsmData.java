/*
 * Builds the XML body of a password-change request from a RedCLSChangePassData and the stored user
 * information. The constructor fills every field once. The old password is hashed, or signed
 * through the whitebox library when the LoginTrans flag PeticionFromLoginTrans is set. The new
 * password is encrypted with encryptTdes under a key built from the user, that same hash and a
 * timestamp. generateXML checks that every field is present, computes a SHA seal over them and
 * returns the XML, or null if anything is missing or the seal fails.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.SharedPreferences;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.Utils.RedCLSTimeUtil;

public class RedCLSChangePassSsmData extends RedCLSGenericLibraryData {

	private String TAG = this.getClass().getName();
	//Algoritmo de Sellado: SHA($idUsuario . $pwd .
	// $newPwd . $terminalId . $appId. $verSdk . $verApp . $SO . $dc .
	// $hashLic . $hashDispositivo .
	// $hashApp . $codactivacion . $pwd);
	// donde:
	// -"." : concatenación de datos recibidos en la llamada y valor añadido por la librería
	private String userId = null,
			pwd = null,
			newPwd = null,
			terId = null,
			appId = null,
			verSdk = null,
			verApp = null,
			operativeSystem = null;
	/**
	 * -1 marks an unset value; isParametersValid requires 0 or more.
	 */
	private int controlDigit = -1;
	private String activationCode = null;
	private RedCLSChangePassData passData;


	public RedCLSChangePassSsmData(RedCLSChangePassData changePassData) {

		// Must be assigned first, because setPwd and setNewPwd read the context through passData.
		this.passData=changePassData;
		RedCLSUserInfo userInfo = RedCLSUserInfoManager.getInfo(changePassData.getContext(), changePassData.getUser());

		// When no info is stored for the user, every field stays null or -1, so generateXML
		// returns null.
		if(userInfo != null){
			setContext(changePassData.getContext());
			setUserId(userInfo.getUserId());
			setPwd(changePassData.getOldPass(), userInfo.getUserId());
			setNewPwd(changePassData.getUser(), changePassData.getOldPass(), userInfo.getUserId(), changePassData.getNewPass());
			setTerId(userInfo.getTerId());
			setAppId(userInfo.getAppId());
			setVerSdk(RedCLSConfigurationLibrary.getVerSdk());
			setVerApp(RedCLSClientServicesSSMUtils
					.getVerApp(getContext()));
			setOperativeSystem(RedCLSClientServicesSSMUtils
					.getOperativeSystem());
			setControlDigit(userInfo.getNextDC(getContext()));
			setActivationCode(userInfo.getCodAct());
		}
	}

	/**
	 * Appends in the order of the sealing formula above, with pwd at both ends; any change of
	 * order changes the hash. Returns null when hashing fails.
	 */
	private String generateSignature() {

		StringBuilder strB = new StringBuilder();
		strB.append(getUserId());
		strB.append(getPwd());
		strB.append(getNewPwd());
		strB.append(getTerId());
		strB.append(getAppId());
		strB.append(getVerSdk());
		strB.append(getVerApp());
		strB.append(getOperativeSystem());
		strB.append(getControlDigit());
		strB.append(RedCLSConfigurationLibrary.getAppLicense());
		strB.append(RedCLSClientServicesSSMUtils
				.getUniqueDispotiveIdentifier(getContext()));
		strB.append(RedCLSClientServicesSSMUtils.getAppBundle(getContext()));
		strB.append(getActivationCode());
		strB.append(getPwd());

		String signature = null;
		try {
			signature = RedCLSCifradoUtil.SHA(strB.toString());
		} catch (RedCLSCifradoException e) {
			signature = null;
		}
		return signature;
	}

	/**
	 * The input is the old password followed by the user id; pwd stays null if SHA fails.
	 */
	private void setPwd(String oldPass, String userId) {
		StringBuilder strB=new StringBuilder();
		strB.append(oldPass);
		strB.append(userId);
		String pass=null;

		SharedPreferences prefs = passData.getContext().getSharedPreferences(
				"LoginTrans", 0);
		boolean peticionFromLoginTrans = prefs.getBoolean("PeticionFromLoginTrans",false);


		if (peticionFromLoginTrans) {
			// The library path comes from the static manager context, while the flag comes from
			// passData's context.
			pass = RedCLSEnrollmentLibrary.signMessage(RedCLSMerchantConfigurationManager.context.getFilesDir().getPath() +
					"/libWhitebox.so", strB.toString());
		} else {
			try {
				pass = RedCLSCifradoUtil.SHA(strB.toString());
			} catch (RedCLSCifradoException e1) {
				Log.e(TAG,"Exception: Imposible setNewPwd");
			}
		}

		this.pwd = pass;
	}

	@Override
	public String generateXML() {
		String xml = null;
		// A missing field or a null seal both give a null result instead of a partial XML.
		if(isParametersValid()){
			String signature = generateSignature();
			StringBuffer sb = new StringBuffer();
			if(signature != null) {
				// Values are inserted as they are; the activation code, licence, device identifier
				// and bundle enter only through the seal, not as elements.
				xml = sb.append("<cambiopwd>").append("<userId>")
						.append(getUserId()).append("</userId>").append("<pwd>")
						.append(getPwd())
						.append("</pwd>").append("<newPwd>")
						.append(getNewPwd())
						.append("</newPwd>").append("<terId>")
						.append(getTerId()).append("</terId>")
						.append("<appId>").append(getAppId()).append("</appId>")
						.append("<verSdk>")
						.append(getVerSdk()).append("</verSdk>")
						.append("<verApp>").append(getVerApp())
						.append("</verApp>")
						.append("<so>").append(getOperativeSystem())
						.append("</so>")
						.append("<dc>").append(getControlDigit())
						.append("</dc>")
						.append("<hc>").append(signature).append("</hc>")
						.append("</cambiopwd>").toString();
			}
		}
		return xml;
	}

	protected String getActivationCode() {
		return activationCode;
	}

	protected String getAppId() {
		return appId;
	}

	protected int getControlDigit() {
		return controlDigit;
	}

	protected String getNewPwd() {
		return newPwd;
	}

	protected String getOperativeSystem() {
		return operativeSystem;
	}

	protected String getPwd() {
		return pwd;
	}

	protected String getTerId() {
		return terId;
	}

	protected String getUserId() {
		return userId;
	}

	protected String getVerApp() {
		return verApp;
	}

	protected String getVerSdk() {
		return verSdk;
	}

	/**
	 * Every field must be set and the control digit must be at least 0; this holds only when user
	 * info was found and each hash or encryption succeeded.
	 */
	protected boolean isParametersValid() {

		return getUserId() != null && getPwd() != null && getNewPwd() != null
				&& getTerId() != null && getAppId() != null
				&& getVerSdk() != null && getVerApp() != null
				&& getOperativeSystem() != null && getControlDigit() >= 0
				&& getActivationCode() != null;
	}

	protected void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	protected void setAppId(String appId) {
		this.appId = appId;
	}

	protected void setControlDigit(int controlDigit) {
		this.controlDigit = controlDigit;
	}

	/**
	 * Reads the flag again and derives the same old-password hash as setPwd; user is
	 * changePassData.getUser(), which is separate from the looked-up userId.
	 */
	protected void setNewPwd(String user, String oldPass, String userId, String newPassword) {
		StringBuilder strB = new StringBuilder();
		strB.append(oldPass);
		strB.append(userId);
		String pass = null;

		SharedPreferences prefs = passData.getContext().getSharedPreferences(
				"LoginTrans", 0);
		boolean peticionFromLoginTrans = prefs.getBoolean("PeticionFromLoginTrans",false);

		if (peticionFromLoginTrans) {
			pass = RedCLSEnrollmentLibrary.signMessage(RedCLSMerchantConfigurationManager.context.getFilesDir().getPath() +
					"/libWhitebox.so", strB.toString());
		} else {
			try {
				pass = RedCLSCifradoUtil.SHA(strB.toString());
			} catch (RedCLSCifradoException e1) {
				Log.e(TAG, "Exception: Imposible setNewPwd");
			}
		}

		StringBuilder strB1 = new StringBuilder();

		RedCLSTimeUtil timestampBinMock = new RedCLSTimeUtil(0);
		String date = null;
		boolean timestampMalCogido=true;
		// Repeats until getFormattedDate returns a non-null date, with no limit on attempts.
		while (timestampMalCogido) {
			date = timestampBinMock.getFormattedDate();
			if(date!=null) {
				timestampMalCogido = false;
			}
		}
		String timeStamp = date;

		// The key material is the user, then the hash, then the timestamp, joined without
		// separators.
		strB1.append(user);
		strB1.append(pass);
		strB1.append(timeStamp);

		String finalpwd = RedCLSCifradoUtil.encryptTdes(newPassword,strB1.toString());
		// A null result leaves newPwd null, which makes isParametersValid fail.
		if(finalpwd != null){
			this.newPwd = finalpwd;
		}else{
			this.newPwd = null;
			Log.e(TAG,"Exception: Imposible setNewPwd because failed pre-processing");
		}

	}

	protected void setOperativeSystem(String operativeSystem) {
		this.operativeSystem = operativeSystem;
	}

	protected void setTerId(String terId) {
		this.terId = terId;
	}

	protected void setUserId(String userId) {
		this.userId = userId;
	}

	protected void setVerApp(String verApp) {
		this.verApp = verApp;
	}

	protected void setVerSdk(String verSdk) {
		this.verSdk = verSdk;
	}

	@Override
	public String toString() {
		// Lists five of the fields; appId, the versions, the operating system and the control
		// digit are left out.
		return "RedCLSChangePassSsmData [userId=" + userId + ", pwd=" + pwd + ", newPwd=" + newPwd
				+ ", terId=" + terId + ", activationCode=" + activationCode + "]";
	}

}
