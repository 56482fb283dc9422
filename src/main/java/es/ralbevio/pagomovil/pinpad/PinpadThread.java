/*
 * Runs a framed link to a pinpad over a Bluetooth socket's streams. The constructor starts the
 * thread; run reads frames of DLE STX, eight header digits, a payload counted by those digits, DLE
 * ETX or ETB and two CRC bytes, answers each with DLE ACK or NAK, and hands each valid ETX frame
 * to the listener as a Message2. The same loop stores incoming DLE ACK or NAK in ackCode under
 * ackLock, which sendMessage waits on after each ETB block. After close clears active, stream
 * failures in either path are only logged.
 */
package es.ralbevio.pagomovil.pinpad;

import android.bluetooth.BluetoothSocket;

import es.ralbevio.pagomovil.App;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PinpadThread extends Thread {
	public static final int CODE_2000 = 2000;
	public static final int CODE_2100 = 2100;

    /**
     * A 20000-byte message goes out as two 9000-byte ETB blocks and a 2000-byte ETX block.
     */
    private static final int MAX_BLOCK_SIZE = 9000;

	private static final int MAX_RETRIES = 3;

	/**
	 * Receive buffer for one incoming message; frames whose length field doesn't fit are dropped.
	 */
	private static final int BUFFER_SIZE = 30000;
	private static final int ACK_TIMEOUT_MS = 1000;

	private static final int STX = 0x02;
	private static final int ETX = 0x03;
	private static final int ACK = 0x06;
	private static final int NAK = 0x15;
	private static final int DLE = 0x10;
	private static final int ETB = 0x17;

	private InputStream input;
	private OutputStream output;
	private BluetoothSocket socket;			
	private boolean active;
	/**
	 * Last ACK or NAK the reader saw, 0 when none is pending; read and written only under ackLock.
	 */
	private int ackCode;

	private PinpadListener listener;

	private byte[] buffer;
	private int bufferLength;
	/**
	 * Where the current frame's bytes start in buffer: the start of the receive CRC and the point
	 * bufferLength falls back to on NAK.
	 */
	private int messageOffset;
	private Object ackLock = new Object();

	public interface PinpadListener {
		public void onPinpadError(IOException e);

		public void onPinpadMessage(Message2 msg);
	}

	public PinpadThread(InputStream input, OutputStream output,
			PinpadListener listener, BluetoothSocket socket) {
		this.input = input;
		// Buffered so each frame leaves in one flush instead of one write per byte.
		this.output = new BufferedOutputStream(output);
		this.listener = listener;
		this.buffer = new byte[BUFFER_SIZE];
		this.bufferLength = 0;
		this.messageOffset = 0;
		this.active = true;
		this.socket = socket;
		App.logDebug("Pinpad start thread");
		// Started last so run sees every field assigned above.
		start();
		App.logDebug("Pinpad end start thread");
	}

	private void writeByte(int b) throws IOException {
		output.write(b);
	}

	/** The reply to a received frame: always DLE followed by ACK or NAK. */
	private synchronized void writeReply(int code) throws IOException {
		writeByte(DLE);
		writeByte(code);
		flushOutput();
	}

	/**
	 * Synchronized on this, like writeReply, so a reply from the reader can't land in the middle
	 * of a frame being sent.
	 */
	private synchronized void writePacket(byte[] data, int offset, int len, boolean withEtb)
			throws IOException {
		App.logDebug("writePacket start");
		Crc16 crc = new Crc16();
		App.logDebug("writePacket start 2");

		int etx = (withEtb) ? ETB : ETX;

		// An ACK/NAK left from an earlier frame (an ETX frame's is never awaited) must not answer this one.
		synchronized (ackLock) {
			ackCode = 0;
		}

		// six zero bytes precede every frame
		writeByte(0x00);
		writeByte(0x00);
		writeByte(0x00);
		writeByte(0x00);
		writeByte(0x00);
		writeByte(0x00);

		writeByte(DLE);
		writeByte(STX);
		crc.reset();

		// A DLE data byte is written twice so it can't be read as a control pair; the CRC takes
		// both copies.
		for (int i = 0; i < len; i++) {
			writeByte(((int) data[offset]) & 0xff);
			crc.updateByte(((int) data[offset]) & 0xff);
			if ((((int) data[offset]) & 0xff) == DLE) {
				writeByte(((int) data[offset]) & 0xff);
				crc.updateByte(((int) data[offset]) & 0xff);
			}
			offset++;
		}

		// The CRC covers the payload as written plus the closing DLE and end code, but not the
		// opening DLE STX.
		writeByte(DLE);
		writeByte(etx);
		crc.updateByte(DLE);
		crc.updateByte(etx);

		writeByte(crc.getCrc() >> 8);
		writeByte(crc.getCrc() & 0xff);
		App.logDebug("write flush start");
		flushOutput();
		App.logDebug("write flush end");
		App.logDebug("writePacket end");
	}

	private int readByte() throws IOException {
		int val = input.read();
		// -1 at end of stream becomes an IOException, which ends run's loop.
		if (val < 0)
			throw new IOException("The end of stream has been reached");
		return val;
	}

	private void flushOutput() throws IOException {
		output.flush();
	}

	/**
	 * Polls in 50 ms waits for up to ACK_TIMEOUT_MS until ackCode is non-zero, then clears and
	 * returns it.
	 */
	private int awaitAcknowledge() throws IOException {
		App.logDebug("getAcknowage start");
		long stopTime = System.currentTimeMillis() + ACK_TIMEOUT_MS;
		int code;
		synchronized (ackLock) {

			// The condition is rechecked after every wait, so a spurious wake-up or a swallowed
			// interrupt just polls again.
			while (ackCode == 0) {
				if (stopTime < System.currentTimeMillis()) {
					App.logDebug("stopTime expired getAcknowage");
					throw new IOException("The receive timeout expired");
				}
				try {
					App.logDebug("mAcknowledgeSync.wait(50);");
					ackLock.wait(50);
				} catch (InterruptedException e) {
					App.logDebug("InterruptedException mAcknowledgeSync.wait(50);");
				}
			}
			code = ackCode;
			ackCode = 0;
		}
		App.logDebug("getAcknowage end");
		return code;
	}

	public void close() {
		if (active) {
			// Cleared first so the IOException a blocked read gets once the streams close is not
			// reported to the listener.
			active = false;
			try {
				input.close();
			} catch (IOException e) {
			}
			try {
				output.close();
			} catch (IOException e) {
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Splits the message into MAX_BLOCK_SIZE blocks. Each block except the last is sent with ETB
	 * and must be ACKed before the next one. A NAK resends the same block. The last block goes
	 * with ETX and no ACK is awaited; an empty message (the stop or cancel request) goes as one empty
	 * frame. Failures go to the listener, never to the caller.
	 */
	public void sendMessage(Message2 msg) {
		int nak = 0;
		int byte_in = 0;
		byte[] msgRaw = msg.getRawCopy();
		int bytesSent;
		int toSend;

		App.logDebug("sendMessage body start");

		try {
			bytesSent = 0;
			do {
				toSend = msgRaw.length - bytesSent;
				if (toSend > MAX_BLOCK_SIZE) {
					App.logDebug("1 bytesSent = " + bytesSent + "toSend = "
							+ MAX_BLOCK_SIZE);
					writePacket(msgRaw, bytesSent, MAX_BLOCK_SIZE, true);
					while (true) {
						if (nak >= MAX_RETRIES) {
							toSend = MAX_BLOCK_SIZE;
							break;
						}

						byte_in = awaitAcknowledge();
						App.logVerbose("byte_in = " + byte_in);
						// With three NAKs in a row the block is written four times, then the send
						// fails.
						if (byte_in == NAK) {
							nak++;
							App.logVerbose("2 bytesSent = " + bytesSent
									+ "toSend = " + MAX_BLOCK_SIZE);
							writePacket(msgRaw, bytesSent, MAX_BLOCK_SIZE, true);
							if (nak == MAX_RETRIES) {
								App.logVerbose("Too many NACKS");
								throw new IOException("Too many NACKs");
							}
						} else if (byte_in == ACK) {
							App.logVerbose("ACK");
							nak = 0;
							toSend = MAX_BLOCK_SIZE;
							break;
						} else {
							App.logVerbose("Other Acknowledge");
							nak++;
							if (nak == MAX_RETRIES) {
								App.logVerbose("Too many incorrect bytes");
								throw new IOException("Too many incorrect bytes");
							}
						}
					}// while (true)
				} // if(toSend>MAX_BLOCK_SIZE)
				else {
					App.logVerbose("3 bytesSent = " + bytesSent + "toSend = "
							+ toSend);
					writePacket(msgRaw, bytesSent, toSend, false);
					App.logVerbose("Write packed end");
				}
				// The ETB branch set toSend to MAX_BLOCK_SIZE, so this advances one block; after
				// the ETX branch it reaches msgRaw.length and ends the loop.
				bytesSent += toSend;
			} while (bytesSent < msgRaw.length);
		} catch (IOException e) {
			if (active) {
				App.logError("Ioexception writepacket mListener.onPinpadError mActive");
				listener.onPinpadError(e);
			} else
				App.logError("Ioexception writepacket mListener.onPinpadError");
		}
		App.logDebug("sendMessage body end");
	}

	@Override
	public void run() {
		int val = 0;
		boolean readData = false;
		int msgLen = 0;
		try {
			while (active) {
				try {
					val = readByte();
					// Bytes outside a DLE pair are skipped while looking for the next DLE.
					if (val != DLE) {
						if (!readData)
							App.logDebug("trash read bytes");
						continue;
					}

					val = readByte();
					if (val == STX) {
						App.logDebug("Packet start STX");
						readData = false;
						// Drops held data if the eight header bytes that follow wouldn't fit.
						if (bufferLength > buffer.length - 8) {
							App.logDebug("Packet exceeds buffer size");
							messageOffset = 0;
							bufferLength = 0;
							continue;
						}
						// message id digits
						for (int i = 0; i < 4; i++) {
							val = readByte();
							readData = true;
							buffer[bufferLength++] = (byte) val;
						}

						// message length digits
						msgLen = 0;
						for (int i = 0; i < 4; i++) {
							val = readByte();
							readData = true;
							buffer[bufferLength++] = (byte) val;
							// Builds the length from ASCII digits: "0013" gives 13, leaving 5
							// payload bytes to read.
							msgLen = msgLen * 10 + (val - '0');
						}

						// An oversized payload is not read; its bytes are left to the DLE scan
						// above.
						if (msgLen - 8 > buffer.length - bufferLength) {
							App.logDebug("Packet exceeds buffer size");
							messageOffset = 0;
							bufferLength = 0;
							readData = false;
							continue;
						}

						// The payload is read by count; the DLE before ETX or ETB is then picked
						// up by the next loop pass.
						for (int i = 0; i < msgLen - 8; i++) {
							val = readByte();
							readData = true;
							buffer[bufferLength++] = (byte) val;
						}

					} else if ((val == ACK) || (val == NAK)) {
						// Hands the reply to awaitAcknowledge and wakes it.
						synchronized (ackLock) {
							ackCode = val;
							ackLock.notifyAll();
						}
					} else if ((val == ETX) || (val == ETB)) {
						App.logDebug("Packet en ETX");
						int msgCRC = 0;
						msgCRC += (readByte() & 0xff) << 8;
						msgCRC += (readByte() & 0xff);

						Crc16 crc = new Crc16();
						App.logDebug("mMsgOffset = " + messageOffset);
						// Covers the same bytes as writePacket's CRC: frame content as received
						// plus DLE and the end code.
						crc.update(buffer, messageOffset, bufferLength);
						crc.updateByte(DLE);
						crc.updateByte(val);

						if (msgCRC == crc.getCrc()) {
							messageOffset = bufferLength;
							App.logDebug("ACK");
							writeReply(ACK);

							if (val == ETX) {
								try {
									App.logDebug("call to Message.parse");
									// parse fails if the length digits disagree with the bytes
									// held; that and any listener exception are printed and
									// dropped, and the finally clears the buffer for the next
									// frame.
									Message2 msg = Message2.parse(buffer, 0,
											messageOffset);
									App.logDebug("call to onPinpadMessage");
									listener.onPinpadMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									messageOffset = 0;
									bufferLength = 0;
								}
							} else {
								messageOffset = 0;
								bufferLength = 0;
							}
						} else {
							// A bad CRC rolls the buffer back to the frame start, and the NAK asks
							// the sender to resend.
							bufferLength = messageOffset;
							App.logDebug("NACK");
							writeReply(NAK);
						}
					}
				} catch (ArrayIndexOutOfBoundsException aobe) {
					App.logDebug("ArrayIndexOutOfBoundsException");
					messageOffset = 0;
					bufferLength = 0;
				}
			}
		} catch (IOException e) {
			App.logDebug("IOException reading input data on Pinpad thread");
			if (active)
				listener.onPinpadError(e);
		}
	}
}
