package es.lorlavan.paysys.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * POSTs one parameter to url + path and returns the server's answer (status, headers, body). The
 * session, when given, goes as the Cookie header.
 */
public class RedCLSHttpPetition {

	public static HttpResponse sendHttps(Context context, String url, String path, String param, String value, String session)
			throws RedCLSServerInaccesibleException, RedCLSNoConnectionException {
		String body = param == null || param.length() == 0 ? "" : param + "=" + URLEncoder.encode(value == null ? "" : value);
		return send(context, url, path, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8), session);
	}

	/** As sendHttps, as multipart/form-data with the parameter and the file under "fichero". */
	public static HttpResponse sendHttpsMultiPart(Context context, String url, String path, String param, String value, String session, String fileName)
			throws RedCLSServerInaccesibleException, RedCLSNoConnectionException, RedCLSProcesoErroneoException {
		String boundary = "RedCLS" + System.currentTimeMillis();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream file = new FileInputStream(fileName)) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param + "\"\r\n\r\n" + value + "\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"fichero\"; filename=\"" + new java.io.File(fileName).getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			copy(file, out);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RedCLSProcesoErroneoException("Cannot read " + fileName, 1008);
		}
		return send(context, url, path, "multipart/form-data; boundary=" + boundary, out.toByteArray(), session);
	}

	private static HttpResponse send(Context context, String url, String path, String contentType, byte[] body, String session)
			throws RedCLSServerInaccesibleException, RedCLSNoConnectionException {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			throw new RedCLSNoConnectionException();
		}
		if (url == null || url.length() == 0) {
			throw new RedCLSServerInaccesibleException("No server address configured");
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(path == null ? url : url + path).openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(60000);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			if (session != null) con.setRequestProperty("Cookie", session);
			try (OutputStream os = con.getOutputStream()) {
				os.write(body);
			}
			int status = con.getResponseCode();
			BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, con.getResponseMessage());
			for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
				if (header.getKey() != null) {
					for (String v : header.getValue()) response.addHeader(header.getKey(), v);
				}
			}
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
			if (in != null) {
				try {
					copy(in, content);
				} finally {
					in.close();
				}
			}
			response.setEntity(new ByteArrayEntity(content.toByteArray()));
			return response;
		} catch (IOException e) {
			throw new RedCLSServerInaccesibleException(e.getMessage());
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
	}
}
