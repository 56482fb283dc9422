/*
 * Fetches one HTTPS response when an instance is constructed and then offers several ways to read
 * it: each getter parses the same stored body as a different JSON shape, so the caller must use
 * the getter that matches the endpoint it requested. The constructor opens the connection through
 * the base class, reads the whole body, and passes body and status code to storeResponse.
 * storeResponse also records the status in the base class's shared last-response state, which
 * decides whether later requests with the same credentials are sent at all. Apart from
 * getServerUrl, which returns null on any parse failure, and getFare, which does not parse, the
 * getters create their result before parsing, so a missing key returns an object filled only up to
 * that key.
 */
package com.cybevel.config;

import com.td.taxi.Coordinates;
import com.td.taxi.DebugLog;
import com.td.taxi.Macrozona;
import com.td.taxi.Zona;

import ifac.td.taxi.view.activity.TDActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartTdConfigParser extends XmlFeedParser implements ServerConfig {

    private static String logTag = "XMLParser2";

    /**
     * Status code of the single request made by the constructor; -1 when no connection was opened
     * or no code could be read.
     */
    private int responseCode;
    /**
     * Raw body of that response; null when the connection was refused or reading failed, and every
     * getter checks it before parsing.
     */
    private byte[] responseBody;

    /**
     * Performs the network request at once, so constructing an instance blocks until the response
     * is read or fails. A 401 stored here makes the base class refuse the next request that uses
     * the same user and password.
     */
    public SmartTdConfigParser(String feedUrl, String user, String password) {
        super(feedUrl, user, password);

        int resp;

        // Stays -1 if getResponseCode throws; storeResponse then passes -1 to setLastResponse,
        // which ignores it, so such failures leave the remembered last response untouched.
        resp = -1;

        HttpsURLConnection connection = openConnection();
        if (connection != null) {
            try {

                resp = connection.getResponseCode();
                DebugLog.debug(logTag, "getResponseCode=" + resp);

                // HttpURLConnection throws IOException here for error statuses such as 401, which
                // reaches the catch below with resp already holding the code, so a rejection is
                // still recorded.
                InputStream in = connection.getInputStream();
                if(in != null) {
                    byte[] auth;
                    try {
                        auth = readAll(in);
                    } finally {
                        // Closing in finally releases the stream even when readAll fails partway;
                        // the IOException then reaches the outer catch and the partial body is
                        // discarded.
                        in.close();
                    }

                    storeResponse(auth, user, password, resp);

                }
                else {
                    storeResponse(null, user, password, resp);
                }

            } catch (IOException e) {
                storeResponse(null, user, password, resp);
                DebugLog.error(logTag, "SmartTDConfigParser() IOException=" + e.getMessage());
            } finally {
                connection.disconnect();
            }
        }
        else {
            // No connection, either because the base class refused the query or opening failed;
            // passing -1 keeps the shared last response unchanged.
            storeResponse(null, user, password, -1);
        }

    }

    /**
     * Copies the stream in 8192-byte chunks until read returns -1; an empty stream gives a
     * zero-length array, not null, so the getters still attempt to parse it and log the
     * JSONException.
     */
    public static byte[] readAll(InputStream input) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (int bytesRead = input.read(buffer); bytesRead != -1; bytesRead = input.read(buffer)) {
            output.write(buffer, 0, bytesRead);
        }
        return output.toByteArray();
    }

    /**
     * Reads the object under autenticacio and copies its string fields into ConfigData. XMPPDOMAIN
     * is the only optional key and falls back to TDActivity.getXmppHost(); every other key is
     * required, and a missing one stops parsing with only the earlier fields set.
     */
    @Override
    public ConfigData getDriver() {

        JSONObject jsonAcreditacio1;
        ConfigData auth;
        DebugLog.debug(logTag, "INI: parseAcreditacio");

        auth = null;
        if (responseBody != null) {
            try {
                // Created before parsing, so a JSONException returns this partly filled object
                // rather than null.
                auth = new ConfigData();

                JSONObject jsonRoot = new JSONObject(getResponseString());
                jsonAcreditacio1 = jsonRoot.getJSONObject("autenticacio");

                auth.setSecond(jsonAcreditacio1.getString("USUARIO"));
                auth.setFirst(jsonAcreditacio1.getString("PASSWORD"));
                auth.setEighth(jsonAcreditacio1.optString("XMPPDOMAIN", TDActivity.getXmppHost()));

                auth.setSixth(jsonAcreditacio1.getString("Bravo"));
                auth.setPrimary(jsonAcreditacio1.getString("VersioZonesCentral"));
                auth.setSecondary(jsonAcreditacio1.getString("VersioFitxers"));
                auth.setTertiary(jsonAcreditacio1.getString("VersioConfiguracio"));
                auth.setSeventh(jsonAcreditacio1.getString("SerialBT"));

            } catch (JSONException e) {
                DebugLog.error(logTag, "ConfigSTD JSON Acreditacio Parser - " + feedUrl + " e=" + e.getMessage());
            }
        } else {
            DebugLog.error(logTag, "parseAcreditacio auth = null resp=" + responseCode);

            // A 401 here means the base class will refuse the same credentials on the next
            // construction, until a status other than -1 is recorded.
            if (responseCode == 401) {
                DebugLog.error(logTag, "parseAcreditacio Error 401");
            }
        }

        DebugLog.debug(logTag, "FIN: parseAcreditacio");
        return auth;
    }

    public void storeResponse(byte[] buffer, String user, String password, int resp) {
        this.responseBody = buffer;
        this.responseCode = resp;

        XmlFeedParser.setLastResponse(user, password, resp);
    }

    /**
     * Builds a ZonesConfig from the zonficacio object: each entry of Macrozonas becomes a
     * Macrozona whose Zonas each carry two coordinate lists, Poligono and PoligonoParada, kept in
     * JSON order. Every key is required, and a missing one aborts the whole walk. Macrozonas
     * already added stay in the returned result, while the one being built is dropped, because a
     * macrozona is added only after all its zones are parsed.
     */
    @Override
    public ZonesConfig getTariff() {
        ZonesConfig result;

        DebugLog.debug(logTag, "INI: parseZonificacio");

        String jsonString = null;
        JSONObject jsonZoneParent = null;
        result = null;

        if (responseBody != null) {
            // This string is used only for the length log; the parse below decodes the body a
            // second time.
            jsonString = getResponseString();
            DebugLog.debug(logTag, "zonificacio.length=" + jsonString.length());

            try {
                result = new ZonesConfig();

                JSONObject jsonRoot = new JSONObject(getResponseString());
                jsonZoneParent = jsonRoot.getJSONObject("zonficacio");

                result.setVersion(jsonZoneParent.getString("Version"));

                JSONArray jsonMacroZonas = jsonZoneParent.getJSONArray("Macrozonas");
                if (jsonMacroZonas != null) {
                    for (int idx = 0; idx < jsonMacroZonas.length(); idx++) {
                        Macrozona macrozona = new Macrozona();
                        JSONObject jsonMacrozona = jsonMacroZonas.getJSONObject(idx);

                        if (jsonMacrozona != null) {
                            macrozona.setId(jsonMacrozona.getInt("IdmacroZona"));
                            macrozona.setName(jsonMacrozona.getString("Nombremacrozona"));

                            JSONArray jsonZonas = jsonMacrozona.getJSONArray("Zonas");
                            if (jsonZonas != null) {
                                for (int zonaIdx = 0; zonaIdx < jsonZonas.length(); zonaIdx++) {
                                    Zona zona = new Zona();
                                    JSONObject jsonZona = jsonZonas.getJSONObject(zonaIdx);

                                    if (jsonZona != null) {
                                        zona.setId(jsonZona.getInt("IdZona"));
                                        zona.setName(jsonZona.getString("NombreZona"));

                                        JSONArray jsonPolyZone = jsonZona.getJSONArray("Poligono");
                                        if (jsonPolyZone != null) {
                                            for (int polyIdx = 0; polyIdx < jsonPolyZone.length(); polyIdx++) {
                                                JSONObject jsonPoly = jsonPolyZone.getJSONObject(polyIdx);

                                                if (jsonPoly != null) {
                                                    // Latitude comes first and Longitude second in the
                                                    // Coordinates constructor, for both the zone outline
                                                    // and the stop outline.
                                                    Coordinates coord = new Coordinates(
                                                            Double.valueOf(jsonPoly.getDouble("Latitude")),
                                                            Double.valueOf(jsonPoly.getDouble("Longitude")));

                                                    zona.coords.add(coord);
                                                }
                                            }
                                        }

                                        JSONArray jsonPolyStop = jsonZona.getJSONArray("PoligonoParada");
                                        if (jsonPolyStop != null) {
                                            for (int stopIdx = 0; stopIdx < jsonPolyStop.length(); stopIdx++) {
                                                JSONObject jsonStop = jsonPolyStop.getJSONObject(stopIdx);

                                                if (jsonStop != null) {
                                                    Coordinates coord = new Coordinates(
                                                            Double.valueOf(jsonStop.getDouble("Latitude")),
                                                            Double.valueOf(jsonStop.getDouble("Longitude")));

                                                    zona.stopCoords.add(coord);
                                                }
                                            }
                                        }

                                        // A zone is appended only after both of its coordinate
                                        // lists are complete.
                                        macrozona.zonas.add(zona);
                                    }
                                }
                            }

                            result.addZone(macrozona);
                        }
                    }
                }

            } catch (JSONException e) {
                DebugLog.error(logTag, "ConfigSTD JSON Zonificacio Parser - " + feedUrl + " e=" + e.getMessage());
            }
        } else {
            DebugLog.error(logTag, "ERROR: parseZonificacio result==null");
        }

        DebugLog.debug(logTag, "FIN: parseZonificacio");

        return result;
    }

    /**
     * Reads ConfiguracioFitxers: its VersioFitxers becomes the map's name, and each element of
     * fitxers adds one entry keyed by nom with the text of contingut, in array order. Unlike
     * getDriver and getTariff, a missing body is not logged as an error here.
     */
    @Override
    public ParameterMap getVehicle() {
        int i;
        ParameterMap fileList;
        DebugLog.debug(logTag, "INI: parseFitxers");

        fileList = null;
        if (responseBody != null) {
            try {
                fileList = new ParameterMap();

                JSONObject jsonRoot = new JSONObject(getResponseString());
                JSONObject jsonParent = jsonRoot.getJSONObject("ConfiguracioFitxers");

                fileList.setName(jsonParent.getString("VersioFitxers"));

                JSONArray jsonFiles = jsonParent.getJSONArray("fitxers");
                for (i = 0; i < jsonFiles.length(); i++) {
                    JSONObject jsonFile = jsonFiles.getJSONObject(i);

                    fileList.put(jsonFile.getString("nom"), jsonFile.getString("contingut"));
                }

            } catch (JSONException e) {
                DebugLog.error(logTag, "ConfigSTD JSON Fitxers Parser - " + feedUrl + " e=" + e.getMessage());
            }
        }

        DebugLog.debug(logTag, "FIN: parseFitxers");
        return fileList;
    }

    /**
     * Expects Pin and MacAddress at the top level of the body, not under a wrapper object as in
     * the other parsers.
     */
    @Override
    public SessionInfo getBluetoothDevice() {
        SessionInfo bluetooth;
        DebugLog.debug(logTag, "INI: parseBluetooth");
        bluetooth = null;
        if (responseBody != null) {
            try {
                bluetooth = new SessionInfo();
                JSONObject jsonPairing2 = new JSONObject(getResponseString());
                bluetooth.setSecond(jsonPairing2.getString("Pin"));
                bluetooth.setThird(jsonPairing2.getString("MacAddress"));
            } catch (JSONException e) {
                DebugLog.error(logTag, "ConfigSTD JSON PinBT Parser - " + feedUrl + " e=" + e.getMessage());
            }
        }
        DebugLog.debug(logTag, "FIN: parseBluetooth");
        return bluetooth;
    }

    /**
     * Returns the top-level Key string; no result object is created beforehand, so any parse
     * failure yields null, the same as a missing body.
     */
    @Override
    public String getServerUrl() {
        String key;
        DebugLog.debug(logTag, "INI: parseKey");
        key = null;
        if (responseBody != null) {
            try {
                JSONObject jsonRoot = new JSONObject(getResponseString());

                key = jsonRoot.getString("Key");

            } catch (JSONException e) {
                DebugLog.error(logTag, "ConfigSTD JSON Key Parser - " + feedUrl + " e=" + e.getMessage());
            }
        }
        DebugLog.debug(logTag, "FIN: parseKey");
        return key;
    }

    /**
     * Maps the top-level Codi to the name and Missatge to the value of a KeyValue.
     */
    @Override
    public KeyValue getCredentials() {
        KeyValue result;
        DebugLog.debug(logTag, "INI: parseResultat");
        result = null;
        if (responseBody != null) {
            try {
                result = new KeyValue();
                JSONObject jsonRoot = new JSONObject(getResponseString());
                result.setName(jsonRoot.getString("Codi"));
                result.setValue(jsonRoot.getString("Missatge"));
            } catch (JSONException e) {
                DebugLog.error(logTag, "ConfigSTD JSON Resultat Parser - " + feedUrl + " e=" + e.getMessage());
            }
        }
        DebugLog.debug(logTag, "FIN: parseResultat");
        return result;
    }

    /**
     * Copies the parametres object field by field into TaxiSettings. Keys read with get are
     * required and are read in order, so a missing one leaves that setter and every later one
     * unset. Keys read with opt fall back to the default written beside them: a missing
     * equipollavecontacto gives 2, and a missing BravoIp gives 0.0.0.0.
     */
    @Override
    public TaxiSettings getSettings() {
        TaxiSettings settings;
        DebugLog.debug(logTag, "INI: parseParametres");

        settings = null;
        if (responseBody != null) {
            try {
                settings = new TaxiSettings();
                JSONObject jsonRoot = new JSONObject(getResponseString());
                JSONObject jsonParent = jsonRoot.getJSONObject("parametres");

                settings.setPollInterval(jsonParent.getInt("MetrosDesubicaParada"));
                settings.setSessionTimeout(jsonParent.getInt("SegundosSinBluetoothDesubican"));
                settings.setRefreshInterval(jsonParent.getInt("TimeoutPantallaImportes"));
                settings.setConnectTimeout(jsonParent.optInt("TimeoutLocationQuery", 0));
                settings.setCardPayment(jsonParent.getBoolean("AllowFakeGPS"));
                settings.setPrinterEnabled(jsonParent.getBoolean("AskInternalGPS"));
                settings.setKioskMode(jsonParent.getBoolean("ServicioSinTaximetro"));
                settings.setAutoLogout(jsonParent.getBoolean("Debug"));
                settings.setPrintMode(jsonParent.getInt("VersioConfiguracio"));
                settings.setLockTimeout(jsonParent.getInt("TimeoutDevuelveDespachoAuto"));
                settings.setRetryCount(jsonParent.getInt("NumRetornoDespachado"));
                settings.setOfflineMode(jsonParent.getBoolean("MostrarBotonesTiempoDestino"));

                // MinutosBtn1 to MinutosBtn8 fill slots 0 to 7, so slot i-1 takes the key ending
                // in i; all eight keys are required.
                for (int i = 1; i <= 8; i++) {
                    settings.setSlotValue(i-1, jsonParent.getInt("MinutosBtn" + i));
                }

                settings.setDemoMode(jsonParent.getBoolean("PendientesEnOcupado"));
                settings.setPrintReceipt(jsonParent.getBoolean("DirRecogidaAceptaDespacho"));
                settings.setTicketTimeout(jsonParent.getInt("SegEntreSubasta"));
                settings.setTicketLimit(jsonParent.getInt("SegRefrescoConsUbicacion"));
                settings.setFiscalService(jsonParent.getBoolean("FiscalService"));
                settings.setInvoiceMode(jsonParent.getInt("ModoIncFactura"));
                settings.setRequestNif(jsonParent.getInt("PedirNifCliente"));
                settings.setShowLegalText(jsonParent.getBoolean("desactivarluminoso"));
                settings.setShowHeader(jsonParent.getBoolean("botoncierres"));
                settings.setDecimalDigits(jsonParent.getInt("numerodecimales"));
                settings.setDecimalSeparator(jsonParent.getString("separadordecimales"));
                settings.setCurrencySymbol(jsonParent.getString("abreviaturamoneda"));
                settings.setLineWidth(jsonParent.getInt("offsetzonas"));
                settings.setPrintBarcode(jsonParent.getBoolean("filtrollaveparada"));
                settings.setPrintLogo(jsonParent.getBoolean("filtrollaveparadadist"));
                settings.setPrintDuplicate(jsonParent.getBoolean("filtrollavezona"));
                settings.setPrintSummary(jsonParent.getBoolean("filtrollavezonadist"));
                settings.setMaxWaitMinutes(jsonParent.getInt("hdopmaximo"));
                settings.setMaxStops(jsonParent.getInt("numsatelitesminimo"));
                settings.setRequireSignature(jsonParent.getBoolean("taximetrooffdesubica"));
                settings.setAskConfirm(jsonParent.getBoolean("devolverdespacho"));
                settings.setVibrateOnEvent(jsonParent.getBoolean("devolverocupado"));
                settings.setSoundOnEvent(jsonParent.getBoolean("nohayclienteocupado"));
                settings.setShowTaxRate(jsonParent.getBoolean("detalletaxis"));
                settings.setShowDiscount(jsonParent.getBoolean("detalleservicios"));
                settings.setRoundTotals(jsonParent.getBoolean("modificarimportesabonado"));
                settings.setAutoPrint(jsonParent.getBoolean("modificarimportescredito"));
                settings.setPrintCopies(jsonParent.getInt("importemaximomanual"));
                settings.setShowTips(jsonParent.getBoolean("permitepropinas"));
                settings.setTipPercent(jsonParent.getInt("importemaximopropinas"));
                settings.setShowClock(jsonParent.getBoolean("permitepeajes"));
                settings.setTripCount(jsonParent.getInt("importemaximopeajes"));
                settings.setLastTripIndex(jsonParent.getInt("tipoalarmas"));
                settings.setReceiptCount(jsonParent.getInt("importeminimoaeropuerto"));
                settings.setShowMeter(jsonParent.getBoolean("importeminimoaerosupl"));
                settings.setMeterDigits(jsonParent.getInt("modoinicioturno"));
                settings.setShowStatus(jsonParent.getBoolean("mostrardirecciontcksrv"));
                settings.setShowRefundIva(jsonParent.getBoolean("mostrardevoluiva"));
                settings.setShowLegalTextAtStart(jsonParent.getBoolean("textolegalaliniciar"));
                settings.setLegalText(jsonParent.getString("textolegal"));

                // Most keys from here on are optional; org.json also returns the default when a
                // value is present but cannot be read as the requested type.
                settings.setSendCashAmounts(jsonParent.optBoolean("enviarimportesdespcontado", true));
                settings.setShowPendingServices(jsonParent.optBoolean("avisosserviciospendientes", true));
                settings.setFreePendingServices(jsonParent.optBoolean("serviciospendienteslibre", true));
                settings.setDisableLocation(jsonParent.optBoolean("desactivarubicacion", true));
                settings.setContactKeyMode(jsonParent.optInt("equipollavecontacto", 2));

                settings.setServerIp(jsonParent.optString("BravoIp", "0.0.0.0"));
                settings.setServerPort(jsonParent.optInt("BravoPort", 0));
                settings.setUserName(jsonParent.optString("Pin", ""));
                settings.setPassword(jsonParent.optString("Apn", ""));
                settings.setDeviceId(jsonParent.optString("UserGprslan", ""));
                settings.setDeviceSerial(jsonParent.optString("PasswGprslan", ""));
                settings.setWebUpdateEnabled(jsonParent.optBoolean("ServiciosConcertados", false));

                // freeToHiredManual is required again, so a body lacking it stops parsing before
                // the last three optional keys are read.
                settings.setOfflineAllowed(jsonParent.getBoolean("freeToHiredManual"));
                settings.setDebugMode(jsonParent.optBoolean("InvoiceEnabled", false));
                // A missing InvoiceURL or BravoRestURL gives null, not an empty string.
                settings.setWebServiceUrl(jsonParent.optString("InvoiceURL", null));
                settings.setUpdateUrl(jsonParent.optString("BravoRestURL", null));

            } catch (JSONException e) {
                DebugLog.error(logTag, "ConfigSTD JSON Parametres Parser - " + feedUrl + " e=" + e.getMessage());
            }
        }

        DebugLog.debug(logTag, "FIN: parseParametres");

        return settings;
    }

    /**
     * Returns the raw body without parsing, so it works for binary content as well as for JSON.
     */
    @Override
    public PayloadHolder getFare() {
        PayloadHolder apk = null;
        DebugLog.debug(logTag, "INI: parseApkFile");

        if (responseBody != null) {
            apk = new PayloadHolder();
            apk.setPayload(getResponseBytes());
        }

        DebugLog.debug(logTag, "FIN: parseApkFile");

        return apk;
    }

    /**
     * Reads five top-level keys into StatusFlags, all required; like getDriver, it logs the status
     * code when no body was stored and logs a 401 separately.
     */
    @Override
    public StatusFlags getStatus() {
        StatusFlags limit1;
        DebugLog.debug(logTag, "INI: parseApkInfo");
        limit1 = null;
        if (responseBody != null) {
            try {
                String result = getResponseString();
                if (result != null) {
                    limit1 = new StatusFlags();
                    DebugLog.debug(logTag, "getResultString()=" + result);

                    JSONObject jsonRoot = new JSONObject(result);

                    limit1.setEnabled(jsonRoot.getBoolean("package_required"));
                    limit1.setCount(jsonRoot.getInt("package_days_tolerance"));
                    limit1.setLimit(jsonRoot.getInt("package_sequence"));
                    limit1.setTitle(jsonRoot.getString("package_version"));
                    limit1.setSubtitle(jsonRoot.getString("Name"));
                }
            } catch (JSONException e) {
                DebugLog.error(logTag, "ConfigSTD JSON apkInfo Parser - " + feedUrl + " e=" + e.getMessage());
            }
        } else {
            DebugLog.error(logTag, "parseApkInfo auth = null resp=" + responseCode);

            if (responseCode == 401) {
                DebugLog.error(logTag, "parseApkInfo Error 401");
            }
        }

        DebugLog.debug(logTag, "FIN: parseApkInfo");

        return limit1;
    }

    /**
     * Returns the stored array itself, so a caller that modifies it changes what every later
     * getter parses.
     */
    public byte[] getResponseBytes() {
        return responseBody;
    }

    /**
     * Decodes with the platform default charset; callers must check responseBody for null first,
     * because new String with a null array throws NullPointerException.
     */
    public String getResponseString() {
        return new String(responseBody);
    }

    public int getResponseCode() {
        return responseCode;
    }


}
