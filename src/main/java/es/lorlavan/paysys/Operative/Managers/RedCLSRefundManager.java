package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Asks the host to refund a sale in full. */
public class RedCLSRefundManager {

	public static RedCLSRefundResponse peticionDevolucion(Context context, RedCLSRefundData data) {
		RedCLSMerchantConfigurationManager.context = context;
		RedCLSRefundResponse response = new RedCLSRefundResponse();
		Map<String, Object> fields = new HashMap<>();
		fields.put("idOperacion", data.getTransaction().getId());
		fields.put("importe", data.getTransaction().getImporte());
		JSONObject json = response.send(context, "/devolucion", data.getTerminal(), fields);
		if (response.getStatus() == 0) response.setTransaction(RedCLSManagerResponse.toTransaction(json.opt("operacion")));
		return response;
	}
}
