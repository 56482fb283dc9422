/*
 * Holds one pinpad message as raw bytes: four ASCII digits of command id, four ASCII digits of
 * total length including those eight header bytes, then the payload. The id-and-data constructor
 * builds that layout, parse checks a received slice against its length field and copies it, and
 * the getters decode the header and take the payload from byte 8.
 */
package es.ralbevio.pagomovil.pinpad;

import es.ralbevio.pagomovil.App;

public class Message2 {

 	public static final int CMD_7001 = 7001;
    public static final int CMD_7000 = 7000;
    public static final int CMD_8100 = 8100;
    public static final int CMD_2000 = 2000;
    public static final int CMD_2050 = 2050;
    public static final int CMD_2010 = 2010;
    public static final int CMD_2060 = 2060;
    public static final int CMD_2012 = 2012;
    public static final int CMD_1000 = 1000;
    public static final int CMD_1111 = 1111;
    public static final int CMD_1010 = 1010;
    public static final int CMD_3000 = 3000;
    public static final int CMD_3010 = 3010;
    public static final int CMD_10 = 10;
    public static final int CMD_100 = 100;
    public static final int CMD_101 = 101;
    public static final int CMD_102 = 102;
    public static final int CMD_200 = 200;
    public static final int CMD_2011 = 2011;
    public static final int CMD_20 = 20;
    public static final int CMD_110 = 110;
    public static final int CMD_111 = 111;    
    public static final int CMD_4011 = 4011;
    public static final int CMD_4012 = 4012;
    public static final int CMD_4013 = 4013;
    public static final int CMD_5100 = 5100;
    public static final int CMD_5000 = 5000;
   	public static final int CMD_6010 = 6010;
    public static final int CMD_6100 = 6100;    
    private byte[] raw;

	public Message2(int id, String data) {
		this(id, data.getBytes());
	}

	public Message2(int id, byte[] data) {
		// The length counts the header, so id 7001 with a 5-byte payload gives the header
		// "70010013"; for an id or length above 9999 the digits keep only its last four.
		int msgLen = 8 + data.length;
		raw = new byte[msgLen];

		raw[0] = (byte) (((id / 1000) % 10) + '0');
		raw[1] = (byte) (((id / 100) % 10) + '0');
		raw[2] = (byte) (((id / 10) % 10) + '0');
		raw[3] = (byte) (((id / 1) % 10) + '0');

		raw[4] = (byte) (((msgLen / 1000) % 10) + '0');
		raw[5] = (byte) (((msgLen / 100) % 10) + '0');
		raw[6] = (byte) (((msgLen / 10) % 10) + '0');
		raw[7] = (byte) (((msgLen / 1) % 10) + '0');

		System.arraycopy(data, 0, raw, 8, msgLen - 8);
	}

	/**
	 * This constructor and the byte[] one take the bytes as a finished message without checking
	 * them; the byte[] one keeps the array itself, not a copy.
	 */
	public Message2(String data) {
		raw = data.getBytes();
	}

	public Message2(byte[] data) {
		raw = data;
	}

	public static final Message2 parse(String data) {
		return parse(data.getBytes());
	}

	public static final Message2 parse(byte[] data) {
		return parse(data, 0, data.length);
	}

	public static final Message2 parse(byte[] data, int offset, int length) {
		App.logDebug("message parse");
			
		if (length < 8)
		{
			App.logDebug("length < 8 ");
			throw new IllegalArgumentException("Illegal message data");
		}	


		int msgLen = (data[offset + 4] - '0') * 1000
				+ (data[offset + 5] - '0') * 100
				+ (data[offset + 6] - '0') * 10
				+ (data[offset + 7] - '0') * 1;

		// The slice must hold exactly one message: a length field of "0013" passes only when
		// length is 13.
		if (length != msgLen)
		{
			App.logDebug("length != msgLen");
			throw new IllegalArgumentException("Illegal message data");
		}	
			 
		// Copied because PinpadThread passes its reusable receive buffer here.
		byte[] dataCopy = new byte[msgLen];
		System.arraycopy(data, offset, dataCopy, 0, msgLen);
		return new Message2(dataCopy);
	}

	public int getId() {
		return (raw[0] - '0') * 1000 + (raw[1] - '0') * 100
				+ (raw[2] - '0') * 10 + (raw[3] - '0') * 1;
	}

	public int getLength() {
		return raw.length;
	}

	public byte[] getData() {
		// Throws if raw is under 8 bytes, which only the two unchecked constructors allow.
		byte[] data = new byte[raw.length - 4 - 4];
		System.arraycopy(raw, 8, data, 0, data.length);
		return data;
	}

	public String getDataAsString() {
		return new String(raw, 8, raw.length - (4 + 4));
	}

	public byte[] getRaw() {
		// Returns the internal array, so changes by the caller alter this message; getRawCopy
		// avoids that.
		return raw;
	}

	public byte[] getRawCopy() {
		return raw.clone();
	}

	@Override
	public String toString() {
		return new StringBuffer().append("ID=" + getId())
				.append(",Length=" + getLength())
				.append(",Data=" + getDataAsString()).toString();
	}
}
