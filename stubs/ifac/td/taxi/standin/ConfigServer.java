/*
 * Stand-in for the configuration server, outside the app: a small HTTPS server on 127.0.0.1 (a free
 * port, a self-signed certificate for 127.0.0.1 made once with the JDK's keytool; getUrl() gives its API
 * base, which the app reads from the "API_URL" setting of its "tdconfig" preferences, and
 * clientSocketFactory() a socket factory that trusts the certificate). It holds one driver account
 * (phone and password, checked from each request's Basic authorization; 401 otherwise), the XMPP
 * account, parameters, zones and files of that taxi, and the taxi's meters by serial with their
 * Bluetooth PIN, and computes each answer from the request:
 * - GET api/SmartTDConfig?ri=auth|config|zones|files: the credentials ("autenticacio"), the parameters
 *   ("parametres"), the zones ("zonficacio") or the files ("ConfiguracioFitxers").
 * - GET api/Package/PackageInfo: the newest app package it holds.
 * - GET api/SmartTDBluetooth?ri=query|add|remove&sn=serial&mac=address: the PIN of a meter it holds
 *   (add also records the address, remove forgets it); Codi "1" for a serial it does not hold.
 * Once setInvoicingUrl names the taxi's invoicing server, the parameters enable invoices (InvoiceEnabled)
 * and point InvoiceURL and BravoRestURL at it.
 * A second, Portuguese driver account (addFiscalAccount) has the fiscal service on (FiscalService, invoice
 * mode 2) and, among its files, a receipt layout and the signing key "portugal.src": a 1024-bit RSA test key
 * of this stand-in's own, made with the JDK when the account is added, PKCS#8, AES-encrypted with the key
 * the app decrypts it with, in Base64; fiscalKey() gives its public half.
 */
package ifac.td.taxi.standin;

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
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigServer {

    private static final String PARAMETERS = "{MetrosDesubicaParada:100,SegundosSinBluetoothDesubican:0,"
            + "TimeoutPantallaImportes:60,AllowFakeGPS:false,AskInternalGPS:false,ServicioSinTaximetro:true,Debug:false,"
            + "VersioConfiguracio:71,TimeoutDevuelveDespachoAuto:0,NumRetornoDespachado:0,MostrarBotonesTiempoDestino:false,"
            + "MinutosBtn1:5,MinutosBtn2:10,MinutosBtn3:15,MinutosBtn4:20,MinutosBtn5:25,MinutosBtn6:30,MinutosBtn7:45,"
            + "MinutosBtn8:60,PendientesEnOcupado:false,DirRecogidaAceptaDespacho:true,SegEntreSubasta:30,"
            + "SegRefrescoConsUbicacion:60,FiscalService:false,ModoIncFactura:0,PedirNifCliente:0,desactivarluminoso:false,"
            + "botoncierres:true,numerodecimales:2,separadordecimales:',',abreviaturamoneda:EUR,offsetzonas:0,"
            + "filtrollaveparada:false,filtrollaveparadadist:false,filtrollavezona:false,filtrollavezonadist:false,"
            + "hdopmaximo:5,numsatelitesminimo:4,taximetrooffdesubica:false,devolverdespacho:true,devolverocupado:false,"
            + "nohayclienteocupado:true,detalletaxis:true,detalleservicios:true,modificarimportesabonado:false,"
            + "modificarimportescredito:false,importemaximomanual:10000,permitepropinas:false,importemaximopropinas:0,"
            + "permitepeajes:true,importemaximopeajes:5000,tipoalarmas:0,importeminimoaeropuerto:0,"
            + "importeminimoaerosupl:false,modoinicioturno:0,mostrardirecciontcksrv:false,mostrardevoluiva:false,"
            + "textolegalaliniciar:false,textolegal:'',freeToHiredManual:true,ServiciosConcertados:true,"
            + "desactivarubicacion:false}";
    /**
     * Ticket layouts by the position the ticket builder takes them from: 0 the trip's ticket (the taxi's line, the
     * trip's total, table 6 field 4, as an amount, the thanks); the partials' 9 cash (table 9: count, number,
     * amount, from, to), 10 subscriber (table 12) and 7 card (table 10: count 0, number 2, amount 4, from 7, to 8),
     * 31 the summary (each partial's count and amount); the shift print's 94 its number (table 86), 96 its
     * total and 97 its trips (table 88), 99 each trip's number and total (table 87); those between print nothing.
     */
    private static final Map<Integer, String> LAYOUTS = Map.of(0, "2 0 0 20 0\n6 4 1 10 0\n2 1 0 20 0\n",
            9, "9 0 0 24 0\n9 1 0 24 0\n9 2 1 24 0\n9 3 0 24 0\n9 4 0 24 0\n",
            10, "12 0 0 24 0\n12 2 0 24 0\n12 4 1 24 0\n12 7 0 24 0\n12 8 0 24 0\n",
            7, "10 0 0 24 0\n10 2 0 24 0\n10 4 1 24 0\n10 7 0 24 0\n10 8 0 24 0\n",
            31, "9 0 0 24 0\n9 2 1 24 0\n12 0 0 24 0\n12 4 1 24 0\n10 0 0 24 0\n10 4 1 24 0\n",
            94, "86 5 0 24 0\n", 96, "88 15 1 24 0\n", 97, "88 22 0 24 0\n", 99, "87 0 0 12 0\n87 12 1 12 0\n");
    private static final String ZONES = "{Version:'3',Macrozonas:[{IdmacroZona:1,Nombremacrozona:Centro,Zonas:["
            + "{IdZona:11,NombreZona:Puerto,Poligono:[{Latitude:41.37,Longitude:2.17},{Latitude:41.37,Longitude:2.19},"
            + "{Latitude:41.39,Longitude:2.19},{Latitude:41.39,Longitude:2.17}],PoligonoParada:[{Latitude:41.375,"
            + "Longitude:2.175},{Latitude:41.375,Longitude:2.18},{Latitude:41.38,Longitude:2.18}]}]}]}";

    private final String phone;
    private final String password;
    private final Map<String, String> meterPins = new LinkedHashMap<>();
    private final Map<String, String> meterAddresses = new HashMap<>();
    private final Map<String, Object> parameters = new HashMap<>();
    private static File keyStore;
    private String fiscalAuth;
    private KeyPair fiscalKey;
    private HttpsServer server;
    private SSLContext context;

    public ConfigServer(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    /** A meter of the taxi and its PIN; auth names the first one added (SerialBT). */
    public ConfigServer addMeter(String serial, String pin) {
        meterPins.put(serial, pin);
        return this;
    }

    /** A parameter of this taxi's configuration other than the default one. */
    public ConfigServer set(String parameter, Object value) {
        parameters.put(parameter, value);
        return this;
    }

    /** The invoicing server of the taxi: the parameters then enable invoices (InvoiceEnabled) and name it (InvoiceURL, BravoRestURL). */
    public ConfigServer setInvoicingUrl(String url) {
        return set("InvoiceEnabled", true).set("InvoiceURL", url).set("BravoRestURL", url);
    }

    /** The Portuguese account: fiscal service on, a receipt layout and a signing key of its own. */
    public ConfigServer addFiscalAccount(String fiscalPhone, String fiscalPassword) throws Exception {
        fiscalAuth = "Basic " + Base64.getEncoder().encodeToString((fiscalPhone + ":" + fiscalPassword).getBytes(StandardCharsets.UTF_8));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        fiscalKey = generator.generateKeyPair();
        return this;
    }

    public PublicKey fiscalKey() {
        return fiscalKey.getPublic();
    }

    public String start() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("configserver", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-alias", "server",
                    "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            keyStore = file;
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
        server.createContext("/api/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
        return getUrl();
    }

    public String getUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** Sockets that trust this server's certificate (the client side of the stand-in's TLS). */
    public SSLSocketFactory clientSocketFactory() {
        return context.getSocketFactory();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, Math.max(eq, 0)), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString((phone + ":" + password).getBytes(StandardCharsets.UTF_8));
        boolean fiscal = fiscalAuth != null && fiscalAuth.equals(auth);
        if (!expected.equals(auth) && !fiscal) {
            send(exchange, 401, new JSONObject().put("Codi", "401").put("Missatge", "Usuario o contrasena incorrectos"));
        } else if (path.equals("SmartTDConfig") && "auth".equals(query.get("ri"))) {
            String serial = meterPins.isEmpty() ? "" : meterPins.keySet().iterator().next();
            send(exchange, 200, new JSONObject().put("autenticacio", new JSONObject().put("USUARIO", "taxi1")
                    .put("PASSWORD", "taxi1pw").put("XMPPDOMAIN", "localhost").put("Bravo", "bravocpd")
                    .put("VersioZonesCentral", "3").put("VersioFitxers", "2").put("VersioConfiguracio", "71")
                    .put("SerialBT", serial)));
        } else if (fiscal && path.equals("SmartTDConfig") && "config".equals(query.get("ri"))) {
            send(exchange, 200, new JSONObject().put("parametres", new JSONObject(PARAMETERS).put("FiscalService", true)
                    .put("ModoIncFactura", 2)));
        } else if (fiscal && path.equals("SmartTDConfig") && "files".equals(query.get("ri"))) {
            // the receipt: the driver's text, the fiscal sequence, the receipt number, the short hash and the total
            JSONArray files = new JSONArray()
                    .put(new JSONObject().put("nom", "txtgen.src").put("contingut", "\"TAXI " + phone + "\"\n"))
                    .put(new JSONObject().put("nom", "tickets.src")
                            .put("contingut", "1\n0 5 0\n2 0 0 24 0\n6 72 0 3 0\n6 1 14 4 0\n6 70 0 5 0\n6 4 9 8 0\n"))
                    .put(new JSONObject().put("nom", "opcts.src").put("contingut", "0\n"))
                    .put(new JSONObject().put("nom", "portugal.src").put("contingut", signingKeyFile()));
            send(exchange, 200, new JSONObject().put("ConfiguracioFitxers",
                    new JSONObject().put("VersioFitxers", "2").put("fitxers", files)));
        } else if (path.equals("SmartTDConfig") && "config".equals(query.get("ri"))) {
            JSONObject taxi = new JSONObject(PARAMETERS);
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                taxi.put(parameter.getKey(), parameter.getValue());
            }
            send(exchange, 200, new JSONObject().put("parametres", taxi));
        } else if (path.equals("SmartTDConfig") && "zones".equals(query.get("ri"))) {
            send(exchange, 200, new JSONObject().put("zonficacio", new JSONObject(ZONES)));
        } else if (path.equals("SmartTDConfig") && "files".equals(query.get("ri"))) {
            JSONArray files = new JSONArray()
                    .put(new JSONObject().put("nom", "txtgen.src").put("contingut", "\"TAXI " + phone + "\"\n\"Gracias\"\n"))
                    .put(new JSONObject().put("nom", "tickets.src").put("contingut", tickets()))
                    .put(new JSONObject().put("nom", "opcts.src").put("contingut", "0\n"));
            send(exchange, 200, new JSONObject().put("ConfiguracioFitxers",
                    new JSONObject().put("VersioFitxers", "2").put("fitxers", files)));
        } else if (path.equals("Package/PackageInfo")) {
            send(exchange, 200, new JSONObject().put("package_required", false).put("package_days_tolerance", 7)
                    .put("package_sequence", 1).put("package_version", "1.0").put("Name", "TD.apk"));
        } else if (path.equals("SmartTDBluetooth")) {
            String serial = query.get("sn");
            String pin = meterPins.get(serial);
            if (pin == null) {
                send(exchange, 200, new JSONObject().put("Codi", "1").put("Missatge", "Taximetro " + serial + " no registrado")
                        .put("Pin", "").put("MacAddress", ""));
            } else {
                if ("add".equals(query.get("ri"))) {
                    meterAddresses.put(serial, query.get("mac"));
                } else if ("remove".equals(query.get("ri"))) {
                    meterAddresses.remove(serial);
                }
                send(exchange, 200, new JSONObject().put("Codi", "0").put("Missatge", "OK " + serial)
                        .put("Pin", pin).put("MacAddress", meterAddresses.getOrDefault(serial, "")));
            }
        } else {
            send(exchange, 404, new JSONObject().put("Codi", "404").put("Missatge", "No such resource"));
        }
    }

    /** tickets.src: the number of layouts, then each one's line (id, entries, kind) and its entries. */
    private static String tickets() {
        StringBuilder tickets = new StringBuilder("100\n");
        for (int i = 0; i < 100; i++) {
            String layout = LAYOUTS.getOrDefault(i, "2 0 0 0 0\n");
            tickets.append(i).append(' ').append(layout.split("\n").length).append(" 0\n").append(layout);
        }
        return tickets.toString();
    }

    /** portugal.src: the test key's PKCS#8 form, encrypted with the AES key that the app decrypts it with. */
    private String signingKeyFile() throws IOException {
        try {
            java.lang.reflect.Field field = ifac.td.taxi.data.fiscal.FiscalState.class.getDeclaredField("AES_KEY");
            field.setAccessible(true);
            Cipher aes = Cipher.getInstance("AES");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((byte[]) field.get(null), "AES"));
            return Base64.getEncoder().encodeToString(aes.doFinal(fiscalKey.getPrivate().getEncoded()));
        } catch (ReflectiveOperationException | java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // one connection an answer: a client's pooled connection never outlives this server
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
