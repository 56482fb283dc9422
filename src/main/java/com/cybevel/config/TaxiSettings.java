/*
 * Stores one device's operating settings as a serializable set of fields. Each field starts from
 * the default in its initializer and is read or written through its own getter and setter. Most
 * setters assign unconditionally with no range or null check. A group of them compare with the
 * current value first and write a debug line through DebugLog only when it changes, while the two
 * URL setters and setLegalText can refuse an argument and keep what they had. The eight-entry int
 * slot array is the only indexed state, and nothing here is synchronized.
 */
package com.cybevel.config;

import android.util.Patterns;

import com.td.taxi.DebugLog;

import java.io.Serializable;

/**
 * Java serialization saves every instance field, userName and password included, and restores them
 * without running these initializers. A field absent from the stream being read comes back as 0,
 * false or null instead of the default written here, so printReceipt, for one, would read false
 * rather than true.
 */
public class TaxiSettings implements Serializable {
    /**
     * Sets the length of serialNumberSlots, so valid slot indexes run from 0 to 7 inclusive.
     */
    public static final int SLOT_COUNT = 8;
    /**
     * Keep this value fixed: if it differs from the one recorded in a stream, ObjectInputStream
     * rejects that stream with InvalidClassException.
     */
    private static final long serialVersionUID = 2335979735609762655L;
    /**
     * Static, so it is left out of serialization; the static block at the end of the class fills
     * it during class initialization, before any method can log with it.
     */
    private static String LOG_TAG;
    /**
     * Starts at 0; no unit is applied anywhere in this class, and the number is only stored and
     * returned.
     */
    private int connectTimeout = 0;
    private boolean printerEnabled = false;
    private boolean cardPayment = false;
    private boolean kioskMode = false;
    private int printMode = 0;
    /**
     * This and the next two intervals default to 60, 60 and 900, and like every int field here
     * they accept any value, zero and negatives included.
     */
    private int sessionTimeout = 60;
    private int refreshInterval = 60;
    private int pollInterval = 900;
    private boolean autoLogout = true;
    private int lockTimeout = 300;
    private int retryCount = 2;
    private boolean offlineMode = false;
    /**
     * All eight entries start at 0; setSlotValue changes single elements, but the array reference
     * itself is never replaced.
     */
    private int[] serialNumberSlots = new int[SLOT_COUNT];
    private boolean demoMode = false;
    private boolean printReceipt = true;
    private int ticketTimeout = 30;
    private int ticketLimit = 30;
    private boolean useFiscalService = false;
    private int invoiceMode = 0;
    private int requestCustomerNIF = 0;
    private boolean showLegalText = true;
    private boolean showHeader = true;
    private int decimalDigits = 2;
    /**
     * Default is a period; setDecimalSeparator takes any string, including null or one longer than
     * a character.
     */
    private String decimalSeparator = ".";
    /**
     * A space followed by the euro sign, so appending it to an amount such as 12.50 yields "12.50
     * €".
     */
    private String currencySymbol = " \u20ac";
    private int lineWidth = 10;
    private boolean askConfirm = true;
    private boolean showTaxRate = true;
    private boolean vibrateOnEvent = false;
    private boolean soundOnEvent = false;
    private int maxWaitMinutes = 15;
    private int maxStops = 5;
    private boolean printSummary = false;
    private boolean requireSignature = true;
    private boolean printBarcode = true;
    private boolean printDuplicate = true;
    private boolean printLogo = true;
    private boolean showDiscount = true;
    private boolean roundTotals = true;
    private boolean autoPrint = true;
    private int printCopies = 0;
    private boolean showTips = true;
    private int tipPercent = 0;
    private boolean showClock = true;
    private int tripCount = 0;
    private int lastTripIndex = 0;
    private int receiptCount = 0;
    private boolean showMeter = true;
    private int meterDigits = 0;
    private boolean showStatus = false;
    private boolean showRefundIva = false;
    private boolean showLegalTextAtStart = false;
    /**
     * Starts as an empty string rather than null, and setLegalText ignores null, so normal use
     * keeps it non-null.
     */
    private String legalText = "";
    private boolean sendCashAmounts = true;
    private boolean showPendingServices = true;
    private boolean freePendingServices = true;
    private boolean disableLocation = true;
    /**
     * Defaults to 2, so on a fresh instance setContactKeyMode(2) is silent and only another value
     * produces a log line.
     */
    private int contactKeyMode = 2;
    /**
     * Defaults to the all-zero address with port 0; neither setServerIp nor setServerPort
     * validates, so any string or int replaces them.
     */
    private String serverIp = "0.0.0.0";
    private int serverPort = 0;
    private String userName = "";
    private String password = "";
    private String deviceId = "";
    private String deviceSerial = "";
    private boolean webUpdateEnabled = false;
    private boolean offlineAllowed = false;
    private boolean debugMode = false;
    /**
     * Both URLs start null and only change when a setter accepts a value matching
     * Patterns.WEB_URL, so getWebServiceUrl and getUpdateUrl can return null.
     */
    private String webServiceUrl = null;
    private String updateUrl = null;
    private int cardReaderType = 0;
    private boolean simplifiedMode = false;
    private boolean totalizersRequested = false;
    
    public void setPrintReceipt(final boolean printReceipt) {
        this.printReceipt = printReceipt;
    }
    
    public boolean getShowRefundIva() {
        return this.showRefundIva;
    }
    
    /**
     * Compares with the current flag before assigning, so calling again with the same value
     * neither logs nor writes; only a real change produces one debug line. Several setters below
     * follow this pattern.
     */
    public void setFiscalService(final boolean useFiscalService) {
        if (this.useFiscalService != useFiscalService) {
            DebugLog.debug(TaxiSettings.LOG_TAG, "setFiscalService() " + (useFiscalService ? "true" : "false"));
            this.useFiscalService = useFiscalService;
        }
    }
    
    public boolean getShowLegalTextAtStart() {
        return this.showLegalTextAtStart;
    }
    
    public String getLegalText() {
        return this.legalText;
    }
    
    /**
     * Default is true, so setSendCashAmounts(true) on a fresh instance stays silent while false
     * logs once.
     */
    public void setSendCashAmounts(final boolean sendCashAmounts) {
        if (this.sendCashAmounts != sendCashAmounts) {
            DebugLog.debug(TaxiSettings.LOG_TAG, "setEnviarimportesdespcontado() " + (sendCashAmounts ? "true" : "false"));
            this.sendCashAmounts = sendCashAmounts;
        }
    }
    
    /**
     * Same guard as setFiscalService; the flag starts true, so the first change to log must be to
     * false.
     */
    public void setShowPendingServices(final boolean showPendingServices) {
        if (this.showPendingServices != showPendingServices) {
            DebugLog.debug(TaxiSettings.LOG_TAG, "setAvisosserviciospendientes() " + (showPendingServices ? "true" : "false"));
            this.showPendingServices = showPendingServices;
        }
    }
    
    public boolean getPrinterEnabled() {
        return this.printerEnabled;
    }
    
    /**
     * Starts true; each flip in either direction writes one debug line naming the new value.
     */
    public void setFreePendingServices(final boolean freePendingServices) {
        if (this.freePendingServices != freePendingServices) {
            DebugLog.debug(TaxiSettings.LOG_TAG, "setServiciospendienteslibre() " + (freePendingServices ? "true" : "false"));
            this.freePendingServices = freePendingServices;
        }
    }
    
    public boolean getCardPayment() {
        return this.cardPayment;
    }
    
    /**
     * Default true; passing false logs and stores it, and passing false again afterwards does
     * nothing.
     */
    public void setDisableLocation(final boolean disableLocation) {
        if (this.disableLocation != disableLocation) {
            DebugLog.debug(TaxiSettings.LOG_TAG, "setDesactivarubicacion() " + (disableLocation ? "true" : "false"));
            this.disableLocation = disableLocation;
        }
    }
    
    public boolean getKioskMode() {
        return this.kioskMode;
    }
    
    /**
     * Returns the stored value, 60 if never set; setSessionTimeout accepts any int.
     */
    public int getSessionTimeout() {
        return this.sessionTimeout;
    }
    
    /**
     * Assigns unconditionally and never logs, unlike the change-guarded setters.
     */
    public void setWebUpdateEnabled(final boolean webUpdateEnabled) {
        this.webUpdateEnabled = webUpdateEnabled;
    }
    
    public int getPrintMode() {
        return this.printMode;
    }
    
    public void setOfflineAllowed(final boolean offlineAllowed) {
        this.offlineAllowed = offlineAllowed;
    }
    
    public int getRefreshInterval() {
        return this.refreshInterval;
    }
    
    public void setDebugMode(final boolean debugMode) {
        this.debugMode = debugMode;
    }
    
    public int getPollInterval() {
        return this.pollInterval;
    }
    
    public int getCardReaderType() {
        return this.cardReaderType;
    }
    
    public boolean isSimplifiedMode() {
        return this.simplifiedMode;
    }
    
    public boolean requestsTotalizers() {
        return this.totalizersRequested;
    }
    
    /**
     * Defaults to true until setAutoLogout stores false.
     */
    public boolean getAutoLogout() {
        return this.autoLogout;
    }
    
    public int getConnectTimeout() {
        return this.connectTimeout;
    }
    
    /**
     * Defaults to 300, with no bounds enforced by setLockTimeout.
     */
    public int getLockTimeout() {
        return this.lockTimeout;
    }
    
    /**
     * Defaults to 2; setRetryCount stores any int, so negatives survive unchanged.
     */
    public int getRetryCount() {
        return this.retryCount;
    }
    
    public boolean getOfflineMode() {
        return this.offlineMode;
    }
    
    public boolean getDemoMode() {
        return this.demoMode;
    }
    
    public boolean getPrintReceipt() {
        return this.printReceipt;
    }
    
    public int getTicketTimeout() {
        return this.ticketTimeout;
    }
    
    public int getTicketLimit() {
        return this.ticketLimit;
    }
    
    /**
     * Reports the field set by setFiscalService, which starts false.
     */
    public boolean getFiscalService() {
        return this.useFiscalService;
    }
    
    public int getInvoiceMode() {
        return this.invoiceMode;
    }
    
    /**
     * Returns an int rather than a flag; it starts at 0, and setRequestNif stores whatever int it
     * gets once it differs.
     */
    public int getRequestNif() {
        return this.requestCustomerNIF;
    }
    
    /**
     * Defaults to 2 digits; setDecimalDigits stores any int without checking it.
     */
    public int getDecimalDigits() {
        return this.decimalDigits;
    }
    
    public int getLineWidth() {
        return this.lineWidth;
    }
    
    /**
     * Defaults to 15, and getMaxStops below defaults to 5; both setters accept any int.
     */
    public int getMaxWaitMinutes() {
        return this.maxWaitMinutes;
    }
    
    public int getMaxStops() {
        return this.maxStops;
    }
    
    /**
     * No range check, so a negative copy count is stored as given; the default is 0.
     */
    public void setPrintCopies(final int printCopies) {
        this.printCopies = printCopies;
    }
    
    /**
     * n must be from 0 to SLOT_COUNT - 1; n = 8 or any negative index throws
     * ArrayIndexOutOfBoundsException before anything is written, while n2 itself is stored
     * unchecked.
     */
    public void setSlotValue(final int n, final int n2) {
        this.serialNumberSlots[n] = n2;
    }
    
    public void setDecimalSeparator(final String decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }
    
    public void setShowLegalText(final boolean showLegalText) {
        this.showLegalText = showLegalText;
    }
    
    public boolean getShowLegalText() {
        return this.showLegalText;
    }
    
    public boolean getSendCashAmounts() {
        return this.sendCashAmounts;
    }
    
    public boolean getShowPendingServices() {
        return this.showPendingServices;
    }
    
    public boolean getFreePendingServices() {
        return this.freePendingServices;
    }
    
    public boolean getDisableLocation() {
        return this.disableLocation;
    }
    
    public int getContactKeyMode() {
        return this.contactKeyMode;
    }
    
    public String getServerIp() {
        return this.serverIp;
    }
    
    public int getServerPort() {
        return this.serverPort;
    }
    
    public String getUserName() {
        return this.userName;
    }
    
    public String getPassword() {
        return this.password;
    }
    
    public String getDeviceId() {
        return this.deviceId;
    }
    
    public String getDeviceSerial() {
        return this.deviceSerial;
    }
    
    public boolean getWebUpdateEnabled() {
        return this.webUpdateEnabled;
    }
    
    public boolean getOfflineAllowed() {
        return this.offlineAllowed;
    }
    
    public boolean getDebugMode() {
        return this.debugMode;
    }
    
    public String getWebServiceUrl() {
        return this.webServiceUrl;
    }
    
    public String getUpdateUrl() {
        return this.updateUrl;
    }
    
    /**
     * Stored as given, with no cap; 150 would be kept as 150.
     */
    public void setTipPercent(final int tipPercent) {
        this.tipPercent = tipPercent;
    }
    
    /**
     * Replaces the whole symbol, so a value without a leading space drops the space the default
     * carries.
     */
    public void setCurrencySymbol(final String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
    
    public void setShowHeader(final boolean showHeader) {
        this.showHeader = showHeader;
    }
    
    public boolean getShowHeader() {
        return this.showHeader;
    }
    
    public String getDecimalSeparator() {
        return this.decimalSeparator;
    }
    
    /**
     * Overwrites the count directly; nothing in this class increments it.
     */
    public void setTripCount(final int tripCount) {
        this.tripCount = tripCount;
    }
    
    /**
     * Null is ignored and the old text kept. The != test compares references, so a different
     * String object with the same content is still logged and stored.
     */
    public void setLegalText(final String legalText) {
        if (legalText != null && this.legalText != legalText) {
            DebugLog.debug(TaxiSettings.LOG_TAG, "textolegal =" + legalText);
            this.legalText = legalText;
        }
    }
    
    public void setAskConfirm(final boolean askConfirm) {
        this.askConfirm = askConfirm;
    }
    
    public String getCurrencySymbol() {
        return this.currencySymbol;
    }
    
    public void setLastTripIndex(final int lastTripIndex) {
        this.lastTripIndex = lastTripIndex;
    }
    
    /**
     * Unlike the URL setters, this takes any string, null included, with no format check.
     */
    public void setServerIp(final String serverIp) {
        this.serverIp = serverIp;
    }
    
    public void setShowTaxRate(final boolean showTaxRate) {
        this.showTaxRate = showTaxRate;
    }
    
    public void setReceiptCount(final int receiptCount) {
        this.receiptCount = receiptCount;
    }
    
    public void setUserName(final String userName) {
        this.userName = userName;
    }
    
    public void setVibrateOnEvent(final boolean vibrateOnEvent) {
        this.vibrateOnEvent = vibrateOnEvent;
    }
    
    public boolean getAskConfirm() {
        return this.askConfirm;
    }
    
    public void setMeterDigits(final int meterDigits) {
        this.meterDigits = meterDigits;
    }
    
    public void setPassword(final String password) {
        this.password = password;
    }
    
    public void setSoundOnEvent(final boolean soundOnEvent) {
        this.soundOnEvent = soundOnEvent;
    }
    
    public boolean getShowTaxRate() {
        return this.showTaxRate;
    }
    
    /**
     * Accepts any int, zero and negatives included.
     */
    public void setSessionTimeout(final int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }
    
    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }
    
    public void setPrintSummary(final boolean printSummary) {
        this.printSummary = printSummary;
    }
    
    public boolean getVibrateOnEvent() {
        return this.vibrateOnEvent;
    }
    
    public void setPrintMode(final int printMode) {
        this.printMode = printMode;
    }
    
    public void setDeviceSerial(final String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }
    
    public void setRequireSignature(final boolean requireSignature) {
        this.requireSignature = requireSignature;
    }
    
    public boolean getSoundOnEvent() {
        return this.soundOnEvent;
    }
    
    /**
     * Overwrites the default 60 with no bounds check.
     */
    public void setRefreshInterval(final int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
    
    // Only accepted when it is a well-formed web URL
    public void setWebServiceUrl(final String webServiceUrl) {
        // A null or non-matching argument is dropped silently and the earlier value kept, so this
        // setter can never clear the URL back to null.
        if (webServiceUrl != null && Patterns.WEB_URL.matcher(webServiceUrl).matches()) {
            this.webServiceUrl = webServiceUrl;
        }
    }
    
    public void setPrintBarcode(final boolean printBarcode) {
        this.printBarcode = printBarcode;
    }
    
    public boolean getPrintSummary() {
        return this.printSummary;
    }
    
    /**
     * Overwrites the default 900 with no bounds check.
     */
    public void setPollInterval(final int pollInterval) {
        this.pollInterval = pollInterval;
    }
    
    // Only accepted when it is a well-formed web URL
    public void setUpdateUrl(final String updateUrl) {
        // Behaves like setWebServiceUrl: rejected arguments leave the current value, null at
        // first, untouched.
        if (updateUrl != null && Patterns.WEB_URL.matcher(updateUrl).matches()) {
            this.updateUrl = updateUrl;
        }
    }
    
    public void setPrintDuplicate(final boolean printDuplicate) {
        this.printDuplicate = printDuplicate;
    }
    
    public boolean getRequireSignature() {
        return this.requireSignature;
    }
    
    public void setConnectTimeout(final int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
    
    public void setPrintLogo(final boolean printLogo) {
        this.printLogo = printLogo;
    }
    
    public boolean getPrintBarcode() {
        return this.printBarcode;
    }
    
    public void setLockTimeout(final int lockTimeout) {
        this.lockTimeout = lockTimeout;
    }
    
    public void setShowDiscount(final boolean showDiscount) {
        this.showDiscount = showDiscount;
    }
    
    public boolean getPrintDuplicate() {
        return this.printDuplicate;
    }
    
    public void setRetryCount(final int retryCount) {
        this.retryCount = retryCount;
    }
    
    public void setRoundTotals(final boolean roundTotals) {
        this.roundTotals = roundTotals;
    }
    
    public boolean getPrintLogo() {
        return this.printLogo;
    }
    
    /**
     * Same 0 to 7 bound as setSlotValue; a slot never written returns 0.
     */
    public int getSlotValue(final int n) {
        return this.serialNumberSlots[n];
    }
    
    public void setAutoPrint(final boolean autoPrint) {
        this.autoPrint = autoPrint;
    }
    
    public boolean getShowDiscount() {
        return this.showDiscount;
    }
    
    /**
     * Stores any int; both this value and the ticket limit start at 30.
     */
    public void setTicketTimeout(final int ticketTimeout) {
        this.ticketTimeout = ticketTimeout;
    }
    
    public void setShowTips(final boolean showTips) {
        this.showTips = showTips;
    }
    
    public boolean getRoundTotals() {
        return this.roundTotals;
    }
    
    public void setTicketLimit(final int ticketLimit) {
        this.ticketLimit = ticketLimit;
    }
    
    public void setShowClock(final boolean showClock) {
        this.showClock = showClock;
    }
    
    public boolean getAutoPrint() {
        return this.autoPrint;
    }
    
    public int getPrintCopies() {
        return this.printCopies;
    }
    
    /**
     * Logs only on change: starting from 0, setInvoiceMode(0) is silent, and setInvoiceMode(1)
     * logs "setModoIncFactura() 1".
     */
    public void setInvoiceMode(final int invoiceMode) {
        if (this.invoiceMode != invoiceMode) {
            DebugLog.debug(TaxiSettings.LOG_TAG, "setModoIncFactura() " + invoiceMode);
            this.invoiceMode = invoiceMode;
        }
    }
    
    public void setShowMeter(final boolean showMeter) {
        this.showMeter = showMeter;
    }
    
    /**
     * Change-guarded like setInvoiceMode; the logged text carries the new int after the method
     * label.
     */
    public void setRequestNif(final int requestCustomerNIF) {
        if (this.requestCustomerNIF != requestCustomerNIF) {
            DebugLog.debug(TaxiSettings.LOG_TAG, "setPedirNifCliente() " + requestCustomerNIF);
            this.requestCustomerNIF = requestCustomerNIF;
        }
    }
    
    public void setShowStatus(final boolean showStatus) {
        this.showStatus = showStatus;
    }
    
    public boolean getShowTips() {
        return this.showTips;
    }
    
    public int getTipPercent() {
        return this.tipPercent;
    }
    
    /**
     * No check that the digit count is non-negative.
     */
    public void setDecimalDigits(final int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }
    
    /**
     * Starts false, so the first setShowRefundIva(true) logs and a second identical call does not.
     */
    public void setShowRefundIva(final boolean showRefundIva) {
        if (this.showRefundIva != showRefundIva) {
            DebugLog.debug(TaxiSettings.LOG_TAG, "mostrardevoluiva =" + showRefundIva);
            this.showRefundIva = showRefundIva;
        }
    }
    
    public void setLineWidth(final int lineWidth) {
        this.lineWidth = lineWidth;
    }
    
    /**
     * Change-guarded; with a default of false, only a call with true logs from a fresh instance.
     */
    public void setShowLegalTextAtStart(final boolean showLegalTextAtStart) {
        if (this.showLegalTextAtStart != showLegalTextAtStart) {
            DebugLog.debug(TaxiSettings.LOG_TAG, "textolegalaliniciar =" + showLegalTextAtStart);
            this.showLegalTextAtStart = showLegalTextAtStart;
        }
    }
    
    public boolean getShowClock() {
        return this.showClock;
    }
    
    public int getTripCount() {
        return this.tripCount;
    }
    
    public void setMaxWaitMinutes(final int maxWaitMinutes) {
        this.maxWaitMinutes = maxWaitMinutes;
    }
    
    /**
     * Plain assignment with no log, like most setters in this class.
     */
    public void setPrinterEnabled(final boolean printerEnabled) {
        this.printerEnabled = printerEnabled;
    }
    
    public int getLastTripIndex() {
        return this.lastTripIndex;
    }
    
    public void setMaxStops(final int maxStops) {
        this.maxStops = maxStops;
    }
    
    public void setCardPayment(final boolean cardPayment) {
        this.cardPayment = cardPayment;
    }
    
    public int getReceiptCount() {
        return this.receiptCount;
    }
    
    /**
     * Guarded on change like the other logging setters; the log line includes the new int.
     */
    public void setContactKeyMode(final int contactKeyMode) {
        if (this.contactKeyMode != contactKeyMode) {
            DebugLog.debug(TaxiSettings.LOG_TAG, "setEquipollavecontacto() " + contactKeyMode);
            this.contactKeyMode = contactKeyMode;
        }
    }
    
    public void setKioskMode(final boolean kioskMode) {
        this.kioskMode = kioskMode;
    }
    
    /**
     * Stores the int as given, replacing the default 0.
     */
    public void setServerPort(final int serverPort) {
        this.serverPort = serverPort;
    }
    
    public void setAutoLogout(final boolean autoLogout) {
        this.autoLogout = autoLogout;
    }
    
    public boolean getShowMeter() {
        return this.showMeter;
    }
    
    public int getMeterDigits() {
        return this.meterDigits;
    }
    
    public void setOfflineMode(final boolean offlineMode) {
        this.offlineMode = offlineMode;
    }
    
    public void setDemoMode(final boolean demoMode) {
        this.demoMode = demoMode;
    }
    
    public boolean getShowStatus() {
        return this.showStatus;
    }
    
    static {
        // Runs once when the class is initialized, before any method executes, so every DebugLog
        // call above receives this tag.
        TaxiSettings.LOG_TAG = "Parametres";
    }
}
