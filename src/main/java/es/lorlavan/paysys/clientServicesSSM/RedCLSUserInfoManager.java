package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import com.google.gson.Gson;

/** Keeps each user's login data in the "RedCLSUserInfo" preferences, keyed by user name. */
public class RedCLSUserInfoManager {

	public static void saveInfo(Context context, String user, RedCLSUserInfo info) {
		context.getSharedPreferences("RedCLSUserInfo", 0).edit().putString(user, new Gson().toJson(info)).commit();
	}

	/** Null when the user never logged in on this device. */
	public static RedCLSUserInfo getInfo(Context context, String user) {
		return new Gson().fromJson(context.getSharedPreferences("RedCLSUserInfo", 0).getString(user, null), RedCLSUserInfo.class);
	}
}
