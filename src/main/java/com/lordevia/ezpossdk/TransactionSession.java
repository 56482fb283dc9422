package com.lordevia.ezpossdk;

import android.content.Context;
import android.content.Intent;

import com.lordevia.ezcorelib.api.EZExtras;
import com.lordevia.ezcorelib.api.EZFeatures;
import com.lordevia.ezcorelib.model.SessionData;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.provider.ProviderMode;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * State of the SDK between EZFactory and the payment screen: the session data that the EZ
 * backend returned, the payment provider's credentials that start receives, the amounts of the
 * current transaction, and the intents that open the payment screen.
 */
public final class TransactionSession {
    /**
     * Action of the intents that builder() creates; the payment screen answers it.
     */
    public static final String ACTION_TRANSACTION = "com.lordevia.ezpossdk.TRANSACTION";
    public static final String EXTRA_REFUND = "REFUND";
    public static final String EXTRA_AMOUNT = "AMOUNT";
    public static final String EXTRA_CURRENCY = "CURRENCY";
    public static final String EXTRA_SUBJECT = "SUBJECT";
    public static final String EXTRA_CUSTOM_IDENTIFIER = "CUSTOM_IDENTIFIER";
    public static final String EXTRA_TIPPING = "TIPPING";
    public static final String EXTRA_TRANSACTION_IDENTIFIER = "TRANSACTION_IDENTIFIER";

    public static SessionData session;
    public static boolean initialized;

    public static String amount;
    public static String markup;
    public static String total;
    public static String tipAmount;
    public static String transactionId;

    private static final TransactionSession instance = new TransactionSession();

    private final MposUiConfiguration settings = new MposUiConfiguration();
    private Context context;
    private ProviderMode providerMode;
    private String merchantIdentifier;
    private String merchantSecret;

    private TransactionSession() {
    }

    public static TransactionSession getSession() {
        return instance;
    }

    /**
     * Starts a transaction afresh: the amounts of the last one are cleared.
     */
    static void prepare() {
        amount = null;
        markup = null;
        total = null;
        tipAmount = null;
    }

    /**
     * Keeps the payment provider's mode and credentials, and the accessory parameters, for the payment screen.
     */
    static void start(Context context, ProviderMode mode, String merchantIdentifier, String merchantSecret) {
        instance.context = context.getApplicationContext();
        instance.providerMode = mode;
        instance.merchantIdentifier = merchantIdentifier;
        instance.merchantSecret = merchantSecret;
        // the payment screen's accessory: the configuration's family (MOCK), on its mocked connection
        instance.settings.setAccessoryParameters(new AccessoryParameters.Builder(instance.settings.getAccessoryFamily()).mocked().build());
    }

    /**
     * The summary screen shows only when the caller asks for it.
     */
    static void applyExtras(EZExtras extras) {
        if (extras != null && extras.feautures != null && extras.feautures.contains(EZFeatures.SHOW_SUMMARY)) {
            instance.settings.setSummaryFeatures(EnumSet.noneOf(MposUiConfiguration.SummaryFeature.class));
        } else {
            instance.settings.setSummaryFeatures(EnumSet.of(MposUiConfiguration.SummaryFeature.SKIP_SUMMARY));
        }
    }

    static TransactionSession builder() {
        return instance;
    }

    public MposUiConfiguration getSettings() {
        return settings;
    }

    public ProviderMode getProviderMode() {
        return providerMode;
    }

    public String getMerchantIdentifier() {
        return merchantIdentifier;
    }

    public String getMerchantSecret() {
        return merchantSecret;
    }

    Intent createPaymentIntent(BigDecimal amount, Currency currency, String customIdentifier, String subject, boolean tipping) {
        return createIntent(false)
                .putExtra(EXTRA_AMOUNT, amount)
                .putExtra(EXTRA_CURRENCY, currency)
                .putExtra(EXTRA_CUSTOM_IDENTIFIER, customIdentifier)
                .putExtra(EXTRA_SUBJECT, subject)
                .putExtra(EXTRA_TIPPING, tipping);
    }

    Intent createRefundIntent(String transactionIdentifier, String customIdentifier, String subject) {
        return createIntent(true)
                .putExtra(EXTRA_TRANSACTION_IDENTIFIER, transactionIdentifier)
                .putExtra(EXTRA_CUSTOM_IDENTIFIER, customIdentifier)
                .putExtra(EXTRA_SUBJECT, subject);
    }

    private Intent createIntent(boolean refund) {
        return new Intent(ACTION_TRANSACTION).setPackage(context.getPackageName()).putExtra(EXTRA_REFUND, refund);
    }
}
