/*
 * Stand-in for the Lorlavan payment host, a server: a small HTTP server on 127.0.0.1 (a free port;
 * getUrl() gives its address, which the library reads from the "HOST_URL_<environment>" setting of
 * its "RedCLSConfiguration" preferences). It serves one merchant with one terminal and its users,
 * and computes each answer from the request:
 * - /ssm/login (XML "login"): the user's password hash is checked; a session cookie is set.
 * - /ssm/cambiopwd (XML "cambiopwd"): the current password hash is checked and the new password,
 *   triple-DES keyed on user, hash and the minute, decrypted and stored.
 * - /tpvpc/venta, /devolucion, /consulta, /firma (JSON "datoEntrada", session cookie): a sale is
 *   approved up to the limit and denied over it; a sale can be refunded once, in full or less;
 *   the query lists the terminal's operations between two times; a signature is kept with its
 *   operation.
 * - /logintrans/desactivaLogin (JSON "datoEntrada": "mensaje" holds the request's JSON): the terminal's
 *   transparent login is turned off (code 0) for a request timed within five minutes of the host's clock;
 *   an older or later one is refused as expired, one without a time as not valid. The answer's "mensaje"
 *   holds the JSON of the code.
 */
package es.lorlavan.standin;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PaymentHost implements Runnable {

	public static final int CODE_PASSWORD_EXPIRED = 5;

	private final String fuc;
	private final String merchantName;
	private final long limit;
	private final Map<String, String> passwords = new LinkedHashMap<>();
	private final Map<String, Boolean> expired = new HashMap<>();
	private final List<String> sessions = new ArrayList<>();
	private final List<Map<String, Object>> operations = new ArrayList<>();
	private final Gson gson = new Gson();
	private ServerSocket server;

	/** limit: the largest sale approved, in cents. */
	public PaymentHost(String fuc, String merchantName, long limit) {
		this.fuc = fuc;
		this.merchantName = merchantName;
		this.limit = limit;
	}

	public synchronized void addUser(String user, String password, boolean passwordExpired) {
		passwords.put(user, password);
		expired.put(user, passwordExpired);
	}

	public String start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "PaymentHost");
		thread.setDaemon(true);
		thread.start();
		return getUrl();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				serve(socket);
			} catch (IOException e) {
				// the next connection is served
			}
		}
	}

	private void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		String path = null, cookie = null;
		int length = 0;
		for (String line; (line = readLine(in)).length() > 0; ) {
			if (path == null) path = line.split(" ")[1];
			else if (line.toLowerCase(Locale.US).startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
			else if (line.toLowerCase(Locale.US).startsWith("cookie:")) cookie = line.substring(7).trim();
		}
		byte[] body = new byte[length];
		for (int n = 0; n < length; ) n += Math.max(0, in.read(body, n, length - n));
		String form = new String(body, StandardCharsets.UTF_8);
		String value = URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8");
		String[] setCookie = new String[1];
		Map<String, Object> answer;
		synchronized (this) {
			answer = answer(path, value, cookie, setCookie);
		}
		byte[] json = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		out.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: application/json\r\nContent-Length: " + json.length
				+ (setCookie[0] == null ? "" : "\r\nSet-Cookie: " + setCookie[0]) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(json);
		out.flush();
	}

	private Map<String, Object> answer(String path, String value, String cookie, String[] setCookie) {
		if (path.equals("/ssm/login")) return login(value, setCookie);
		if (path.equals("/ssm/cambiopwd")) return changePassword(value);
		if (path.equals("/logintrans/desactivaLogin")) return disableLoginTrans(value);
		if (!path.startsWith("/tpvpc/")) return null;
		Map<?, ?> request = gson.fromJson(value, Map.class);
		if (cookie == null || !sessions.contains(cookie)) return result(9, "SESION NO VALIDA");
		if (!fuc.equals(request.get("fuc")) || !"1".equals(request.get("terminal"))) return result(8, "TERMINAL NO VALIDO");
		switch (path) {
			case "/tpvpc/venta": return sale(request);
			case "/tpvpc/devolucion": return refund(request);
			case "/tpvpc/consulta": return query(request);
			case "/tpvpc/firma":
				Map<String, Object> op = find(request.get("idOperacion"));
				if (op == null) return result(180, "OPERACION NO ENCONTRADA");
				op.put("firma", request.get("firma"));
				return result(0, "FIRMA ALMACENADA");
			default: return null;
		}
	}

	private Map<String, Object> login(String xml, String[] setCookie) {
		String user = tag(xml, "usuario");
		if (!passwords.containsKey(user) || !sha(passwords.get(user) + user).equals(tag(xml, "pwd"))) return result(2, "USUARIO O CONTRASE\u00d1A INCORRECTOS");
		Map<String, Object> answer = expired.get(user) ? result(CODE_PASSWORD_EXPIRED, "CONTRASE\u00d1A CADUCADA") : result(0, "LOGIN CORRECTO");
		answer.put("userId", userId(user));
		answer.put("terId", "1");
		answer.put("appId", "1");
		answer.put("codAct", sha(fuc + user).substring(0, 8));
		if (!expired.get(user)) {
			setCookie[0] = "JSESSIONID=" + UUID.randomUUID();
			sessions.add(setCookie[0]);
			Map<String, Object> terminal = new HashMap<>();
			terminal.put("terminal", "1");
			terminal.put("moneda", "978");
			Map<String, Object> merchant = new HashMap<>();
			merchant.put("fuc", fuc);
			merchant.put("nombre", merchantName);
			merchant.put("terminales", Arrays.asList(terminal));
			answer.put("comercios", Arrays.asList(merchant));
		}
		return answer;
	}

	private Map<String, Object> changePassword(String xml) {
		for (String user : passwords.keySet()) {
			if (!userId(user).equals(tag(xml, "userId"))) continue;
			String hash = sha(passwords.get(user) + userId(user));
			if (!hash.equals(tag(xml, "pwd"))) return result(3, "CONTRASE\u00d1A ACTUAL INCORRECTA");
			for (int minute = 0; minute > -2; minute--) {
				String time = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date(System.currentTimeMillis() + minute * 60000L));
				try {
					Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
					cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest(user + hash + time), 24), "DESede"));
					passwords.put(user, new String(cipher.doFinal(unhex(tag(xml, "newPwd"))), StandardCharsets.UTF_8));
					expired.put(user, false);
					return result(0, "CONTRASE\u00d1A CAMBIADA");
				} catch (Exception e) {
					// keyed on another minute
				}
			}
			return result(4, "NUEVA CONTRASE\u00d1A ILEGIBLE");
		}
		return result(2, "USUARIO DESCONOCIDO");
	}

	private Map<String, Object> disableLoginTrans(String petition) {
		Object time = null;
		try {
			time = gson.fromJson((String) gson.fromJson(petition, Map.class).get("mensaje"), Map.class).get("timestamp");
		} catch (RuntimeException e) {
			// not a request's JSON
		}
		Map<String, Object> answer = new HashMap<>();
		answer.put("mensaje", gson.toJson(!(time instanceof Number) ? result(3, "PETICION NO VALIDA")
				: Math.abs(System.currentTimeMillis() - ((Number) time).longValue()) > 300000 ? result(4, "PETICION CADUCADA")
				: result(0, "LOGIN TRANSPARENTE DESACTIVADO")));
		return answer;
	}

	private Map<String, Object> sale(Map<?, ?> request) {
		long amount = ((Number) request.get("importe")).longValue();
		if (amount > limit) return result(190, "DENEGADA: IMPORTE SUPERIOR AL LIMITE");
		Map<String, Object> op = operation("0", amount, request);
		op.put("tarjeta", request.get("tarjeta"));
		op.put("marca", request.get("marca"));
		op.put("verificacion", request.get("verificacion"));
		Map<String, Object> answer = result(0, "OPERACION AUTORIZADA");
		answer.put("operacion", op);
		return answer;
	}

	private Map<String, Object> refund(Map<?, ?> request) {
		Map<String, Object> sale = find(request.get("idOperacion"));
		long amount = ((Number) request.get("importe")).longValue();
		if (sale == null || !"0".equals(sale.get("tipo"))) return result(180, "OPERACION NO ENCONTRADA");
		if ("DEVUELTA".equals(sale.get("estado"))) return result(181, "OPERACION YA DEVUELTA");
		if (amount <= 0 || amount > (Long) sale.get("importe")) return result(182, "IMPORTE NO VALIDO");
		sale.put("estado", "DEVUELTA");
		Map<String, Object> op = operation("3", amount, sale);
		op.put("tarjeta", sale.get("tarjeta"));
		op.put("marca", sale.get("marca"));
		op.put("verificacion", sale.get("verificacion"));
		Map<String, Object> answer = result(0, "DEVOLUCION AUTORIZADA");
		answer.put("operacion", op);
		return answer;
	}

	private Map<String, Object> query(Map<?, ?> request) {
		long from = ((Number) request.get("desde")).longValue(), to = ((Number) request.get("hasta")).longValue();
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> op : operations) {
			long time = (Long) op.get("hora");
			if (time >= from && time <= to && (request.get("tipo") == null || request.get("tipo").equals(op.get("tipo")))) list.add(op);
		}
		Map<String, Object> answer = result(0, list.size() + " OPERACIONES");
		answer.put("operaciones", list);
		return answer;
	}

	private Map<String, Object> operation(String type, long amount, Map<?, ?> source) {
		Map<String, Object> op = new HashMap<>();
		long id = operations.size() + 1;
		long now = System.currentTimeMillis();
		op.put("id", id);
		op.put("tipo", type);
		op.put("importe", amount);
		op.put("moneda", "978");
		op.put("hora", now);
		op.put("fecha", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(now)));
		op.put("pedido", source.get("pedido"));
		op.put("codAutorizacion", String.format(Locale.US, "%06d", (id * 7919 + amount) % 1000000));
		op.put("comercio", merchantName);
		op.put("fuc", fuc);
		op.put("terminal", "1");
		op.put("estado", "AUTORIZADA");
		operations.add(op);
		return op;
	}

	private Map<String, Object> find(Object id) {
		for (Map<String, Object> op : operations) {
			if (id instanceof Number && ((Long) op.get("id")) == ((Number) id).longValue()) return op;
		}
		return null;
	}

	private static Map<String, Object> result(int code, String desc) {
		Map<String, Object> answer = new HashMap<>();
		answer.put("code", code);
		answer.put("desc", desc);
		return answer;
	}

	private String userId(String user) {
		return String.valueOf(new ArrayList<>(passwords.keySet()).indexOf(user) + 1);
	}

	private static String tag(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static byte[] digest(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sha(String text) {
		StringBuilder hex = new StringBuilder();
		for (byte b : digest(text)) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static byte[] unhex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
			if (b != '\r') line.write(b);
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}
}
