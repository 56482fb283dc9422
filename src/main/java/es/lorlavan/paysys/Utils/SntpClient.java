package es.lorlavan.paysys.Utils;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/*
 * The class represents an SNTP client
 */
public class SntpClient {
	private long ntpTime;
	private long ntpTimeReference;
	private long roundTripTime;

	private long read32(byte[] buffer, int position) {
		int b0 = buffer[position];
		int b1 = buffer[position + 1];
		int b2 = buffer[position + 2];
		int b3 = buffer[position + 3];

		// Convert signed bytes to unsigned values
		if ((b0 & 0x80) == 0x80) {
			b0 = 0x80 + (b0 & 0x7F);
		}
		if ((b1 & 0x80) == 0x80) {
			b1 = 0x80 + (b1 & 0x7F);
		}
		if ((b2 & 0x80) == 0x80) {
			b2 = 0x80 + (b2 & 0x7F);
		}
		if ((b3 & 0x80) == 0x80) {
			b3 = 0x80 + (b3 & 0x7F);
		}

		return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8)
				+ (long) b3;
	}

	private long readTimeStamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		return ((seconds - 2208988800L) * 1000)
				+ ((fraction * 1000L) / 0x100000000L);
	}

	private void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;
		seconds += 2208988800L;

		// Write seconds in big endian format
		buffer[offset++] = (byte) (seconds >> 24);
		buffer[offset++] = (byte) (seconds >> 16);
		buffer[offset++] = (byte) (seconds >> 8);
		buffer[offset++] = (byte) (seconds >> 0);

		long fraction = milliseconds * 0x100000000L / 1000L;
		// Write fraction in big endian format
		buffer[offset++] = (byte) (fraction >> 24);
		buffer[offset++] = (byte) (fraction >> 16);
		buffer[offset++] = (byte) (fraction >> 8);
		// Low order bits should be random data
		buffer[offset++] = (byte) (Math.random() * 255.0);
	}

	public long getNtpTime() {
		return ntpTime;
	}

	public long getNtpTimeReference() {
		return ntpTimeReference;
	}

	public long getRoundTripTime() {
		return roundTripTime;
	}

	public boolean requestTime(String host, int timeout) {
		boolean correcto = false;
		// NTP request message for a client
		// | 0 | 8 | 16 | 24 |
		// |---------- -------- -------------- SNTP Request --------------
		// |LI | VN | MODE | STRATUM | POLL | PRECISION |
		// ----------------------------------- --------------------
		// | ROOT DELAY |
		// ------------------------------------------------------------
		// | ROOT DISPERSION |
		// ------------------------------------------------------------
		// | REFERENCE ID |
		// ------------------------------------------------------------
		// | |
		// | REFERENCE TIMESTAMP (64) |
		// | |
		// ------------------------------------------------------------
		// | |
		// | ORIGINATE TIMESTAMP (64) |
		// | |
		// ------------------------------------------------------------
		// | |
		// | RECEIVE TIMESTAMP (64) |
		// | |
		// ------------------------------------------------------------
		// | |
		// | TRANSMIT TIMESTAMP (64) |
		// | |
		// ------------------------------------------------------------
		// | KEY IDENTIFIER (optional) (32) |
		// ------------------------------------------------------------
		// | MESSAGE DIGEST (optional) (128) |
		// ------------------------------------------------------------
		DatagramSocket socket = null;

		try {
			// Open a socket on local host
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);

			// Build datagram packet for requesting time
			InetAddress address = InetAddress.getByName(host);
			byte[] buffer = new byte[48];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length,
					address, 123);

			// Set mode = 3 (client) and version = 3
			// Mode is in low 3 bits of first byte
			// Version is in bits 3-5 of first byte
			buffer[0] = 0x1B;

			// Get current time and write it to the request packet
			long requestTime = System.currentTimeMillis();
			long requestTicks = SystemClock.elapsedRealtime();
			writeTimeStamp(buffer, 40, requestTime);

			socket.send(packet);

			// Read response
			packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);

			// Extract fields from SNTP response and record the time of request
			// arrival
			long responseTicks = SystemClock.elapsedRealtime();
			long responseTime = requestTime + (responseTicks - requestTicks);
			long originateTime = readTimeStamp(buffer, 24);
			long receiveTime = readTimeStamp(buffer, 32);
			long transmitTime = readTimeStamp(buffer, 40);

			// Local arrival time corrected by the estimated clock offset
			ntpTime = (transmitTime - responseTime + (receiveTime - originateTime)) / 2L
					+ responseTime;
			ntpTimeReference = responseTicks;
			roundTripTime = responseTicks - requestTicks
					- (transmitTime - receiveTime);

			correcto = true;
		} catch (Exception ex) {
			;
		} finally {
			if (socket != null)
				socket.close();
		}

		return correcto;
	}
}
