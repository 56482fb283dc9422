/*
 * Asks the reader for a numeric entry, optionally with a preset amount, and reports the entered
 * value, a cancel or a failure to a NumericOperationListener. start converts the amount to minor
 * units and sends one numeric request whose source byte comes from the AccessoryCommand code.
 * handleResponse reacts only to the numeric response.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.NumericOperationListener;
import io.mpos.accessories.miura.commands.AccessoryCommand;
import io.mpos.accessories.miura.messages.MiuraRequest;
import io.mpos.accessories.miura.messages.apdu.NumericRequestBuilder;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetNumeric;
import io.mpos.shared.errors.DefaultMposError;

import java.math.BigDecimal;
import java.util.Locale;

public class NumericInputHandler extends ChainHandler {

    private NumericOperationListener numericListener;
    private AccessoryCommand amountSource;
    private Locale locale;
    private byte exponent;
    private BigDecimal amount;

    public NumericInputHandler(MiuraPaymentAccessory accessory,
                               AccessoryCommand amountSource,
                               Locale locale,
                               byte exponent,
                               BigDecimal amount,
                               NumericOperationListener numericListener) {
        super(accessory, null);
        this.numericListener = numericListener;
        this.amountSource = amountSource;
        this.locale = locale;
        this.exponent = exponent;
        this.amount = amount;
    }

    @Override
    protected void fail(DefaultMposError error) {
        // Calls the listener without a null check, so a listener must be supplied.
        numericListener.onOperationFailure(this, error);
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseGetNumeric.class};
    }

    @Override
    public void start() {
        sendAmountRequest();
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseGetNumeric) {
            MiuraResponseGetNumeric numericResponse = (MiuraResponseGetNumeric) response;
            // An unavailable value is reported as a cancel rather than as a failure.
            if (numericResponse.isUnavailable()) {
                numericListener.onOperationCancel(this);
            } else {
                numericListener.onOperationSuccess(this, numericResponse.getNumericValue());
            }
        }
    }

    private void sendNumericRequest(byte source, Integer amountMinorUnits) {
        // The source code goes into the fourth of six bytes, and the rest stay zero. The exponent
        // and the minor-unit amount, which may be null, are passed through unchanged.
        MiuraRequest request = new NumericRequestBuilder((byte) 0x06, exponent, amountMinorUnits, true,
                new byte[]{0, 0, 0, source, 0, 0}).build();
        accessory.sendData(request.serialize());
    }

    private void sendAmountRequest() {
        Integer minorUnits = null;
        if (amount != null) {
            // Scales by ten to the power of the exponent and truncates: 12.345 with exponent 2
            // becomes 1234.5 and then 1234. A null amount sends null.
            minorUnits = amount.multiply(BigDecimal.TEN.pow(exponent)).intValue();
        }
        sendNumericRequest((byte) amountSource.getCode(), minorUnits);
    }
}
