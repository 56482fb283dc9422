/*
 * Holds, fixed at construction, the context, the user name, and the current and new passwords of
 * one password change, and returns each exactly as given.
 */
package es.lorlavan.paysys.Operative.DTO;

import android.content.Context;

/** A password change: the user, its current password and the new one. */
public class RedCLSChangePassData {

	private final Context context;
	private final String user;
	private final String oldPass;
	private final String newPass;

	public RedCLSChangePassData(Context context, String user, String oldPass, String newPass) {
		this.context = context;
		this.user = user;
		this.oldPass = oldPass;
		this.newPass = newPass;
	}

	public Context getContext() {
		return context;
	}

	public String getUser() {
		return user;
	}

	public String getOldPass() {
		return oldPass;
	}

	public String getNewPass() {
		return newPass;
	}
}
