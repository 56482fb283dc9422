/*
 * Stand-in for the Bluetooth taximeter, a device: a TX40-type meter behind an SPP Bluetooth module,
 * with a printer and a SkyGlass roof display. It speaks the meter's side of the frames
 * BluetoothLink writes and parses (0x16 0x02, sequence, type, data with 0x16 escaped by 0x00,
 * XOR checksum, 0x16 0x03) over the two streams of a Bluetooth socket; under Robolectric, those
 * of the ShadowBluetoothSocket BluetoothLink opened: serve(shadow.getOutputStreamSink(),
 * shadow.getInputStreamFeeder()). It answers the module version ('0' "v"), the meter's state
 * (:K00), version (:K62), counters (:K11), service (:K71, with the trip's start and end on its clock), tariff leds (:K91) and totalizers (:K02) from its own
 * state (numbers are sent units digit first, as the meter does), the SkyGlass status ('E' 'A',
 * after the levels set by 'E' 'V' and 'E' 'D') and the minutes left in the shift ('E' 'i'), and
 * keeps the ticket text it is sent to print ('5', getPrinted()) and the roof sign's commands, L1 on
 * and L0 off ('0' "L" or '6' ":L", getRoofSign()). Its GPS, once it holds a position (setPosition),
 * sends that fix as NMEA GGA and RMC sentences ('2') after each state answer.
 */
package ifac.td.taxi.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Taximeter implements Runnable {

	public static final int FREE = 10, OCCUPIED = 20, PAYING = 30;

	private volatile int state = FREE;
	private volatile int fare, extras, services;
	private volatile int kmTotal, kmHired, timeHired, timeOn;
	private volatile boolean lightOn = true;
	private volatile int volume = 5, intensity = 3, minutesLeft = -1;
	private volatile String start = stamp(), end = stamp();
	private volatile String moduleVersion = "V 2.30";
	private volatile double latitude = Double.NaN, longitude;
	private final StringBuilder printing = new StringBuilder();
	private final StringBuilder printed = new StringBuilder();
	private volatile String roofSign = "";
	private InputStream fromApp;
	private OutputStream toApp;
	private int sequence;

	/** Answers the frames read from fromApp on toApp, on its own thread, until fromApp closes. */
	public void serve(InputStream fromApp, OutputStream toApp) {
		this.fromApp = fromApp;
		this.toApp = toApp;
		Thread thread = new Thread(this, "Taximeter");
		thread.setDaemon(true);
		thread.start();
	}

	/** The flag goes down: the meter counts the trip from zero. */
	public void occupy() {
		fare = 0;
		extras = 0;
		start = stamp();
		state = OCCUPIED;
	}

	/** The driver stops the meter at fare + extras (cents): the meter shows the amount to pay. */
	public void charge(int fare, int extras) {
		this.fare = fare;
		this.extras = extras;
		end = stamp();
		state = PAYING;
	}

	/** Paid: the meter stores the service and goes free. */
	public void free() {
		if (state != FREE) {
			services++;
		}
		state = FREE;
	}

	/** The meter's totalizers: distance in all and hired, time hired and switched on. */
	public void setTotalizers(int kmTotal, int kmHired, int timeHired, int timeOn) {
		this.kmTotal = kmTotal;
		this.kmHired = kmHired;
		this.timeHired = timeHired;
		this.timeOn = timeOn;
	}

	public void setMinutesLeft(int minutes) {
		minutesLeft = minutes;
	}

	/** The Bluetooth module's firmware version, as its version answer gives it. */
	public void setModuleVersion(String version) {
		moduleVersion = version;
	}

	/** The GPS has a fix at this position (degrees, north and east positive). */
	public void setPosition(double latitude, double longitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/** The roof sign's commands in the order they came, L1 on and L0 off. */
	public String getRoofSign() {
		return roofSign;
	}

	/** Tickets printed so far, each ended by the printer's cut. */
	public String getPrinted() {
		synchronized (printed) {
			return printed.toString();
		}
	}

	@Override
	public void run() {
		ByteArrayOutputStream frame = null;
		boolean mark = false;
		while (true) {
			int b;
			try {
				// polled: a pipe wakes its reader only a second after an unflushed write
				if (fromApp.available() == 0) {
					pause();
					continue;
				}
				b = fromApp.read();
			} catch (IOException e) {
				return;
			}
			if (b < 0) return;
			if (mark) {
				mark = false;
				if (b == 0x02) {
					frame = new ByteArrayOutputStream();
				} else if (b == 0x00 && frame != null) {
					frame.write(0x16);
				} else if (b == 0x03 && frame != null) {
					byte[] f = frame.toByteArray();
					frame = null;
					// sequence, type, data, checksum
					if (f.length >= 3) {
						byte[] data = new byte[f.length - 3];
						System.arraycopy(f, 2, data, 0, data.length);
						answer(f[1], data);
					}
				}
			} else if (b == 0x16) {
				mark = true;
			} else if (frame != null) {
				frame.write(b);
			}
		}
	}

	private void answer(byte type, byte[] data) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		switch (type) {
			case '0':
				if (text.startsWith("v")) send('0', "v" + moduleVersion + " ");
				else if (text.startsWith("L")) roofSign += text.substring(0, 2);
				break;
			case '6':
				if (text.startsWith(":K00")) {
					send('6', ":K00" + state + "\n");
					if (!Double.isNaN(latitude)) sendPosition();
				}
				else if (text.startsWith(":K62")) send('6', ":K62" + "2" + "0010" + "12345" + "\n");
				else if (text.startsWith(":K11")) send('6', ":K11" + digits(fare, 6) + digits(extras, 4) + "\n");
				else if (text.startsWith(":K71")) send('6', service());
				else if (text.startsWith(":K91")) sendBytes('6', tariffLeds());
				else if (text.startsWith(":L")) roofSign += text.substring(1, 3);
				else if (text.startsWith(":K02")) send('6', ":K02" + pad(33) + digits(kmTotal, 8) + digits(kmHired, 8)
						+ pad(16) + digits(timeHired, 8) + digits(timeOn, 8) + "\n");
				break;
			case '5':
				synchronized (printed) {
					if (data.length == 2 && data[0] == 0x0F) {
						printing.setLength(0);
					} else if (data.length == 1 && data[0] == 0x0E) {
						printed.append(printing).append("\f");
					} else {
						printing.append(new String(data, java.nio.charset.Charset.forName("Cp1252")));
					}
				}
				break;
			case 'E':
				if (data.length < 2) break;
				if (data[0] == 'V') volume = data[1];
				else if (data[0] == 'D') intensity = data[1];
				else if (data[0] == 'A') sendBytes('E', new byte[] {'A', 0, (byte) (lightOn ? 1 : 0), (byte) volume, (byte) intensity, 0});
				else if (data[0] == 'i' && minutesLeft >= 0) send('E', "i0" + String.format("%03d", minutesLeft));
				break;
			default:
				break;
		}
	}

	/** :K71 line: fare at 5, supplement D at 11, start/end at 34/44, decimals at 54, service number at 122. */
	private String service() {
		StringBuilder s = new StringBuilder(":K710");
		s.append(digits(fare, 6)).append(digits(extras, 4)).append(pad(18)).append('0');
		s.append(start).append(end).append('2').append(digits(0, 6));
		s.append(pad(30)).append(digits(0, 12)).append(pad(19)).append(digits(services, 8)).append(pad(3));
		return s.append('\n').toString();
	}

	/**
	 * :K91 line: its tariffs' codes as the 7-segment patterns of its display, 2 digits a tariff (T1 to T4), then
	 * blanks, 40 places in all: the link keeps the first 32 (64 bytes), and takes the line only when it reads more
	 * than 70 characters in it.
	 */
	private static byte[] tariffLeds() {
		byte t = (byte) 0xF8, blank = (byte) 0x80;
		byte[] line = new byte[4 + 2 + 80 + 1];
		System.arraycopy(":K9100".getBytes(StandardCharsets.ISO_8859_1), 0, line, 0, 6);
		java.util.Arrays.fill(line, 6, 86, blank);
		byte[] codes = {t, (byte) 0x86, t, (byte) 0xDB, t, (byte) 0xCF, t, (byte) 0xE6};
		System.arraycopy(codes, 0, line, 6, codes.length);
		line[86] = '\n';
		return line;
	}

	/** The meter's clock as its service record gives it: minute, hour, day, month, year, each units first. */
	private static String stamp() {
		java.time.LocalDateTime now = java.time.LocalDateTime.now();
		return digits(now.getMinute(), 2) + digits(now.getHour(), 2) + digits(now.getDayOfMonth(), 2)
				+ digits(now.getMonthValue(), 2) + digits(now.getYear() % 100, 2);
	}

	/** The fix as the GPS sends it: GGA (8 satellites, HDOP 0.9) and RMC, stamped with the UTC time. */
	private void sendPosition() {
		java.util.Calendar utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		String time = String.format(java.util.Locale.US, "%1$tH%1$tM%1$tS.00", utc);
		String position = nmea(latitude, 2, 'N', 'S') + "," + nmea(longitude, 3, 'E', 'W');
		send('2', sentence("GPGGA," + time + "," + position + ",1,08,0.9,12.0,M,50.0,M,,"));
		send('2', sentence("GPRMC," + time + ",A," + position + ",0.0,0.0," + String.format(java.util.Locale.US, "%1$td%1$tm%1$ty", utc) + ",,,A"));
	}

	/** degrees and minutes (ddmm.mmmm or dddmm.mmmm), then the hemisphere */
	private static String nmea(double degrees, int width, char positive, char negative) {
		double abs = Math.abs(degrees);
		int whole = (int) abs;
		return String.format(java.util.Locale.US, "%0" + width + "d%07.4f,%c", whole, (abs - whole) * 60, degrees < 0 ? negative : positive);
	}

	private static String sentence(String body) {
		int checksum = 0;
		for (char c : body.toCharArray()) checksum ^= c;
		return String.format(java.util.Locale.US, "$%s*%02X\r\n", body, checksum);
	}

	/** value in width digits, units first */
	private static String digits(int value, int width) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < width; i++, value /= 10) s.append((char) ('0' + value % 10));
		return s.toString();
	}

	private static String pad(int width) {
		return digits(0, width);
	}

	private void send(char type, String payload) {
		sendBytes(type, payload.getBytes(StandardCharsets.ISO_8859_1));
	}

	private synchronized void sendBytes(char type, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x16);
		out.write(0x02);
		byte seq = (byte) (sequence++ & 0x7F);
		byte cks = (byte) (seq ^ type);
		put(out, seq);
		out.write(type);
		for (byte b : payload) {
			put(out, b);
			cks ^= b;
		}
		put(out, cks);
		out.write(0x16);
		out.write(0x03);
		try {
			toApp.write(out.toByteArray());
			toApp.flush();
		} catch (IOException e) {
			// the link is down: the app reconnects and asks again
		}
	}

	private static void put(ByteArrayOutputStream out, byte b) {
		out.write(b);
		if (b == 0x16) out.write(0x00);
	}

	private static void pause() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
