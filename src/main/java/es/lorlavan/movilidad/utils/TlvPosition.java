/*
 * Marks where a TLV value lies in a shared buffer, and TLV.parse moves the offset of one such
 * object forward as it reads.
 */
package es.lorlavan.movilidad.utils;

public class TlvPosition {
	public int length;

	public int offset;

	/// <summary>
	/// Initialize TlvPosition with offset and length to default values
	/// </summary>
	public TlvPosition() {
		this.offset = 0;
		this.length = 0;
	}

	/// <summary>
	/// Constructor
	/// </summary>
	/// <param name="TlvPosition">Object to copy</param>
	public TlvPosition(TlvPosition t) {
		this.offset = t.offset;
		this.length = t.length;
	}

	public static byte[] getBufferLen(int length) {
		byte[] l = null; 
		//length
		if (length < 128) {
			l = new byte[1];
			l[0] = (byte)length;
		} else if (length < 256) {
			l = new byte[2];
			l[0] = (byte)0x81;
			l[1] = (byte)length;
		} else if (length < 65536) {
			l = new byte[3];
			l[0] = (byte)0x82;
			l[2] = (byte)(length % 256);
			l[1] = (byte)((length / 256)%256);
		} else if (length < 16777216) {
			l = new byte[4];
			l[0] = (byte)0x83;
			l[3] = (byte)(length % 256);
			l[2] = (byte)((length / 256)%256);
			l[1] = (byte)((length / 65536)%256);
		}
		return l;
	}
}
