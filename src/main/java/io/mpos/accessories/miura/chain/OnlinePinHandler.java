/*
 * Requests an online PIN entry on the reader for the current transaction and reports the outcome
 * to a listener with success, cancel, bypass and failure callbacks. start builds one request from
 * the transaction's formatted amount, currency number and exponent and the bypass flag. For
 * magnetic-stripe sources it also adds the raw track 2 and scheme name. handleResponse accepts
 * only the online PIN response and sends a failed status to failWithAccessoryError. Otherwise it
 * chooses between cancel, bypass and success from the response data.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraRequest;
import io.mpos.accessories.miura.messages.apdu.OnlinePinRequestBuilder;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseOnlinePIN;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;

public class OnlinePinHandler extends ChainHandler {

    private GenericOperationSuccessCancelBypassFailureListener listener;
    private DefaultTransaction transaction;
    /**
     * Passed unchanged to the request builder; the handler itself does not check it.
     */
    private boolean bypassAllowed;

    public OnlinePinHandler(MiuraPaymentAccessory accessory,
                            DefaultTransaction transaction,
                            boolean bypassAllowed,
                            GenericOperationSuccessCancelBypassFailureListener listener) {
        super(accessory, null);
        this.listener = listener;
        this.transaction = transaction;
        this.bypassAllowed = bypassAllowed;
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onOperationFailure(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseOnlinePIN.class};
    }

    @Override
    public void start() {
        String amountString = null;
        CurrencyWrapper currencyWrapper = new CurrencyWrapper(transaction.getCurrency());
        // CurrencyWrapper formats the amount together with its currency symbol, using the
        // transaction's currency.
        amountString = currencyWrapper.formatAmountWithSymbol(transaction.getAmount());

        // Both values are written as plain decimal strings, so an exponent of 2 becomes "2".
        String currencyCode = String.format("%d", currencyWrapper.getIsoNumber());
        String currencyExponent = String.format("%d", currencyWrapper.getExponent());
        String applicationName = null;
        byte[] rawTrack2 = null;
        // Only magstripe and magstripe-fallback sources supply track 2 and an application name.
        // Any other source leaves both null and still sends the request after logging a warning.
        switch (transaction.getPaymentDetails().getSource()) {
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                PaymentDetailsMagstripeWrapper wrapper = new PaymentDetailsMagstripeWrapper(transaction.getPaymentDetails());
                rawTrack2 = wrapper.getMagstripeInformation().getRawTrack2();
                applicationName = wrapper.getSchemeName();
                break;
            default:
                Log.w("MiuraOnlinePINChainHandler",  "source doesn't support online pin: " + transaction.getPaymentDetails().getSource());
                break;
        }
        MiuraRequest request = new OnlinePinRequestBuilder(
                amountString,
                currencyCode,
                currencyExponent,
                bypassAllowed,
                applicationName,
                rawTrack2).build();
        accessory.sendData(request.serialize());
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseOnlinePIN) {
           if (isSuccessResponse(response)) {
               MiuraResponseOnlinePIN pinResponse = (MiuraResponseOnlinePIN) response;
               String pinBlock = pinResponse.getPinBlock();
               String pinKeyData = pinResponse.getPinKeyData();

               // Built before the status-byte checks but delivered only on the success path, with
               // the PIN block first and the key data second.
               TwoValueHolder<String, String> result = new TwoValueHolder<>(pinBlock, pinKeyData);
               // a single status byte marks a canceled (0x08) or bypassed (0x0C) PIN entry
               if (pinResponse.getData() != null && pinResponse.getData().length == 1 && pinResponse.getData()[0] == 0x08) {
                   listener.onOperationCancel(this);
               } else if (pinResponse.getData() != null && pinResponse.getData().length == 1 && pinResponse.getData()[0] == 0x0C) {
                   listener.onOperationBypass(this);
               } else {
                   listener.onOperationSuccess(this, result);
               }
           } else {
               // A failed status goes to the accessory error path, not to cancel or bypass.
               failWithAccessoryError();
           }
        }
    }
}
