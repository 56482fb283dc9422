/*
 * Stand-in for the es.ralbevio Bluetooth pinpad, a device. It speaks the pinpad's side of the link that
 * PinpadThread drives, over the two streams of a Bluetooth socket; under Robolectric, those of each
 * ShadowBluetoothSocket the app opens to the pinpad's address, which the tests' helper
 * ShadowBluetoothStandIn.attach(address, pinpad::serve) hands to serve(shadow.getOutputStreamSink(),
 * shadow.getInputStreamFeeder()).
 * A frame from the app is DLE STX, data with each DLE doubled, DLE ETX (ETB for a block that more
 * follow), and a CRC-16 (polynomial 0x1021 from 0, high byte first) over everything after DLE STX; it
 * is answered DLE ACK, or DLE NAK for a bad CRC. A frame to the app is DLE STX, the data as is, DLE ETX
 * and the CRC. The data is a message: 4-digit id, 4-digit length counting these 8 bytes, body. It answers
 * - 2000 (configuration) with 2010: its serial, app type 255 (development) at 22-24, specs version 16 at 48-49;
 * - 2050 with 2060: its serial and its app version at 44-49;
 * - 6000 (operation, the amount in cents in 10 digits) with the card its holder presents: a private card
 *   gives 6010 "0000" + track 1 + ";" + track 2; a bank card gives a host request 7001 ("V006", MTI 1200 and
 *   a bitmap of 8 bytes, processing code 000000 at 22, the amount in 6 BCD bytes at 25), whose host answer
 *   7000 (its response code in the last two bytes) gives 1010 "00" + that code, 6100 (end of the service
 *   transaction) and 2011 (end of the operation); a card it can't read gives 0010 (card reading) with status
 *   "0001". With no card presented it waits;
 * - an empty message (the app's stop or cancel request) with 2011: the operation, if one waits, ends;
 * - 4001 (app update: the image's first 50 bytes in hex) and each 4002 (a packet: its size in 8 digits at
 *   14, its bytes from 22) with 4011; 4003 (all sent) with 4013 once the image received starts with that header.
 */
package es.ralbevio.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PinpadDevice implements Runnable {

	private static final int STX = 0x02, ETX = 0x03, ACK = 0x06, DLE = 0x10, NAK = 0x15;

	private final String serial;
	private final int appVersion;
	private String track1;
	private String track2;
	private boolean bankCard;
	private boolean unreadableCard;
	private volatile long amount = -1;
	private String imageHeader;
	private final ByteArrayOutputStream image = new ByteArrayOutputStream();
	private InputStream fromApp;
	private OutputStream toApp;
	private Thread server;

	public PinpadDevice(String serial, int appVersion) {
		this.serial = serial;
		this.appVersion = appVersion;
	}

	/** The holder presents a private card with these two tracks at the next operation. */
	public void presentPrivateCard(String track1, String track2) {
		this.track1 = track1;
		this.track2 = track2;
	}

	/** The holder presents a card it can't read at the next operation. */
	public void presentUnreadableCard() {
		unreadableCard = true;
	}

	/** The holder presents a bank card at the next operation. */
	public void presentBankCard() {
		bankCard = true;
	}

	/** The amount in cents of the last operation asked for, -1 before any. */
	public long getAmount() {
		return amount;
	}

	/**
	 * Answers the frames read from fromApp on toApp, on its own thread, until the link closes or the app
	 * connects again.
	 */
	public synchronized void serve(InputStream fromApp, OutputStream toApp) {
		this.fromApp = fromApp;
		this.toApp = toApp;
		Thread thread = new Thread(this, "PinpadDevice");
		thread.setDaemon(true);
		server = thread;
		thread.start();
	}

	@Override
	public void run() {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		try {
			while (true) {
				// zeros before a frame and the app's DLE ACK / DLE NAK are skipped
				if (read() != DLE || read() != STX) continue;
				ByteArrayOutputStream block = new ByteArrayOutputStream();
				int crc = 0;
				int end;
				while (true) {
					int b = read();
					crc = crc(crc, b);
					if (b != DLE) {
						block.write(b);
						continue;
					}
					end = read();
					crc = crc(crc, end);
					if (end != DLE) break;
					block.write(DLE);
				}
				boolean good = (read() << 8 | read()) == crc;
				toApp.write(new byte[] { DLE, (byte) (good ? ACK : NAK) });
				toApp.flush();
				if (!good) continue;
				block.writeTo(message);
				if (end == ETX) {
					answer(new String(message.toByteArray(), StandardCharsets.ISO_8859_1));
					message.reset();
				}
			}
		} catch (IOException e) {
			// the link is closed
		}
	}

	private void answer(String message) throws IOException {
		switch (message.isEmpty() ? "" : message.substring(0, 4)) {
			case "":
				send("2011", "");
				break;
			case "2000":
				send("2010", String.format("%-22s%03d%-23s16", serial, 255, ""));
				break;
			case "2050":
				send("2060", String.format("%-44s%06d", serial, appVersion));
				break;
			case "6000":
				amount = Long.parseLong(message.substring(8, 18));
				if (bankCard) {
					String digits = String.format("%012d", amount);
					byte[] request = new byte[23];
					System.arraycopy("V006".getBytes(StandardCharsets.ISO_8859_1), 0, request, 0, 4);
					request[4] = 0x12;
					request[6] = 0x30; // bitmap: processing code and amount
					for (int i = 0; i < 6; i++)
						request[17 + i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
					send("7001", new String(request, StandardCharsets.ISO_8859_1));
				} else if (unreadableCard) {
					send("0010", "0001");
				} else if (track2 != null) {
					send("6010", "0000" + track1 + ";" + track2);
				}
				break;
			case "7000":
				send("1010", "00" + message.substring(message.length() - 2));
				send("6100", "");
				send("2011", "");
				break;
			case "4001":
				imageHeader = message.substring(8);
				image.reset();
				send("4011", "");
				break;
			case "4002":
				image.write(message.substring(22, 22 + Integer.parseInt(message.substring(14, 22))).getBytes(StandardCharsets.ISO_8859_1));
				send("4011", "");
				break;
			case "4003":
				StringBuilder hex = new StringBuilder();
				byte[] received = image.toByteArray();
				for (int i = 0; i < 50 && i < received.length; i++) hex.append(String.format("%02X", received[i]));
				if (hex.toString().equalsIgnoreCase(imageHeader)) send("4013", "");
				break;
			default:
				break;
		}
	}

	private void send(String id, String body) throws IOException {
		byte[] data = (id + String.format("%04d", 8 + body.length()) + body).getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(DLE);
		frame.write(STX);
		frame.write(data);
		frame.write(DLE);
		frame.write(ETX);
		int crc = 0;
		for (byte b : data) crc = crc(crc, b & 0xFF);
		crc = crc(crc(crc, DLE), ETX);
		frame.write(crc >> 8);
		frame.write(crc);
		toApp.write(frame.toByteArray());
		toApp.flush();
	}

	private static int crc(int crc, int b) {
		for (int i = 7; i >= 0; i--) {
			boolean top = (crc & 0x8000) != 0;
			crc = (crc << 1) & 0xFFFF;
			if (top ^ ((b >> i & 1) == 1)) crc ^= 0x1021;
		}
		return crc;
	}

	private int read() throws IOException {
		while (true) {
			InputStream in;
			synchronized (this) {
				// an earlier link's thread must not read the new link's frames
				if (server != Thread.currentThread()) throw new IOException("replaced");
				in = fromApp;
			}
			try {
				int b = in.read();
				if (b < 0) throw new IOException("closed");
				return b;
			} catch (IOException e) {
				// a pipe whose last writing thread ended (a finished worker thread) reads again later
				if (!"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage())) throw e;
				try {
					Thread.sleep(10);
				} catch (InterruptedException ie) {
					throw new IOException(ie);
				}
			}
		}
	}
}
