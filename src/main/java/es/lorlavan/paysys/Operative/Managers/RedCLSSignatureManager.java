package es.lorlavan.paysys.Operative.Managers;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** Sends the holder's signature of an operation to the host (Base64 image). */
public class RedCLSSignatureManager {

	public static RedCLSSignatureResponse envioFirmaDigitalizada(RedCLSSignatureData data) {
		RedCLSSignatureResponse response = new RedCLSSignatureResponse();
		Map<String, Object> fields = new HashMap<>();
		fields.put("idOperacion", data.getTransaction().getId());
		fields.put("firma", Base64.getEncoder().encodeToString(data.getSignature()));
		fields.put("formato", data.getFormat());
		response.send(RedCLSMerchantConfigurationManager.context, "/firma", data.getTerminal(), fields);
		return response;
	}
}
