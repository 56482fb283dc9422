package es.lorlavan.paysys.Utils;

import es.lorlavan.paysys.clientServicesSSM.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/** Reads a server answer: its HTTP status into respData and its body as JSON (empty when the body is not JSON). */
public class RedCLSJSONParser {

	public static JSONObject proccessComonResponse(HttpResponse resp, ResponseData respData) {
		respData.setRespuestaHttp(resp.getStatusLine().getStatusCode());
		try (InputStream in = resp.getEntity().getContent()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
			return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			Log.w("RedCLSJSONParser", "Response is not JSON: " + e.getMessage());
			return new JSONObject();
		}
	}
}
