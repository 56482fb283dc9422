/*
 * Sends the result of online authorisation back to the Miura accessory so it can finish the EMV
 * transaction. start() takes the ARPC TLV items from the transaction's payment details. It picks
 * out the authorisation response code, the issuer authentication data and both issuer script
 * templates, and packs them with a success flag into one online-result request. The handler
 * declares no response classes and reports onSuccess right after sending, without waiting for a
 * reply from the accessory.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.messages.apdu.MiuraRequestEmvOnlineResult;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagIssuerAuthenticationData;
import io.mpos.specs.emv.TagIssuerScriptTemplate1;
import io.mpos.specs.emv.TagIssuerScriptTemplate2;
import io.mpos.transactions.TransactionStatus;

import java.util.Arrays;

public class EmvContinueAfterOnlineChainHandler extends ChainHandler {

    private final DefaultTransaction transaction;

    public EmvContinueAfterOnlineChainHandler(MiuraPaymentAccessory accessory, ChainListener listener,
                                              DefaultTransaction transaction) {
        super(accessory, listener);
        this.transaction = transaction;
    }

    private void sendArpcResponse() {
        PaymentDetailsIccWrapper iccWrapper =
                new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        // Converted to an array because the TLVHelper search methods below take the items as an
        // array.
        TlvObject[] dataArpc = iccWrapper.getDataArpc().toArray(new TlvObject[0]);
        Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "arpc=" + Arrays.toString(dataArpc));
        Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "print: " + TLVHelper.prettyPrint(dataArpc));

        PrimitiveTlv atc = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES, dataArpc);
        // Each of the four items stays null when its tag is absent from the ARPC data, and those
        // nulls are passed to the request as they are.
        TagAuthorisationResponseCode authTag = null;

        if (atc != null) {
            authTag = TagAuthorisationResponseCode.wrap(atc);
            Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "authTag=" + authTag);
        }

        PrimitiveTlv issuerAuthDataTag = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerAuthenticationData.TAG_BYTES, dataArpc);
        TagIssuerAuthenticationData ida = null;

        if (issuerAuthDataTag != null) {
            ida = TagIssuerAuthenticationData.wrap(issuerAuthDataTag);
            Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "authData=" + ida);
        }

        // note that if there are multiple found, only the first one is returned
        TlvObject issuerScriptResultTag1 =
                TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate1.TAG_BYTES, dataArpc);
        TagIssuerScriptTemplate1 tag1 = null;
        // Script templates are looked up as generic TLV objects and wrapped only when constructed,
        // because the wrapper takes a ConstructedTlv. A primitive item carrying the same tag is
        // skipped and null is sent.
        if (issuerScriptResultTag1 != null && issuerScriptResultTag1.isConstructed()) {
            tag1 = TagIssuerScriptTemplate1.wrap((ConstructedTlv) issuerScriptResultTag1);
            Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "script1=" + tag1);
        }

        TlvObject issuerScriptResultTag2 =
                TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate2.TAG_BYTES, dataArpc);
        TagIssuerScriptTemplate2 tag2 = null;

        if (issuerScriptResultTag2 != null && issuerScriptResultTag2.isConstructed()) {
            tag2 = TagIssuerScriptTemplate2.wrap((ConstructedTlv) issuerScriptResultTag2);
            Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "script2=" + tag2);
        }

        // The flag depends only on the transaction status: PENDING counts as success, and any
        // other status sends false.
        boolean success = transaction.getStatus() == TransactionStatus.PENDING;

        MiuraRequestEmvOnlineResult msg = new MiuraRequestEmvOnlineResult(success, authTag, tag1, tag2, ida);
        accessory.sendData(msg.build().serialize());

        // Success here means the request was handed to sendData; no accessory reply is read, which
        // matches the empty response class list.
        if (listener != null) {
            listener.onSuccess(this);
        }
    }

    @Override
    public void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onFailure(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        // Empty because the handler waits for no reply; handleResponse accordingly does nothing.
        return new Class[0];
    }

    @Override
    public void start() {
        sendArpcResponse();
    }

    @Override
    public void handleResponse(MiuraResponse response) {

    }
}
