/*
 * Stand-in for the EZ backend, outside the app: a small HTTPS server on 127.0.0.1 (a free port, a
 * self-signed certificate for 127.0.0.1 made with the JDK's keytool; getUrl() gives its base, which
 * the EZ library reads from the setting (system property) "ezcorelib.server.PROD" for LIVE and
 * "ezcorelib.server.QA" otherwise, and clientSocketFactory() a socket factory that trusts the
 * certificate). It holds one API client (id and secret, checked from the Basic authorization), one
 * user (login and password) and that user's merchant, terminal and payment-provider credentials,
 * and computes each answer from the request:
 * - POST Token (form grant_type=password, username, password): a new bearer token for the user;
 *   401 for an unknown client, 400 {"error":"invalid_grant"} for a wrong login or password.
 * - GET api/v2/Merchant/Info (bearer token): the terminal (with the provider's MerchantIdentifier
 *   and MerchantSecret), the merchant and its settings (markup, tips, default currency); 401 for
 *   a token it did not issue.
 * Other paths answer 404.
 */
package com.lordevia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class EzBackend {

    private final String clientId;
    private final String clientSecret;
    private final String login;
    private final String password;
    private final String providerMerchantId;
    private final String providerSecret;
    private final String currency;
    private final Set<String> tokens = new HashSet<>();
    private final File keyStore;
    private HttpsServer server;
    private SSLContext context;

    public EzBackend(String clientId, String clientSecret, String login, String password,
                     String providerMerchantId, String providerSecret, String currency) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.login = login;
        this.password = password;
        this.providerMerchantId = providerMerchantId;
        this.providerSecret = providerSecret;
        this.currency = currency;
        keyStore = File.createTempFile("ezbackend", ".p12");
        keyStore.delete();
    }

    public String start() throws Exception {
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "standin".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
        return getUrl();
    }

    public String getUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Sockets that trust this server's certificate (the client side of the stand-in's TLS). */
    public SSLSocketFactory clientSocketFactory() {
        return context.getSocketFactory();
    }

    public void stop() {
        server.stop(0);
        keyStore.delete();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/Token") && "POST".equals(exchange.getRequestMethod())) {
            String client = Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
            Map<String, String> form = parseForm(body);
            if (!("Basic " + client).equals(authorization)) {
                send(exchange, 401, "{\"error\":\"invalid_client\"}");
            } else if (!"password".equals(form.get("grant_type")) || !login.equals(form.get("username")) || !password.equals(form.get("password"))) {
                send(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"The user name or password is incorrect.\"}");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                send(exchange, 200, "{\"access_token\":\"" + token + "\",\"refresh_token\":\"" + UUID.randomUUID()
                        + "\",\"userName\":\"" + login + "\",\"token_type\":\"bearer\"}");
            }
        } else if (path.equals("/api/v2/Merchant/Info") && "GET".equals(exchange.getRequestMethod())) {
            if (authorization == null || !tokens.contains(authorization.substring("Bearer ".length()))) {
                send(exchange, 401, "{\"Message\":\"Authorization has been denied for this request.\"}");
            } else {
                send(exchange, 200, "{\"Terminal\":{\"PublicId\":\"T-" + login + "\",\"SalesLocationId\":\"SL-" + login + "\",\"TerminalData\":["
                        + "{\"Key\":\"MerchantIdentifier\",\"Value\":\"" + providerMerchantId + "\"},"
                        + "{\"Key\":\"MerchantSecret\",\"Value\":\"" + providerSecret + "\"}]},"
                        + "\"Merchant\":{\"PublicId\":\"M-" + login + "\"},"
                        + "\"Settings\":{\"MarkupPercent\":0,\"MarkupAmount\":0,\"EzPosCardPaymentsTipsAllowed\":false,"
                        + "\"DefaultCurrency\":{\"Symbol\":\"" + currency + "\"}}}");
            }
        } else {
            send(exchange, 404, "{\"Message\":\"No resource " + path + "\"}");
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
