/*
 * Holds the Portuguese fiscal data of the receipt being issued as static state shared by the whole
 * app, and builds its signature chain and the M79 frame sent to the Bravo device. A caller first
 * fills the setters (amounts, date, certPath value, totalizer, last hash, NIF) and then calls
 * buildSignedMessage. That method signs a semicolon-joined text with the RSA key decrypted from
 * portugal.src, makes the signature the new chain head, and passes the '#'-separated frame from
 * buildMessage to BravoService.computeCrc. Sequence and service numbers come either from the
 * .system.dat state file or from Bravo's SQ reply to askForSequenceToBravo.
 */
package ifac.td.taxi.data.fiscal;

import android.os.Environment;
import android.util.Base64;

import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.transmission.TransmissionManager;
import ifac.td.taxi.view.activity.TDActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class FiscalState {

    public static final String SYSTEM_FILE = "/.system.dat";
    public static final int MIN_LENGTH_LIMIT = 20000;
    public static final int MAX_LENGTH_LIMIT = 200000;

    public static String COUNTRY = "Portugal";
    /**
     * Base64 length of a 128-byte signature: 128 bytes make 43 groups of 3 (the last one padded),
     * and 43 × 4 = 172 characters. getHashFull and setHashFull accept only this length.
     */
    public static int HASH_LENGTH = 172;
    /**
     * Byte length a signature must have for storeSignatureBytes to keep a copy of it.
     */
    public static int SIGNATURE_LENGTH = 128;
    private static String nif = "";
    private static boolean enabled = false;
    /**
     * Previous signature, copied in by buildSignedMessage and returned by getPrivateKeyText as the
     * last field of the signed text; null when it is not 172 characters long.
     */
    private static String hashFull = "";
    private static byte[] privateKeyDer = null;
    /**
     * Current head of the signature chain as Base64, read through getHashFull and written through
     * setHashFull; null after an invalid value.
     */
    private static String hashReduced = "";
    private static int retries = 0;
    private static String dateTime = "";
    private static String lastHash = "";
    private static String totalizer = "";
    private static String certPath = "";
    private static int amountCents = 0;
    private static int totalCents = 0;
    private static int tollCents = 0;
    private static String taxRate = "";
    private static String jsonBody = "";
    private static String keyVersion = "01";
    public static String TOTAL_AMOUNT = "0.00";
    public static String EXTRA_AMOUNT = "0.00";
    public static String TIPS_AMOUNT = "0.00";
    public static String TOLLS_AMOUNT = "0.00";

    public static String FROM_ADDRESS = "";
    public static String TO_ADDRESS = "";

    /**
     * Zero means not known yet: readStateFile only reads the state file while it is zero.
     */
    private static int sequence = 0;
    private static BravoService service = null;

    // Receipt data BravoService.setPortugalData stores with each signed receipt.
    public static String fareAmount = "0.00";
    public static String taxAmount = "0.00";
    public static String issuer = "";
    public static String certificate = "";
    private static int documentCount = 0;
    private static String dispatchId = "";
    private static int tariff = 0;
    private static long distance = 0L;
    private static long duration = 0L;
    // Invoice number of the receipt being signed, and whether its M79 frame is being handed over.
    private static String ticketInProgress = "";
    private static boolean sending = false;

    /**
     * Placeholder for the 24 byte AES key that decrypts portugal.src
     */
    private static final byte[] AES_KEY = new byte[24];

    /**
     * Service number put into the M79 frame; while it is zero, the frame carries the current epoch
     * seconds instead and buildSignedMessage sends nothing.
     */
    private static int wishedNumService = 0;

    /**
     * Keeps the service statically so buildMessage can add its vehicle licence; without an
     * instance, that field of the frame stays empty.
     */
    public FiscalState(BravoService service) {
        FiscalState.service = service;
    }

    public static String getNif() {
        return nif;
    }

    public static void setRetries(int r) {
        FiscalState.retries = r;
    }

    /**
     * Acts only on a changed value; a true saveFile also resets the retry counter to 0, as
     * processSequenceAck does.
     */
    public static void setSequence(int nuevaSecuencia, boolean saveFile) {
        if(nuevaSecuencia != FiscalState.sequence) {
            DebugLog.debug(COUNTRY, "set_secuencia() " + nuevaSecuencia);
            if(saveFile) {
                setRetries(0);
            }

            FiscalState.sequence = nuevaSecuencia;
        }
    }

    public static void setEnabled(boolean emisor) {
        FiscalState.enabled = emisor;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * A null signature is ignored, so the previous chain head stays in place.
     */
    public static void storeSignature(byte[] hash) {
        if(hash != null) {
            storeSignatureBytes(hash);
            setHashFull(encodeBase64(hash));
        }
    }

    /**
     * ************************************************************************************************
     * ************************************************************************************************
     * NIF Portugal
     */
    public static boolean checkNifPortugal2(String nif) {
        // Validates a 9-character NIF with the mod-11 check: weights 9 down to 2 over the first 8
        // digits, and a check digit of 11 minus the remainder, where 10 or 11 becomes 0. Example
        // 123456789: sum 9+16+21+24+25+24+21+16 = 156, 156 % 11 = 2, 11 − 2 = 9, matching the last
        // digit. Null, empty or any other length gives false.
        boolean resultado = false;

        if(nif != null) {
            if(nif.length() != 9) {
                if(nif.length() > 0) {
                    DebugLog.debug(COUNTRY, "ERROR: checkNifPortugal() too short");
                }
            } else {
                int sum = 0;
                for(int i = 0; i < 8; i++) {
                    sum += (nif.charAt(i) - '0') * (9 - i);
                }
                int checkDigit = 11 - (sum % 11);
                if(checkDigit >= 10) {
                    checkDigit = 0;
                }

                if(checkDigit != (nif.charAt(8) - '0')) {
                    DebugLog.debug(COUNTRY, "ERROR: checkNifPortugal() NOT OK");
                } else {
                    resultado = true;
                    DebugLog.debug(COUNTRY, "checkNifPortugal() OK");
                }
            }
        }

        return resultado;
    }

    public static boolean setNif(String nif, int nifSize) {
        // A non-zero nifSize clears the NIF, enables the issuer and returns true whatever nif
        // holds. Otherwise a null or empty nif clears and disables with false, and a valid nif is
        // stored and disables with true. An invalid nif leaves the previous NIF and flag unchanged
        // and returns false.
        boolean correcto = false;

        if(nifSize != 0) {
            FiscalState.nif = "";
            setEnabled(true);
            correcto = true;
        } else {
            if((nif == null) || (nif.length() == 0)) {
                FiscalState.nif = "";
                setEnabled(false);
            } else {
                correcto = checkNifPortugal2(nif);
                if(correcto) {
                    FiscalState.nif = nif;
                    setEnabled(false);
                }
            }
        }

        return correcto;
    }

    public static byte[] decryptAes(byte[] encryptedBytes, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Uses the provider's default mode and padding for the plain "AES" transformation; any
        // failure is thrown to the caller.
        final String ALGORITHM = "AES";
        Cipher decrypt = Cipher.getInstance(ALGORITHM);
        decrypt.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM));
        return decrypt.doFinal(encryptedBytes);
    }

    public static String buildMessage(boolean hashOrder) {

        // Builds the '#'-separated M79 frame for the Bravo device from the static state, so every
        // setter must run first. With hashOrder, the chain head follows "M79PT" directly; without
        // it, the frame starts "M79PT#", which isTicketTxPending does not count.
        String data;

        data = "M79";
        data += "PT";

        if(hashOrder) {
            data += getHashFull();
        }
        data += "#";
        // A positive wished service number goes out as is; otherwise the current Unix time in
        // seconds takes its place.
        int wished = getWishedNumService();
        if(wished > 0) {
            data += String.format(Locale.US, "%d", wished);
        } else {
            data += String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
        }
        data += "#";
        data += getDateTime();
        data += "#";
        data += hashOrder ? "1" : "0";
        data += "#";
        data += getLastHash();
        data += "#";
        data += getLastHash();
        data += "T";
        data += getTotalizer();
        data += "#";
        data += buildHashPart(hashOrder);
        data += "#";
        // Cents become a decimal amount, e.g. 1234 gives "12.34" and 5 gives "0.05". The next two
        // fields are total cents and total minus toll cents, e.g. 1500 and 200 give "1500" then
        // "1300".
        data += String.format(Locale.US, "%d.%02d", FiscalState.getAmountCents() / 100, FiscalState.getAmountCents() % 100);
        data += "#";
        data += String.format(Locale.US, "%d", getTotalCents());
        data += "#";
        data += String.format(Locale.US, "%d", getTotalCents() - getTollCents());
        data += "#";

        String nifPortugal = getNif();
        // An empty or failing NIF is replaced by 999999990, which passes the check itself: sum 9 ×
        // 44 = 396, remainder 0, and 11 becomes 0.
        if(!checkNifPortugal2(nifPortugal)) {
            nifPortugal = "999999990";
        }
        DebugLog.debug(COUNTRY, "NIF=" + nifPortugal);
        data += nifPortugal;

        data += "#";
        if(service != null) {
            data += service.getVehicleLicense().trim();
        }
        data += "#";
        data += getTaxRate();
        data += "#";
        data += BravoService.getSerialNumber();
        data += "#";
        // buildJsonBody rebuilds and overwrites the jsonBody field on each call.
        data += buildJsonBody();
        data += "#";
        data += "04";
        data += "#";
        data += TDActivity.DEFAULT_SEQUENCE;
        data += "#";
        data += TDActivity.pendingDetail;
        data += "#";
        return data;
    }

    public static String encodeBase64(byte[] input) {
        // Null or empty input gives an empty string, not null.
        String resultado = "";
        if((input != null) && (input.length > 0)) {
            resultado = Base64.encodeToString(input, Base64.NO_WRAP);
        }
        return resultado;
    }

    public static void setAmountCents(int value) {
        amountCents = value;
    }

    public static void setDefaultNum(int defaultNum) {
        // Sets totalCents, which feeds both numeric total fields of buildMessage.
        totalCents = defaultNum;
    }

    public static void setCertPath(String rutaCertificado) {
        certPath = rutaCertificado;
    }

    public static void setDateTime(String value) {
        dateTime = value;
    }

    /**
     * Método que lee portugal.src que es el certificado para generar las hash
     * y que al desencriptar comprueba que es correcto. En caso contrario, devuelve null.
     *
     * @return private key
     */
    public static PrivateKey loadPrivateKey() {
        // Decrypts portugal.src on every call and parses the bytes as a PKCS#8 RSA private key;
        // returns null when the file is missing or cannot be decrypted or parsed.
        PrivateKey resultado = null;
        byte[] sigDer = loadPortugalSrc();
        if((sigDer != null) && (sigDer.length > 0)) {
            try {
                PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(sigDer);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                try {
                    resultado = keyFactory.generatePrivate(privateKeySpec);
                } catch (InvalidKeySpecException e) {
                    DebugLog.error(COUNTRY, "getPemPrivateKey() InvalidKeySpecExcepcion:" + e.getMessage());
                }
            } catch (Exception e) {
                DebugLog.error(COUNTRY, "getPemPrivateKey() Excepcion:" + e.getMessage());
            }
        }

        return resultado;
    }  //loadPrivateKey()

    public static void setDocumentCount(int n) {
        documentCount = n;
    }

    public static void setDispatchId(String id) {
        dispatchId = id;
    }

    public static void setTariff(int t) {
        tariff = t;
    }

    public static void setDistance(long d) {
        distance = d;
    }

    public static void setDuration(long d) {
        duration = d;
    }

    public static String getTicketInProgress() {
        return ticketInProgress;
    }

    public static boolean isSending() {
        return sending;
    }

    /**
     * Signs "date;dateTtime;invoice number;gross total;previous hash" with the RSA key of
     * portugal.src. A printed ticket (hashOrder) makes the signature the new head of the chain.
     */
    public static void buildSignedMessage(boolean hashOrder) {
        // Exposes the value being signed through getTicketInProgress until the frame has been
        // handed over; it is cleared at the end.
        ticketInProgress = certPath;
        String msg = "";

        // Signed text, in order: last hash, ';', last hash + 'T' + totalizer, ';', hash part, ';',
        // amount, ';', previous signature.
        msg += getLastHash();
        msg += ";";
        msg += getLastHash();

        msg += "T";
        msg += getTotalizer();
        msg += ";";

        msg += buildHashPart(hashOrder);

        msg += ";";

        msg += String.format(Locale.US, "%d.%02d", FiscalState.getAmountCents() / 100, FiscalState.getAmountCents() % 100);

        // Copies the current chain head into hashFull so getPrivateKeyText appends the previous
        // signature; a head of the wrong length makes it null, and then nothing follows the last
        // ';'.
        setHashFullValue(getHashFull());

        msg += ";";
        if(getPrivateKeyText() != null) {
            msg += getPrivateKeyText();
        }

        // Only a hashOrder call signs and advances the chain; the frame is built afterwards so
        // that it carries the new head.
        if(hashOrder) {
            storeSignature(signMessage(msg));
        }

        String strM79 = buildMessage(hashOrder);
        int wished = getWishedNumService();
        // The frame is sent only with a known service number. sending is true during the
        // hand-over, and the number is then raised by one for the next service.
        if(wished > 0) {
            DebugLog.debug(COUNTRY, "strM79 = " + strM79);
            sending = true;
            BravoService.computeCrc(strM79.getBytes(), false);
            sending = false;
            setWishedNumService2(wished + 1);
        }
        ticketInProgress = "";
    }

    /**
     * Stores a copy of the signature when it has the expected length, otherwise clears it.
     */
    public static void storeSignatureBytes(byte[] hash) {
        if((hash == null) || (hash.length != SIGNATURE_LENGTH)) {
            privateKeyDer = null;
        } else {
            privateKeyDer = new byte[SIGNATURE_LENGTH];
            System.arraycopy(hash, 0, privateKeyDer, 0, SIGNATURE_LENGTH);
        }
    }

    /**
     * Método que devuelve la hash reducida a 4 caracteres
     *
     * @return
     */
    public static String getHashReduced() {
        // Picks the characters at index 0, 10, 20 and 30 of the 172-character head; any other
        // length gives "".
        String resultado;
        String hashcompleta = getHashFull();
        resultado = "";
        if(hashcompleta.length() == HASH_LENGTH) {
            //si es válida la hash completa
            resultado = hashcompleta.substring(0, 1) +
                    hashcompleta.substring(10, 11) +
                    hashcompleta.substring(20, 21) +
                    hashcompleta.substring(30, 31);
        }
        DebugLog.debug(COUNTRY, "getHashReducido() " + resultado);

        return resultado;
    }

    public static void setTaxRateText(String taxa) {
        taxRate = taxa;
    }

    public static String buildHashPart(boolean hashOrder) {
        // With hashOrder, the whole certPath is used. Otherwise characters are copied up to and
        // including the second '/', and a '0' is appended there: e.g. "X/Y/7" becomes "X/Y/0",
        // while a value with fewer than two '/' is copied unchanged.
        String hashPart = "";

        if(hashOrder) {
            hashPart = certPath;
        } else {
            int contBarras = 0;
            for(int i = 0; ((i < certPath.length()) && (contBarras < 2)); i++) {

                if(certPath.charAt(i) == '/') {
                    contBarras++;
                }
                hashPart += certPath.charAt(i);
                if(contBarras == 2) {
                    hashPart += "0";
                }
            }
        }

        return hashPart;
    }

    public static void setTaxRate(int tramoIF) {
        // Stores tollCents, the amount buildMessage subtracts from the total in its second total
        // field.
        FiscalState.tollCents = tramoIF;
    }

    public static int getRetries() {
        return retries;
    }

    public static void setWishedNumService2(int n) {
        // Logs and stores only when the value changes.
        if(wishedNumService != n) {
            DebugLog.debug(COUNTRY, "setWishedNumService()=" + n);
            wishedNumService = n;
        }
    }

    public static void setJsonBody(String value) {
        jsonBody = value;
    }

    public static String getDateTime() {
        return dateTime;
    }

    public static void setLastHash(String value) {
        lastHash = value;
    }

    public static int getAmountCents() {
        return amountCents;
    }

    public static int getTotalCents() {
        return totalCents;
    }

    public static void setTotalizer(String value) {
        totalizer = value;
    }

    /**
     * Método para saber si hay alguna transmisión de ticket sin responder
     *
     * @return
     */
    public static boolean isTicketTxPending() {
        // True when a pending transmission is an SQ request or an M79PT frame carrying a hash,
        // i.e. an M79PT frame not directly followed by '#'. An exception while scanning counts as
        // nothing pending.
        boolean resultado = false;
        if(TransmissionManager.pendingTransmissions != null) {
            try {
                for(int i = 0; i < TransmissionManager.pendingTransmissions.size(); i++) {
                    String extrae = TransmissionManager.pendingTransmissions.get(i);
                    if((extrae.startsWith("M79SQ")) || (extrae.startsWith("M79PT"))) {
                        if(!extrae.startsWith("M79PT#")) {
                            resultado = true;
                            break;
                        }
                    }
                }
            } catch(Exception exc) {
                resultado = false;
                DebugLog.error(COUNTRY, "ERROR: isThereAnyTicketTxPending() " + exc.getMessage());
            }
        }

        return resultado;
    }

    public static byte[] getSignature() {
        return privateKeyDer;
    }

    public static int readStateFile() {
        // Reads the state file only while the sequence is still 0, so values from Bravo or from an
        // earlier read are not overwritten; the sequence is returned either way.
        if(sequence == 0) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(dir + SYSTEM_FILE);

            if(file.exists()) {
                if(file.length() > 0) {
                    try {
                        String hashLeida = null;
                        BufferedReader br = new BufferedReader(new FileReader(file));
                        hashLeida = br.readLine();
                        // Lines after the hash, in order: sequence, service number, retries,
                        // checksum.
                        int secuenciaLeida2 = ConversionUtils.parseIntSafe(br.readLine());
                        int numServ = ConversionUtils.parseIntSafe(br.readLine());
                        int reintentosOld = ConversionUtils.parseIntSafe(br.readLine());
                        int checksum = ConversionUtils.parseIntSafe(br.readLine());
                        // the last line is a checksum over the hash, sequence, service number and retries
                        if(hashLeida != null) {
                            String textoMixto = hashLeida + secuenciaLeida2 + numServ + reintentosOld;
                            // Values are applied only when String.hashCode of the concatenation
                            // matches, e.g. hash + "5" + "12" + "0" for sequence 5, service 12 and
                            // retries 0; otherwise the state stays unchanged.
                            if(textoMixto.hashCode() == checksum) {
                                setHashFull(hashLeida);
                                setSequence(secuenciaLeida2,false);
                                setWishedNumService2(numServ);
                                setRetries(reintentosOld);
                            }
                        }

                        br.close();
                    } catch(IOException e) {
                    }
                }
            }
        }

        return sequence;
    }

    public static String getHashFull() {
        String resultado = "";
        // Returns the head only when it has exactly 172 characters, otherwise an empty string, so
        // callers never get null.
        if((hashReduced != null) && (hashReduced.length() == HASH_LENGTH)) {
            resultado = hashReduced;
        }

        return resultado;
    }

    public static void setHashFull(String value) {
        // Anything but a 172-character string clears the head to null.
        if((value != null) && (value.length() == HASH_LENGTH)) {
            hashReduced = value;
        } else {
            hashReduced = null;
        }
    }

    public static void setHashFullValue(String value) {
        if((value != null) && (value.length() == HASH_LENGTH)) {
            hashFull = value;
        } else {
            hashFull = null;
        }
    }

    public static int getTollCents() {
        return tollCents;
    }

    public static String getTaxRate() {
        return taxRate;
    }

    public static String getPrivateKeyText() {
        return hashFull;
    }

    public static String getSequenceStr() {
        readStateFile();
        String secuencia = null;
        try {
            // Formats the sequence with at least two digits, e.g. 7 gives "07" and 123 gives
            // "123".
            secuencia = String.format(Locale.US, "%02d", readStateFile());
        } catch(Exception exc) {
            DebugLog.error(COUNTRY, "ERROR: get_secuencia_str() " + exc.getMessage());
        }
        return secuencia;
    }

    public static int getWishedNumService() {
        return wishedNumService;
    }

    /**
     * Asks Bravo for its last sequence and service number.
     */
    public static void askForSequenceToBravo() {
        // Sends the bare "M79SQ" request, whose reply processSequenceAck parses.
        String resultado = "M79" + "SQ";
        DebugLog.debug(COUNTRY, "askForSecuenciaToBravo() = " + resultado);
        BravoService.computeCrc(resultado.getBytes(), false);
    }

    /**
     * Handles the "SQ" reply from Bravo carrying the last sequence and, after '#', the last service number.
     */
    public static void processSequenceAck(String payload) {
        DebugLog.debug(COUNTRY, "recibidaUltimaSecuenciaFromBravo() " + payload);
        // Replies not starting with "SQ" are ignored.
        if ((payload.length() >= 2) && (payload.startsWith("SQ"))) {
            int newSeq;
            int tamPalabra = payload.length();
            if (tamPalabra >= 4) {
                int posInicio = 2;
                // The sequence ends at the first '/' after "SQ". Without one, or with '/' right
                // after "SQ", it is the two characters at index 2 and 3, cut to the payload
                // length. E.g. "SQ07/x#15" and "SQ07#15" both give 7.
                int posFin2 = payload.substring(posInicio).indexOf("/");

                if (posFin2 >= 1) {
                    posFin2 += posInicio;
                } else {
                    posFin2 = 4;
                }
                if (posFin2 > tamPalabra) {
                    posFin2 = tamPalabra;
                }
                newSeq = FiscalState.parseIntSafe(payload.substring(posInicio, posFin2));
            } else {
                newSeq = 0;
            }
            DebugLog.debug(COUNTRY, "recibidaUltimaSecuenciaFromBravo() secuencia=" + newSeq);
            // Stores the next sequence, 8 in the example, and resets retries; a payload shorter
            // than 4 characters gives sequence 1.
            FiscalState.setSequence(newSeq + 1, true);

            int numServ;
            int posIni = payload.indexOf("#");
            if (posIni != -1) {
                if (payload.length() > posIni + 1) {
                    // Everything after '#' is the last service number: 15 becomes a wished number
                    // of 16, and text that fails to parse gives 1.
                    numServ = FiscalState.parseIntSafe(payload.substring(posIni + 1));
                    DebugLog.debug(COUNTRY, "recibidaUltimaSecuenciaFromBravo() numServ=" + numServ);
                    FiscalState.setWishedNumService2(numServ + 1);
                }
            }

            TDActivity.setNewVersion2();
        }
    }

    private static byte[] signMessage(String msg) {
        // Signs the text's default-charset bytes with SHA1withRSA and returns the raw signature;
        // null when no key loads or signing fails.
        byte[] resultado = null;
        PrivateKey privateKey = loadPrivateKey();
        if (privateKey != null) {
            try {
                Signature instance = Signature.getInstance("SHA1withRSA");
                try {
                    instance.initSign(privateKey);
                    try {
                        instance.update(msg.getBytes());
                        try {
                            resultado = new byte[SIGNATURE_LENGTH];
                            return instance.sign();
                        } catch (SignatureException exc) {
                            DebugLog.error(COUNTRY, "generaHash() excepcion " +
                                    "instance.sign(): " + exc.getMessage());
                            resultado = null;
                        }
                    } catch (SignatureException exc) {
                        DebugLog.error(COUNTRY, "generaHash() excepcion " +
                                "instance.update(): " + exc.getMessage());
                    }
                } catch (InvalidKeyException exc) {
                    DebugLog.error(COUNTRY, "generaHash() excepcion " +
                            "instance.initSign(): " + exc.getMessage());
                }
            } catch (NoSuchAlgorithmException sa) {
                DebugLog.error(COUNTRY, "generaHash() excepcion " +
                        "Signature.getInstance(SHA1withRSA): " + sa.getMessage());
            }
        }

        return resultado;
    }

    /**
     * ************************************************************************************************
     * ************************************************************************************************
     * Conversion from Src to private key DER
     */
    private static byte[] loadPortugalSrc() {
        // Reads portugal.src as Base64 text, decodes it and decrypts it with AES_KEY; any failure
        // is logged and gives null.
        byte[] resultado = null;
        String src = TicketManager.readFile("portugal.src");
        if ((src != null) && (src.length() > 0)) {
            try {
                byte[] encrypted = decodeBase64(src);
                if ((encrypted != null) && (encrypted.length > 0)) {
                    resultado = decryptAes(encrypted, AES_KEY);
                }
            } catch (Exception exc) {
                DebugLog.error(COUNTRY, "ERROR: fromSrcToDer() " + exc.getMessage());
            }
        } else {
            DebugLog.error(COUNTRY, "ERROR: Can't open portugal.src");
        }

        return resultado;
    }

    private static int parseIntSafe(String intValue){
        // Null, empty or non-numeric text gives 0.
        int toReturn = 0;
        if ((intValue != null) && (intValue.length() > 0)) {
            try {
                toReturn = Integer.parseInt(intValue);
            } catch (NumberFormatException exc) {
                DebugLog.error(COUNTRY, "myAtoi() NumberFormatException:" + exc);
            }
        }

        return toReturn;
    }

    public static String getTotalizer() {
        return totalizer;
    }

    public static String buildJsonBody() {

        // Amount fields go in unquoted, so they must already be numeric text such as "12.34".
        // Addresses are Base64 of their Cp1252 bytes, falling back to the default charset, and an
        // empty address gives "".
        jsonBody = "{";

        jsonBody += "\"KeyVer\":";
        jsonBody += "\"";
        jsonBody += keyVersion;
        jsonBody += "\"";
        jsonBody += ",";

        jsonBody += "\"TXAmount\":";
        jsonBody += TOTAL_AMOUNT;
        jsonBody += ",";

        jsonBody += "\"ExtrAmount\":";
        jsonBody += EXTRA_AMOUNT;
        jsonBody += ",";

        jsonBody += "\"tips\":";
        jsonBody += TIPS_AMOUNT;
        jsonBody += ",";

        jsonBody += "\"tolls\":";
        jsonBody += TOLLS_AMOUNT;
        jsonBody += ",";

        jsonBody += "\"From\":";
        jsonBody += "\"";
        try {
            jsonBody += encodeBase64(FROM_ADDRESS.getBytes("Cp1252"));
        } catch(UnsupportedEncodingException exc) {
            jsonBody += encodeBase64(FROM_ADDRESS.getBytes());
        }
        jsonBody += "\"";
        jsonBody += ",";

        jsonBody += "\"To\":";
        jsonBody += "\"";
        try {
            jsonBody += encodeBase64(TO_ADDRESS.getBytes("Cp1252"));
        } catch(UnsupportedEncodingException exc) {
            jsonBody += encodeBase64(TO_ADDRESS.getBytes());
        }
        jsonBody += "\"";

        jsonBody += "}";

        return jsonBody;
    }

    public static String getLastHash() {
        return lastHash;
    }

    public static byte[] decodeBase64(String input) {
        byte[] result = null;
        // Null or empty input gives null, unlike encodeBase64, which returns "".
        if((input != null) && (input.length() > 0)) {
            result = Base64.decode(input, Base64.NO_WRAP);
        }

        return result;
    }
}
