package es.lorlavan.paysys.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The time of the device clock moved by an offset in minutes, to the minute, as the servers key their ciphers with it. */
public class RedCLSTimeUtil {

	private final int offsetMinutes;

	public RedCLSTimeUtil(int offsetMinutes) {
		this.offsetMinutes = offsetMinutes;
	}

	public String getFormattedDate() {
		return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date(System.currentTimeMillis() + offsetMinutes * 60000L));
	}
}
