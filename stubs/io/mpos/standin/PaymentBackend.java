/*
 * Stand-in for the payment backend of the mPOS SDK and its card gateway, outside the app: a small
 * HTTP server on 127.0.0.1 (a free port; getUrl() gives its base, which the SDK reads from the
 * settings (system properties) "io.mpos.backend.<MODE>" and "io.mpos.gateway.<MODE>", e.g.
 * io.mpos.backend.TEST). It holds one merchant (identifier and secret key, checked from the Basic
 * authorization of the merchant's requests; 401 otherwise), the card readers the merchant may use
 * (by serial number), a limit up to which it approves a payment, and the merchant's transactions,
 * and computes each answer from the request:
 * - POST v2/merchants/{merchant}/transactionSessions (JSON transaction: type, amount, currency,
 *   subject, customIdentifier): a new INITIALIZED transaction of those values in a new session,
 *   with the merchant's readers and no processing options.
 * - POST frontend/ExecutePayment;jsessionid={session} (form of the card read): the session's
 *   transaction authorised (PENDING) if its amount is within the limit, DECLINED over it, with the
 *   card's scheme, source and verification from the form; answered as the gateway's redirect page
 *   whose URL carries the JSON.
 * - GET v2/transactionSessions/{session}: that session's transaction; POST .../finalize: a PENDING
 *   one APPROVED; POST .../void: a PENDING or INITIALIZED one ABORTED; others as they are.
 * - GET v2/transactions/{id}: the transaction it holds under that identifier, an approved charge
 *   with its refund details (refundable, without card, with the refunds made so far); 404 otherwise.
 * - POST v2/transactions/{id}/refunds (JSON amount, currency, subject, customIdentifier): a new
 *   APPROVED REFUND transaction of that amount referencing the charge, if the charge is APPROVED and
 *   the amount, with the refunds made so far, does not exceed it; 400 otherwise, 404 for an
 *   unknown charge.
 * Other paths answer 404.
 */
package io.mpos.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PaymentBackend {

    private final Gson gson = new Gson();
    private final String merchantIdentifier;
    private final String merchantSecret;
    private final BigDecimal limit;
    private final List<String> readers = new ArrayList<>();
    private final Map<String, JsonObject> transactions = new LinkedHashMap<>();
    /** Session identifier to the identifier of its transaction. */
    private final Map<String, String> sessions = new HashMap<>();
    private HttpServer server;

    public PaymentBackend(String merchantIdentifier, String merchantSecret, BigDecimal limit) {
        this.merchantIdentifier = merchantIdentifier;
        this.merchantSecret = merchantSecret;
        this.limit = limit;
    }

    /** A card reader the merchant may use. */
    public synchronized PaymentBackend addReader(String serialNumber) {
        readers.add(serialNumber);
        return this;
    }

    /** An approved charge of the merchant. */
    public synchronized PaymentBackend addCharge(String identifier, BigDecimal amount, String currency, String subject) {
        transactions.put(identifier, transaction(identifier, "CHARGE", "APPROVED", amount, currency, subject, null));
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
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String gatewaySession = path.length == 3 && "frontend".equals(path[1]) && path[2].startsWith("ExecutePayment;jsessionid=")
                ? path[2].substring("ExecutePayment;jsessionid=".length()) : null;
        if (gatewaySession != null && sessions.containsKey(gatewaySession) && "POST".equals(method)) {
            sendPage(exchange, execute(transactions.get(sessions.get(gatewaySession)), parseForm(body)));
        } else if (path.length >= 4 && "v2".equals(path[1]) && "transactionSessions".equals(path[2]) && sessions.containsKey(path[3])) {
            JsonObject transaction = transactions.get(sessions.get(path[3]));
            boolean pending = "PENDING".equals(transaction.get("status").getAsString());
            if (path.length == 5 && "finalize".equals(path[4]) && "POST".equals(method) && pending) {
                transaction.addProperty("status", "APPROVED");
            } else if (path.length == 5 && "void".equals(path[4]) && "POST".equals(method) && (pending || "INITIALIZED".equals(transaction.get("status").getAsString()))) {
                transaction.addProperty("status", "ABORTED");
            } else if (!(path.length == 4 && "GET".equals(method)) && !(path.length == 5 && "POST".equals(method)
                    && ("finalize".equals(path[4]) || "void".equals(path[4])))) {
                send(exchange, 404, error("not found"));
                return;
            }
            send(exchange, 200, session(transaction));
        } else if (!("Basic " + credentials).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error("unauthorized"));
        } else if (path.length == 5 && "v2".equals(path[1]) && "merchants".equals(path[2]) && merchantIdentifier.equals(path[3])
                && "transactionSessions".equals(path[4]) && "POST".equals(method)) {
            JsonObject request = gson.fromJson(body, JsonObject.class).getAsJsonObject("transaction");
            JsonObject transaction = transaction(UUID.randomUUID().toString(), request.get("type").getAsString(), "INITIALIZED",
                    request.get("amount").getAsBigDecimal(), request.get("currency").getAsString(), text(request, "subject"), null);
            transaction.addProperty("customIdentifier", text(request, "customIdentifier"));
            String session = UUID.randomUUID().toString();
            JsonObject processing = new JsonObject();
            processing.addProperty("sessionIdentifier", session);
            transaction.add("processingDetails", processing);
            transactions.put(transaction.get("identifier").getAsString(), transaction);
            sessions.put(session, transaction.get("identifier").getAsString());
            send(exchange, 200, session(transaction));
        } else if (path.length < 4 || !"v2".equals(path[1]) || !"transactions".equals(path[2]) || !transactions.containsKey(path[3])) {
            send(exchange, 404, error("not found"));
        } else if (path.length == 4 && "GET".equals(method)) {
            send(exchange, 200, reply(withRefunds(transactions.get(path[3]))));
        } else if (path.length == 5 && "refunds".equals(path[4]) && "POST".equals(method)) {
            JsonObject charge = transactions.get(path[3]);
            JsonObject request = gson.fromJson(body, JsonObject.class);
            BigDecimal amount = request.get("amount").getAsBigDecimal();
            if (!"APPROVED".equals(charge.get("status").getAsString()) || !charge.get("currency").getAsString().equals(request.get("currency").getAsString())
                    || refunded(path[3]).add(amount).compareTo(charge.get("amount").getAsBigDecimal()) > 0) {
                send(exchange, 400, error("not refundable"));
            } else {
                String identifier = UUID.randomUUID().toString();
                JsonObject refund = transaction(identifier, "REFUND", "APPROVED", amount, charge.get("currency").getAsString(),
                        text(request, "subject"), path[3]);
                transactions.put(identifier, refund);
                send(exchange, 200, reply(refund));
            }
        } else {
            send(exchange, 404, error("not found"));
        }
    }

    /** The gateway's payment: approved within the limit, declined over it, paid with the card the form describes. */
    private JsonObject execute(JsonObject transaction, Map<String, String> form) {
        boolean withinLimit = transaction.get("amount").getAsBigDecimal().compareTo(limit) <= 0;
        transaction.addProperty("status", withinLimit ? "PENDING" : "DECLINED");
        JsonObject card = new JsonObject();
        card.addProperty("scheme", form.get("CRITERION.transaction.paymentDetails.scheme"));
        card.addProperty("source", form.get("CRITERION.transaction.paymentDetails.source"));
        card.addProperty("customerVerification", form.get("CRITERION.transaction.paymentDetails.cvm"));
        transaction.add("paymentDetails", card);
        return transaction;
    }

    private BigDecimal refunded(String charge) {
        BigDecimal refunded = BigDecimal.ZERO;
        for (JsonObject other : transactions.values()) {
            if (other.has("referencedTransactionIdentifier") && charge.equals(other.get("referencedTransactionIdentifier").getAsString())) {
                refunded = refunded.add(other.get("amount").getAsBigDecimal());
            }
        }
        return refunded;
    }

    /** An approved charge as the lookup answers it: refundable, without the card, with its refunds so far. */
    private JsonObject withRefunds(JsonObject transaction) {
        JsonObject answer = gson.fromJson(gson.toJson(transaction), JsonObject.class);
        String identifier = transaction.get("identifier").getAsString();
        if ("CHARGE".equals(transaction.get("type").getAsString()) && "APPROVED".equals(transaction.get("status").getAsString())) {
            JsonObject details = new JsonObject();
            details.addProperty("status", "REFUNDABLE_PARTIAL_AND_FULL");
            JsonArray processes = new JsonArray();
            processes.add("WITHOUT_CARD");
            details.add("processes", processes);
            JsonArray refunds = new JsonArray();
            for (JsonObject other : transactions.values()) {
                if (other.has("referencedTransactionIdentifier") && identifier.equals(other.get("referencedTransactionIdentifier").getAsString())) {
                    JsonObject refund = new JsonObject();
                    for (String field : new String[] {"identifier", "type", "status", "created"}) {
                        refund.add(field, other.get(field));
                    }
                    refunds.add(refund);
                }
            }
            details.add("refundTransactions", refunds);
            answer.add("refundDetails", details);
        }
        return answer;
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }

    private static JsonObject transaction(String identifier, String type, String status, BigDecimal amount, String currency, String subject, String referenced) {
        JsonObject transaction = new JsonObject();
        transaction.addProperty("identifier", identifier);
        transaction.addProperty("type", type);
        transaction.addProperty("status", status);
        transaction.addProperty("amount", amount);
        transaction.addProperty("currency", currency);
        transaction.addProperty("subject", subject);
        if (referenced != null) {
            transaction.addProperty("referencedTransactionIdentifier", referenced);
        }
        transaction.addProperty("created", System.currentTimeMillis());
        return transaction;
    }

    /** A session's answer: its transaction, the merchant's readers, no processing options. */
    private String session(JsonObject transaction) {
        JsonArray whitelist = new JsonArray();
        for (String serialNumber : readers) {
            JsonObject reader = new JsonObject();
            reader.addProperty("identifier", serialNumber);
            reader.addProperty("serialNumber", serialNumber);
            reader.addProperty("status", "ACTIVE");
            reader.addProperty("terminalId", serialNumber);
            whitelist.add(reader);
        }
        JsonObject data = new JsonObject();
        data.add("transaction", transaction);
        data.add("whiteListReaders", whitelist);
        data.add("processingOptions", new JsonObject());
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.add("data", data);
        return gson.toJson(reply);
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

    /** The gateway's answer: a page that redirects to a URL carrying the transaction's JSON. */
    private void sendPage(HttpExchange exchange, JsonObject transaction) throws IOException {
        String page = "<html><head><meta http-equiv=\"refresh\" content=\"0;URL=" + getUrl() + "result?data="
                + URLEncoder.encode(reply(transaction), "UTF-8") + "\"></head></html>";
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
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
