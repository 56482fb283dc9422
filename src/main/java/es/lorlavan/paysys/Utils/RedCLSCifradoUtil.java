package es.lorlavan.paysys.Utils;

import es.lorlavan.movilidad.hcems.cca.utils.HexUtils;
import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Hashes and ciphers of the library's requests (hex text). */
public class RedCLSCifradoUtil {

	/** SHA-256 of the UTF-8 text, as lower-case hex. */
	public static String SHA(String text) throws RedCLSCifradoException {
		try {
			return HexUtils.byteArrayToHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RedCLSCifradoException(e);
		}
	}

	/**
	 * Triple DES (ECB, PKCS5 padding) of the text, keyed with the first 24 bytes of the SHA-256 of
	 * keyMaterial; hex, or null when it cannot be computed.
	 */
	public static String encryptTdes(String text, String keyMaterial) {
		try {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyMaterial.getBytes(StandardCharsets.UTF_8)), 24);
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
			return HexUtils.byteArrayToHexString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}
}
