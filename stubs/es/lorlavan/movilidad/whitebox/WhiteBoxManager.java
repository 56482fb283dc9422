/*
 * Stand-in for the Java binding of the white-box cryptography library, a native library that no
 * registry serves and whose keys live hidden in its native code. This stand-in runs none of its
 * functions (decrypting the terminal library, signing, decrypting messages): every call answers
 * status -1, "not available", so the transparent-login steps that need it fail as they do on a
 * device without the library.
 */
package es.lorlavan.movilidad.whitebox;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public class WhiteBoxManager {

	public WhiteBoxManager(Context context, int tableId) {
	}

	public void setInputStream(InputStream in) {
	}

	public void setOutputStream(OutputStream out) {
	}

	public NativeOutput call(String function, String... args) {
		return new NativeOutput(-1, null);
	}

	public void asyncCall(final WBMListener listener, final String function, final String... args) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.done(call(function, args));
			}
		}).start();
	}
}
