package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import es.lorlavan.movilidad.hcems.cca.utils.HexUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hash and hex helpers of the transparent login. */
public class CifradoUtil {

	/** SHA-256 of the UTF-8 text, as lower-case hex. */
	public static String sha256(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return HexUtils.byteArrayToHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
	}

	public static byte[] hexToByteArray(String hex) {
		return HexUtils.hexToByteArray(hex);
	}
}
