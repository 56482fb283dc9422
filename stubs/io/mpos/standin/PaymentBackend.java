/*
 * Stand-in for the payment backend of the mPOS SDK, outside the app: a small HTTP server on
 * 127.0.0.1 (a free port; getUrl() gives its base, which the SDK reads from the setting (system
 * property) "io.mpos.backend.<MODE>", e.g. io.mpos.backend.TEST). It holds one merchant (identifier
 * and secret key, checked from each request's Basic authorization; 401 otherwise) and that
 * merchant's transactions, and computes each answer from the request:
 * - GET v2/transactions/{id}: the transaction it holds under that identifier; 404 otherwise.
 * - POST v2/transactions/{id}/refunds (JSON amount, currency, subject, customIdentifier): a new
 *   APPROVED REFUND transaction of that amount referencing the charge, if the charge is APPROVED and
 *   the amount, with the refunds made so far, does not exceed it; 400 otherwise, 404 for an
 *   unknown charge.
 * Other paths answer 404.
 */
package io.mpos.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PaymentBackend {

    private final Gson gson = new Gson();
    private final String merchantIdentifier;
    private final String merchantSecret;
    private final Map<String, JsonObject> transactions = new LinkedHashMap<>();
    private HttpServer server;

    public PaymentBackend(String merchantIdentifier, String merchantSecret) {
        this.merchantIdentifier = merchantIdentifier;
        this.merchantSecret = merchantSecret;
    }

    /** An approved charge of the merchant. */
    public synchronized PaymentBackend addCharge(String identifier, BigDecimal amount, String currency, String subject) {
        transactions.put(identifier, transaction(identifier, "CHARGE", amount, currency, subject, null));
        return this;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String credentials = Base64.getEncoder().encodeToString((merchantIdentifier + ":" + merchantSecret).getBytes(StandardCharsets.UTF_8));
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!("Basic " + credentials).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error("unauthorized"));
        } else if (path.length < 4 || !"v2".equals(path[1]) || !"transactions".equals(path[2]) || !transactions.containsKey(path[3])) {
            send(exchange, 404, error("not found"));
        } else if (path.length == 4 && "GET".equals(exchange.getRequestMethod())) {
            send(exchange, 200, reply(transactions.get(path[3])));
        } else if (path.length == 5 && "refunds".equals(path[4]) && "POST".equals(exchange.getRequestMethod())) {
            JsonObject charge = transactions.get(path[3]);
            JsonObject request = gson.fromJson(body, JsonObject.class);
            BigDecimal amount = request.get("amount").getAsBigDecimal();
            BigDecimal refunded = BigDecimal.ZERO;
            for (JsonObject other : transactions.values()) {
                if (other.has("referencedTransactionIdentifier") && path[3].equals(other.get("referencedTransactionIdentifier").getAsString())) {
                    refunded = refunded.add(other.get("amount").getAsBigDecimal());
                }
            }
            if (!"APPROVED".equals(charge.get("status").getAsString()) || !charge.get("currency").getAsString().equals(request.get("currency").getAsString())
                    || refunded.add(amount).compareTo(charge.get("amount").getAsBigDecimal()) > 0) {
                send(exchange, 400, error("not refundable"));
            } else {
                String identifier = UUID.randomUUID().toString();
                JsonObject refund = transaction(identifier, "REFUND", amount, charge.get("currency").getAsString(),
                        request.has("subject") ? request.get("subject").getAsString() : null, path[3]);
                transactions.put(identifier, refund);
                send(exchange, 200, reply(refund));
            }
        } else {
            send(exchange, 404, error("not found"));
        }
    }

    private static JsonObject transaction(String identifier, String type, BigDecimal amount, String currency, String subject, String referenced) {
        JsonObject transaction = new JsonObject();
        transaction.addProperty("identifier", identifier);
        transaction.addProperty("type", type);
        transaction.addProperty("status", "APPROVED");
        transaction.addProperty("amount", amount);
        transaction.addProperty("currency", currency);
        transaction.addProperty("subject", subject);
        if (referenced != null) {
            transaction.addProperty("referencedTransactionIdentifier", referenced);
        }
        transaction.addProperty("created", System.currentTimeMillis());
        return transaction;
    }

    private String reply(JsonObject transaction) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.add("data", transaction);
        return gson.toJson(reply);
    }

    private String error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.addProperty("message", message);
        return gson.toJson(reply);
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
