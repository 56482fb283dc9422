/*
 * Builds an APDU with class de and instruction d1, or C1 for the NFC card interface. Its data is a
 * command template of amount, date, time and transaction type, plus optional TLVs. The constructor
 * validates the amount and the currency pair and fills defaults. buildCommand then appends items
 * in a fixed order, adding each optional one only when its condition holds.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.accessories.miura.tlv.ApplicationSelectionRequest;
import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tlv.TerminalLocationTlv;
import io.mpos.accessories.miura.tlv.TrmStateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.Date;

public class TransactionRequest extends MiuraRequestMessage {

    private String amount;
    private boolean refund = false;
    private boolean trmActive = false;
    private boolean isSelectionEnable = false;
    private String currencyCode;
    private String currencyExponent;
    private boolean hasCurrency = false;
    /**
     * This initialiser matters only when the constructor gets a null date; in that case the
     * timestamp from construction time is sent, not the time of build.
     */
    private Date dateTime = new Date();
    /**
     * The constructor always overwrites this default with its argument, even a null one.
     */
    private MiuraCardInterface cardInterface = MiuraCardInterface.ICC;
    private String terminalLocation;


    public TransactionRequest(String amount, boolean refund, String currencyCode, String currencyExponent, Date dateTime, boolean trmActive, boolean isSelectionEnable, String terminalLocation, MiuraCardInterface cardInterface) {
        // The amount must be non-null, and currency code and exponent must both be set or both be
        // null; otherwise the call throws before any field is stored.
        if (amount == null) {
            throw new IllegalArgumentException("The amount must not be 'null'");
        } else if (currencyCode != null && currencyExponent == null) {
            throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or " +
                    "both 'null'");
        } else if (currencyCode == null && currencyExponent != null) {
            throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or " +
                    "both 'null'");
        } else {
            this.amount = amount;
            this.refund = refund;
            this.trmActive = trmActive;
            this.isSelectionEnable = isSelectionEnable;
            if (currencyCode != null && currencyExponent != null) {
                this.hasCurrency = true;
                this.currencyCode = currencyCode;
                this.currencyExponent = currencyExponent;
            }

            if (dateTime != null) {
                this.dateTime = dateTime;
            }

            this.cardInterface = cardInterface;
            this.terminalLocation = terminalLocation;
        }
    }

    @Override
    public ApduCommand buildCommand() {
        ConstructedTlv transactionTemplate = new CommandTemplateTlv();
        transactionTemplate.addItem(TagAmountAuthorized.create(amount));

        TagTransactionDate date = TagTransactionDate.create(this.dateTime);
        TagTransactionTime time = TagTransactionTime.create(this.dateTime);
        transactionTemplate.addItem(date);
        transactionTemplate.addItem(time);

        // The application-selection item is added only for ICC; a null interface skips it and also
        // keeps instruction d1.
        if (this.cardInterface == MiuraCardInterface.ICC) {
            transactionTemplate.addItem(isSelectionEnable ? ApplicationSelectionRequest.createEnabled() : ApplicationSelectionRequest.createDisabled());
        }

        // Refunds are sent with transaction type "20" and everything else with "00".
        transactionTemplate.addItem(TagTransactionType.create(this.refund ? "20" : "00"));

        if (trmActive) {
            transactionTemplate.addItem(TrmStateTlv.createActive());
        }

        if (hasCurrency) {
            TagTransactionCurrencyCode currencyCode = TagTransactionCurrencyCode.create(this.currencyCode);
            TagTransactionCurrencyExponent currencyExponent = TagTransactionCurrencyExponent.create(this.currencyExponent);
            transactionTemplate.addItem(currencyCode);
            transactionTemplate.addItem(currencyExponent);
        }

        // Example: an NFC refund with currency and no TRM or location gives the items amount,
        // date, time, type 20, currency code and exponent, under header de C1 00 00.
        int instructon = 0xd1;

        if (cardInterface == MiuraCardInterface.NFC) {
            instructon = 0xC1;
        }

        // The location TLV is appended after the currency pair, so when present it is always the
        // last item.
        if (terminalLocation != null) {
            transactionTemplate.addItem(TerminalLocationTlv.fromString(terminalLocation));
        }

        byte[] bytes = transactionTemplate.serialize();

        return command((byte) 0xde, (byte) instructon, (byte) 0, (byte) 0, bytes);
    }
}
