/*
 * Stand-in for the Lorlavan Bluetooth pinpad, a device. It speaks the pinpad's side of the frames
 * RedCLSPinPadManager writes (STX, fields joined by '|', ETX, XOR of the fields and ETX) over the
 * two streams of a Bluetooth socket; under Robolectric, those of each ShadowBluetoothSocket the app
 * opens to the pinpad's address, which the tests' helper ShadowBluetoothStandIn.attach(address,
 * pinpad::serve) hands to serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()). It
 * holds one card, which the holder presents for every sale and verifies by PIN or by signature; it
 * answers "INF" with its serial, model and version, "LEE|cents" with the masked card, and
 * "FIN|status|text" by showing the text (getDisplay()).
 */
package es.lorlavan.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PinPadDevice implements Runnable {

	private static final int STX = 0x02, ETX = 0x03;

	private final String serial;
	private final String cardNumber;
	private final String brand;
	private final boolean pinVerified;
	private volatile String display = "";
	private InputStream fromApp;
	private OutputStream toApp;

	public PinPadDevice(String serial, String cardNumber, String brand, boolean pinVerified) {
		this.serial = serial;
		this.cardNumber = cardNumber;
		this.brand = brand;
		this.pinVerified = pinVerified;
	}

	/** Answers the frames read from fromApp on toApp, on its own thread, until fromApp closes. */
	public void serve(InputStream fromApp, OutputStream toApp) {
		this.fromApp = fromApp;
		this.toApp = toApp;
		Thread thread = new Thread(this, "PinPadDevice");
		thread.setDaemon(true);
		thread.start();
	}

	public String getDisplay() {
		return display;
	}

	@Override
	public void run() {
		ByteArrayOutputStream frame = null;
		while (true) {
			int b;
			try {
				b = fromApp.read();
			} catch (IOException e) {
				// a pipe whose writing thread ended (e.g. a finished worker thread) reads again later
				if (String.valueOf(e.getMessage()).contains("closed")) return;
				sleep();
				continue;
			}
			if (b < 0) return;
			if (b == STX) {
				frame = new ByteArrayOutputStream();
			} else if (b == ETX && frame != null) {
				try {
					if (fromApp.read() == lrc(frame.toByteArray())) write(answer(new String(frame.toByteArray(), StandardCharsets.ISO_8859_1).split("\\|", -1)));
				} catch (IOException e) {
					return;
				}
				frame = null;
			} else if (frame != null) {
				frame.write(b);
			}
		}
	}

	private String answer(String[] fields) {
		switch (fields[0]) {
			case "INF":
				return "INF|" + serial + "|PINPAD BT|1.0";
			case "LEE":
				if (fields.length < 2 || !fields[1].matches("[1-9][0-9]*")) return "ERR|IMPORTE NO VALIDO";
				display = fields[1] + " CENTIMOS";
				return "TAR|" + cardNumber.substring(0, 4) + cardNumber.substring(4, cardNumber.length() - 4).replaceAll(".", "*")
						+ cardNumber.substring(cardNumber.length() - 4) + "|" + brand + "|978|" + (pinVerified ? "PIN" : "FIRMA");
			case "FIN":
				display = fields.length > 2 ? fields[2] : "";
				return "OK";
			default:
				return "ERR|COMANDO DESCONOCIDO";
		}
	}

	private void write(String text) throws IOException {
		byte[] payload = text.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(STX);
		frame.write(payload);
		frame.write(ETX);
		frame.write(lrc(payload));
		toApp.write(frame.toByteArray());
		toApp.flush();
	}

	private static int lrc(byte[] payload) {
		int lrc = ETX;
		for (byte b : payload) lrc ^= b;
		return lrc & 0xFF;
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
