/*
 * Static helpers that turn bytes into unsigned ints, hex text and big-endian numbers and back,
 * join and reverse byte arrays, and render ASN.1 as text through BouncyCastle loaded by
 * reflection. TLV and Params use them to build and read tag-length-value buffers, and no method
 * keeps state.
 */
package es.lorlavan.movilidad.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class Formatter {

	static final String HEXES = "0123456789ABCDEF";

	/**
	 * Maps a signed byte to 0..255, so -1 becomes 255 and 127 stays 127.
	 */
	public static int byte2int (byte b) {
		int res = (int) b;
		if (res < 0)
			res += 256;
		
		return res;
	}
	
	public static String byteArray2Hex(byte[] bytes) {
		if (bytes != null) { 
			StringBuilder hex = new StringBuilder(2 * bytes.length);
			for (final byte b : bytes) {
				// Writes the high nibble, then the low nibble, so byte 0xA5 appends "A5", in
				// uppercase and with no separators.
				hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(b & 0x0F));
			}
			return hex.toString();
		} else { 
			return null;
		}
	}
	
	/**
	 * Reads the bytes as an unsigned big-endian number, so {0x01, 0x2C} gives 300. Null or empty
	 * input gives 0, and beyond 8 bytes only the last 8 survive the overflow.
	 */
	public static long byteArray2long(byte[] arr) {
		long res = 0;
		if (arr != null) {
			for (int i=0; i<arr.length; i++) {
				res = res * 256 + byte2int(arr[i]);
			}
		}
		return res;
	}
	
	public static byte[] concat(byte[] arr1, byte[] arr2) {
		// Null inputs count as empty, and when the total is zero the result is null rather than a
		// zero-length array.
		int length = (arr1 != null ? arr1.length : 0) + (arr2 != null ? arr2.length : 0);
		byte[] ret = null;
		if (length > 0) {
			ret = new byte[length];
			if (arr1 != null) {
				System.arraycopy (arr1, 0, ret, 0, arr1.length);
				if (arr2 != null) {
					System.arraycopy (arr2, 0, ret, arr1.length, arr2.length);
				}
			} else if (arr2 != null) {
				System.arraycopy (arr2, 0, ret, 0, arr2.length);
			}
		}
		return ret;
	}
	
	// Uses BouncyCastle through reflection so that it stays an optional dependency
	public static String dumpASN1(byte[] arr) {
		// Stays null if anything fails, including BouncyCastle being absent from the classpath or
		// bytes that do not parse.
		String result = null;
		try {
			Class<?> ASN1InputStream = Class.forName("org.bouncycastle.asn1.ASN1InputStream");
			Class<?> ASN1Dump = Class.forName("org.bouncycastle.asn1.util.ASN1Dump");
			
			Constructor<?> ASN1InputStream__new = ASN1InputStream.getConstructor(InputStream.class);
			Method ASN1InputStream__readObject = ASN1InputStream.getMethod("readObject");
			Method ASN1InputStream__close = ASN1InputStream.getMethod("close");
			Method ASN1Dump__dumpAsString = ASN1Dump.getMethod("dumpAsString", Object.class);
			
			Object obj = ASN1InputStream__new.newInstance(new ByteArrayInputStream(arr));
			
			Object dump = ASN1InputStream__readObject.invoke(obj);;
			result = (String) ASN1Dump__dumpAsString.invoke(null, dump);
			ASN1InputStream__close.invoke(obj);
			
		} catch (Exception ex) {
		}
		return result;
	}
	
	/**
	 * Expects a non-null string of even length, and each pair of hex digits becomes one byte, so
	 * "1A2B" gives {0x1A, 0x2B}.
	 */
	public static byte[] hexToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	public static byte[] long2byteArray(long value) {
		int len = 0;
		if (value != 0) {
			// Counts significant bytes with unsigned shifts, so 300 needs 2 and yields {0x01,
			// 0x2C}. Zero still yields one byte and any negative value yields 8.
			for(long val = value; val != 0; val >>>= 8) {
				len++;
			}
		} else {
			len = 1;
		}
		
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			data[len - i - 1] = (byte) (value & 0xFF);
			value >>>= 8;
		}
		
		return data;
	}

	public static void swapArray(byte[] arr) {
		byte tmp = 0;
		for (int i = 0; i < arr.length / 2; i++ ) {
			tmp = arr[i];
			arr[i] = arr[arr.length - i - 1];
			arr[arr.length - i -1] = tmp;
		}
	}
	

	/**
	 * Reverses the byte order of the low 32 bits and drops the rest, so 0x11223344 gives
	 * 0x44332211, and the result is always in 0..2^32-1.
	 */
	public static long swapLong(long l) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte)(l & 0x00FF);
		l = l >> 8;
		bytes[1] = (byte)(l & 0x00FF);
		l = l >> 8;
		bytes[2] = (byte)(l & 0x00FF);
		l = l >> 8;
		bytes[3] = (byte)(l & 0x00FF);

		long ret = 0;
		// Addition binds tighter than the shift, so this evaluates to b0<<24 | b1<<16 | b2<<8 |
		// b3, with each byte first lifted to 0..255.
		ret = ((((long) (bytes[0] < 0 ? bytes[0] + 256 : bytes[0]) << 8) + (bytes[1] < 0 ? bytes[1] + 256 : bytes[1]) << 8) + (bytes[2] < 0 ? bytes[2] + 256 : bytes[2]) << 8) + (bytes[3] < 0 ? bytes[3] + 256 : bytes[3]);
		return ret;
	}
}
