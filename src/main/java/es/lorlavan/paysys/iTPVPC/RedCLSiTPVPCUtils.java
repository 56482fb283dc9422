package es.lorlavan.paysys.iTPVPC;

import es.lorlavan.movilidad.hcems.cca.utils.HexUtils;

/** Helpers of the card-operation protocol. */
public class RedCLSiTPVPCUtils {

	public static String bytetoHex(byte[] bytes) {
		return HexUtils.byteArrayToHexString(bytes);
	}
}
