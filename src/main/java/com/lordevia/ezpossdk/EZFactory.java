package com.lordevia.ezpossdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordevia.ezcorelib.api.EZExtras;
import com.lordevia.ezcorelib.api.EZInitListener;
import com.lordevia.ezcorelib.api.EZIntent;
import com.lordevia.ezcorelib.api.EZMode;
import com.lordevia.ezcorelib.async.PosSdkAuthentication;
import com.lordevia.ezcorelib.logging.EZLog;
import com.lordevia.ezcorelib.model.SessionData;
import com.lordevia.ezcorelib.networking.NetworkUtils;
import com.lordevia.ezcorelib.utils.CalculationsUtils;
import com.lordevia.ezcorelib.utils.ValidationUtils;

import io.mpos.provider.ProviderMode;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * Hlavni trida SDK, pres kterou probiha prace se SDK.
 * Aby SDK fungovalo spravne je nutne nejdrive pouzit metodu init(...).
 */
public class EZFactory {

    public static final int RESULT_CODE_APPROVED = 2001;
    public static final int RESULT_CODE_FAILED = 2004;


    /*
    Public methods
     */

    /**
     * Inicializace SDK. SDK je nutne inicializovat pred prvni platbou nebo refundem.
     *
     * @param activity        aktivita, ve ktere bude SDK spustene.
     * @param listener        listener pro zjisteni stavu inicializace.
     * @param publicKey       public key. (povinne)
     * @param secret          secret.
     * @param environment     test/live. (povinne)
     * @param merchantID      ID obchodnika (povinne)
     * @param merchantPinCode pin obchodnika (povinne)
     * @return validace retezcu pro prihlaseni
     */
    public static int init(Context activity, EZInitListener listener, String publicKey, String secret, EZMode environment, String merchantID, String merchantPinCode) {
        // The session and flag are reset before any check runs. A call that fails validation
        // therefore leaves the SDK uninitialized, even after an earlier successful init.
        TransactionSession.session = new SessionData();
        TransactionSession.initialized = false;
        TransactionSession.prepare();

        //validacia - public key
        int validation;
        // Checks run in this order, and the first one that fails sets the code. A code of 100
        // means every check passed.
        if (!ValidationUtils.validateTextParameter(publicKey))
            validation = 104;
            //validate - merchant ID
        else if (!ValidationUtils.validateTextParameter(merchantID))
            validation = 101;
            //validate - merchant PIN
        else if (!ValidationUtils.validateTextParameter(merchantPinCode))
            validation = 102;
            //validate - init listener
        else if (listener == null)
            validation = 125;
            //validate - context must be an activity
        else if (!(activity instanceof Activity))
            validation = 127;
            //validate - authentication already running
        else if (PosSdkAuthentication.isRunning())
            validation = 128;
            //validate - internet access
        else if (!NetworkUtils.isNetworkAvailable(activity)) {
            validation = 201;
            //validation was succesfull
        } else
            validation = 100;

        //validate - mode
        String prod = null;
        // This switch runs after the chain above, so an unsupported mode replaces any earlier code
        // with 142.
        switch (environment) {
            case LIVE:
                prod = EZMode.LIVE.toString();
                break;
            case TEST:
                prod = EZMode.TEST.toString();
                break;
            default:
                validation = 142;
        }

        //if success -> call EZAPI to get credential
        if (validation == 100) {
            // Authentication starts only when every check passed. Otherwise only the code is
            // returned and the listener is never called.
            PosSdkAuthentication ezAuthCallback
                    = new PosSdkAuthentication(TransactionSession.session, publicKey, secret, prod, merchantID, merchantPinCode,
                    new PosSdkAuthentication.PosSdkAuthenticationCallback() {
                        @Override
                        public void onSuccess(String providerPublicKey, String providerSecret,
                                              String sessionMerchantID, String sessionTerminalID,
                                              String sessionSalesLocationID, String sessionCurrency,
                                              double sessionMarkupPercents, double sessionMarkupAmount,
                                              boolean sessionTipsEnabled) {
                            //completed -> set session vars
                            TransactionSession.session.put("MERCHANT_ID", sessionMerchantID);
                            TransactionSession.session.put("SALES_LOCATION_ID", sessionSalesLocationID);
                            TransactionSession.session.put("TERMINAL_ID", sessionTerminalID);
                            TransactionSession.session.put("CURRENCY", sessionCurrency);

                            TransactionSession.session.put("MARKUP_AMOUNT", String.valueOf(sessionMarkupAmount));
                            TransactionSession.session.put("MARKUP_PERCENTS", String.valueOf(sessionMarkupPercents));

                            TransactionSession.session.put("TIPS_ENABLED", String.valueOf(sessionTipsEnabled));

                            //set mode
                            ProviderMode mode = environment == EZMode.LIVE ? ProviderMode.LIVE : ProviderMode.TEST;

                            //authentication realized without exceptions
                            TransactionSession.start(activity, mode, providerPublicKey, providerSecret);
                            // The flag is set only after the session values are stored and the
                            // provider is started. isInitialized and the intent builders then see
                            // a complete session.
                            TransactionSession.initialized = true;
                            //call activity delegate
                            if (listener != null)
                                listener.OnSuccessfulInit();
                        }

                        //error in completing => send error code to listener
                        @Override
                        public void onError(final int error) {
                            if (listener != null)
                                listener.OnFailedInit(error);
                        }
                    });
            ezAuthCallback.run();
        }

        // This code reports only the local validation. The outcome of authentication reaches the
        // listener instead.
        return validation;
    }

    /**
     * Metoda ktera vytvori Intent pro spravne spusteni SDK a vykonani platby.
     *
     * @param activity         context. (povinne)
     * @param BigDecimalAmount hodnota, kterou chceme zaplatit. (povinne)
     * @param externalRefID    moje ID pro platbu (volitelne)
     * @param extras           doplnujici udaje (volitelne)
     * @return pokud je mozne se transakci pustit vysle valide validationCode a validni Intent, v ostatnich pripadech opacne.
     */
    public static EZIntent getIntentForPayment(Context activity, BigDecimal BigDecimalAmount, String externalRefID, EZExtras extras) {
        TransactionSession.prepare();
        int validationCode = 100;
        // The first failing check sets the code, as in init.
        if (TransactionSession.session == null || !TransactionSession.initialized)
            validationCode = 141;
        else if (activity == null)
            validationCode = 143;
            //test whether amount is above zero
        else if (!ValidationUtils.aboveZeroBigDecimalAmount(BigDecimalAmount))
            validationCode = 144;
            //if network available
        else if (!NetworkUtils.isNetworkAvailable(activity))
            validationCode = 201;

        Currency cur = Currency.UNKNOWN;
        // This block runs whatever the checks above returned. Whenever a session exists, a missing
        // or unmapped currency replaces any earlier code with 145.
        if (TransactionSession.session != null) {
            String currencyCode = TransactionSession.session.get("CURRENCY");
            if (currencyCode != null) {
                // Only these codes are accepted, and matching is case-sensitive, so "eur" ends as
                // UNKNOWN.
                switch (currencyCode) {
                    case "EUR":
                        cur = Currency.EUR;
                        break;
                    case "AED":
                        cur = Currency.AED;
                        break;
                    case "AUD":
                        cur = Currency.AUD;
                        break;
                    case "BGN":
                        cur = Currency.BGN;
                        break;
                    case "BRL":
                        cur = Currency.BRL;
                        break;
                    case "CHF":
                        cur = Currency.CHF;
                        break;
                    case "CZK":
                        cur = Currency.CZK;
                        break;
                    case "DKK":
                        cur = Currency.DKK;
                        break;
                    case "GBP":
                        cur = Currency.GBP;
                        break;
                    case "HKD":
                        cur = Currency.HKD;
                        break;
                    case "HRK":
                        cur = Currency.HRK;
                        break;
                    case "HUF":
                        cur = Currency.HUF;
                        break;
                    case "INR":
                        cur = Currency.INR;
                        break;
                    case "LTL":
                        cur = Currency.LTL;
                        break;
                    case "LVL":
                        cur = Currency.LVL;
                        break;
                    case "NOK":
                        cur = Currency.NOK;
                        break;
                    case "PLN":
                        cur = Currency.PLN;
                        break;
                    case "RON":
                        cur = Currency.RON;
                        break;
                    case "SEK":
                        cur = Currency.SEK;
                        break;
                    case "SGD":
                        cur = Currency.SGD;
                        break;
                    case "USD":
                        cur = Currency.USD;
                        break;
                    case "ZAR":
                        cur = Currency.ZAR;
                        break;
                    default:
                        cur = Currency.UNKNOWN;
                }
            } else {
                cur = Currency.UNKNOWN;
            }
            //unknown currency
            if (cur == Currency.UNKNOWN) {
                validationCode = 145;
            }
        }

        Intent intentPayment = null;
        if (validationCode == 100) {
            // A value that is missing or not numeric keeps its default of zero. An amount that was
            // already parsed is kept even if the percentage then fails.
            Double sessionMarkupAmount = 0.0, sessionMarkupPercentage = 0.0;
            try {
                sessionMarkupAmount = Double.valueOf(TransactionSession.session.get("MARKUP_AMOUNT"));
                sessionMarkupPercentage = Double.valueOf(TransactionSession.session.get("MARKUP_PERCENTS"));
            } catch (NumberFormatException | NullPointerException e) {
                EZLog.w(e.toString());
            }
            // ROUND_UP rounds away from zero to two decimals: 10.001 becomes 10.01, and 10.00
            // stays 10.00. The amount is positive here because of check 144.
            BigDecimal BigDecimalAmountRounded = BigDecimalAmount.setScale(2, BigDecimal.ROUND_UP);
            Double doubleAmount = BigDecimalAmountRounded.doubleValue();
            //Calculate total value
            Double doubleMarkup = CalculationsUtils.calculateMarkup(doubleAmount, sessionMarkupPercentage, sessionMarkupAmount);
            Double doubleTotal = CalculationsUtils.calculateTotal(doubleAmount, doubleMarkup);

            TransactionSession.amount = String.valueOf(BigDecimalAmountRounded);
            TransactionSession.markup = String.valueOf(doubleMarkup);
            TransactionSession.total = String.valueOf(doubleTotal);
            // The charged total is rebuilt from the double's string form, for example 10.01 gives
            // "10.01".
            BigDecimal bigDecimalTotal = new BigDecimal(TransactionSession.total);
            //call payment model
            TransactionSession.applyExtras(extras);
            boolean tipsEnabled = false;
            try {
                // Boolean.valueOf does not throw on text. A missing value, or anything other than
                // "true" in any letter case, gives false, so tips stay off.
                tipsEnabled = Boolean.valueOf(TransactionSession.session.get("TIPS_ENABLED"));
            } catch (NumberFormatException e) {
                EZLog.w(e.toString());
            }

            String referenceApp = "mPos3";
            // The intent carries the total including markup, not the amount the caller passed in.
            intentPayment = TransactionSession.builder().createPaymentIntent(bigDecimalTotal, cur, externalRefID, referenceApp, tipsEnabled);
        }
        // intentPayment is null unless validationCode is 100.
        return new EZIntent(validationCode, intentPayment);
    }

    /**
     * Metoda ktera vytvori Intent pro spravne spusteni SDK a vykonani refundu.
     *
     * @param activity         context. (povinne)
     * @param eetTransactionID ID transakce, ktera se refunduje (povinne)
     * @param externalRefID    moje ID pro refund (volitelne)
     * @param extras           doplnujici udaje (volitelne)
     * @return pokud je mozne se transakci pustit vysle valide validationCode a validni Intent, v ostatnich pripadech opacne.
     */
    public static EZIntent getIntentForRefund(Context activity, String eetTransactionID, String externalRefID, EZExtras extras) {
        TransactionSession.prepare();

        int validationCode;

        // Refunds check no amount or currency, only the session, context, transaction ID and
        // network. The first failure sets the code.
        if (TransactionSession.session == null || !TransactionSession.initialized)
            validationCode = 141;
            //context not null
        else if (activity == null)
            validationCode = 143;
            //transactionID cannot be empty
        else if (!ValidationUtils.validateTextParameter(eetTransactionID))
            validationCode = 129;
            //if network available
        else if (!NetworkUtils.isNetworkAvailable(activity))
            validationCode = 201;
            //validation success
        else
            validationCode = 100;

        Intent intentRefund = null;
        if (validationCode == 100) {
            //call payment model
            String referenceApp = "mPos3";
            TransactionSession.applyExtras(extras);
            intentRefund = TransactionSession.builder().createRefundIntent(eetTransactionID, externalRefID, referenceApp);
        }
        // intentRefund is null unless validationCode is 100.
        return new EZIntent(validationCode, intentRefund);
    }

    /**
     * Metoda pro zjisteni, jestli je SDK inicializovane.
     *
     * @return validace SDK
     */
    public static boolean isInitialized() {
        // Requires both a session and a finished authentication. Every init call resets the flag
        // first.
        return TransactionSession.session != null && TransactionSession.initialized;
    }

    /**
     * Metoda pro zjisteni verze SDK.
     *
     * @return verze
     */
    public static String getVersion() {
        return "1.1";
    }
}
