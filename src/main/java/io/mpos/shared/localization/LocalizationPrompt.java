/*
 * Lists the prompts the SDK shows, each with its English text as its key.
 * LocalizationServer.getCenteredLocalizationArray uses that key directly as the displayed text. It
 * fills in arguments with String.format only when some are given, then splits the result on
 * newlines and centers each line.
 */
package io.mpos.shared.localization;

/**
 * Texts the SDK shows on accessories and reports to the merchant; the key is the English text.
 */
public enum LocalizationPrompt {

    NONE(""),
    IDLE("Welcome"),
    PROCESSING_TRANSACTION("Processing"),
    /**
     * Calling this prompt without arguments leaves %s in the text unformatted. With one argument,
     * String.format fills it in, and the newline splits the text into two centered display lines.
     */
    ASKING_FOR_TIP_CONFIRMATION("Tip %s?\nOK to confirm"),
    REMOVE_CARD_WITH_STATUS("Please remove card"),
    PROVIDER_ACCESSORY_CONNECTING("Connecting to reader"),
    PROVIDER_ACCESSORY_WAITING_FOR_READER("Waiting for reader"),
    PROVIDER_ACCESSORY_CONFIGURING_CONNECTION_LINK("Configuring reader connection"),
    PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE("Checking for reader update"),
    PROVIDER_ACCESSORY_UPDATING("Updating reader"),
    PROVIDER_ACCESSORY_CONNECTING_PRINTER("Connecting to printer"),
    PROVIDER_ACCESSORY_WAITING_FOR_PRINTER("Waiting for printer"),
    PROVIDER_COMPONENT_TIPPING_ASKING_FOR_TIP("Asking for tip"),
    PROVIDER_COMPONENT_PRINTER_SENDING("Printing receipt"),
    PROVIDER_COMPONENT_PRINTER_SENT("Receipt printed"),
    PROVIDER_COMPONENT_PRINTER_ABORTED("Printing aborted"),
    PROVIDER_COMPONENT_PRINTER_FAILED("Printing failed"),
    PROVIDER_TRANSACTION_REGISTERING("Registering transaction"),
    PROVIDER_TRANSACTION_QUERYING("Looking up transaction"),
    PROVIDER_APPROVED("Transaction approved"),
    PROVIDER_DECLINED("Transaction declined"),
    PROVIDER_ABORTED("Transaction aborted"),
    PROVIDER_FAILED("Transaction failed"),
    PROVIDER_NOT_REFUNDABLE("Transaction not refundable");

    /**
     * The key is both the lookup key and the English text, so editing it changes what is shown.
     */
    private final String mKey;

    LocalizationPrompt(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
