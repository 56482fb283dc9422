package es.lorlavan.paysys.clientServicesSSM.Sync;

/** The session cookie the backup server last set; it goes with the next backup requests. */
public class BackupCommonUtils {

	private static String session;

	public static String getSession() {
		return session;
	}

	public static void setSession(String session) {
		BackupCommonUtils.session = session;
	}
}
