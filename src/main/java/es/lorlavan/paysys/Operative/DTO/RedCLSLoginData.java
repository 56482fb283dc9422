package es.lorlavan.paysys.Operative.DTO;

import android.content.Context;

/** A merchant login: user and password. */
public class RedCLSLoginData {

	private final Context context;
	private final String user;
	private final String password;

	public RedCLSLoginData(Context context, String user, String password) {
		this.context = context;
		this.user = user;
		this.password = password;
	}

	public Context getContext() {
		return context;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
