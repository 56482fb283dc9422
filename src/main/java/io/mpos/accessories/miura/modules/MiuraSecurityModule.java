/*
 * Drives P2PE encryption setup on a MiuraPaymentAccessory through asynchronous chain handlers and
 * file transfers. Initialization runs a P2PE INITIALIZE chain, then downloads four key and
 * certificate files and returns their contents. Activation uploads nine files built from
 * AccessoryKeys, then runs a P2PE IMPORT chain. Status queries run an EncryptionStatusHandler.
 * Each chain handler started here is added to the accessory before it runs and removed by its
 * listener when it ends, and results reach the caller only through the given listeners.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.FileDownloader;
import io.mpos.accessories.miura.FileUploader;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.ChainOperationType;
import io.mpos.accessories.miura.chain.EncryptionStatusHandler;
import io.mpos.accessories.miura.chain.P2PEChainHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.helper.Log;

public class MiuraSecurityModule extends AbstractSecurityModule {

    public MiuraSecurityModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * The accessory passed to the constructor must be a MiuraPaymentAccessory, since every
     * operation reaches the device through this cast.
     */
    final MiuraPaymentAccessory miuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    final void reportFailure(final EncryptionGetStatusListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }

    final void reportStatus(final EncryptionGetStatusListener listener, EncryptionDetailsState sredState, EncryptionDetailsState pinState) {
        EncryptionDetails details = new EncryptionDetails();
        // The status chain yields only PIN and SRED states, so the generic state is always
        // reported as NOT_AVAILABLE.
        details.setGenericState(EncryptionDetailsState.NOT_AVAILABLE);
        details.setPinState(pinState);
        details.setSredState(sredState);
        if (listener != null) {
            listener.success(mAccessory, details);
        }
    }

    /**
     * Queues four files that the download listener later reads back by the same names.
     * downloadCurrent starts the transfer, and the caller is answered from that listener, not from
     * this method.
     */
    final void fetchKeyFiles(final EncryptionInitializeListener listener) {
        FileDownloader downloader = new FileDownloader(miuraAccessory());
        downloader.setListener(new MiuraSecurityModule$3(this, downloader, listener));
        downloader.addFile("suggested-iksn.txt");
        downloader.addFile("prod-sign.crt");
        downloader.addFile("terminal.crt");
        downloader.addFile("temp-keyload.crt");
        downloader.downloadCurrent();
    }

    @Override
    public void activateEncryption(AccessoryKeys keys, final EncryptionActivateListener listener) {
        Log.t("MiuraSecurityModule", "activateEncryption");

        // Each file is sent as text from the matching AccessoryKeys value, with the sred set under
        // index 0001 and the pin set under 0002. The IMPORT chain starts only after the uploader
        // reports success for the whole batch.
        FileUploader uploader = new FileUploader(miuraAccessory(), new MiuraSecurityModule$4(this, listener));
        uploader.addTextFile("HSM.crt", keys.getHsmPublicKey(), true);
        uploader.addTextFile("dukpt-sred-0001.tr31", keys.getSredKey(), true);
        uploader.addTextFile("dukpt-sred-iksn-0001.txt", keys.getSredIksn(), true);
        uploader.addTextFile("kbpk-0001.rsa", keys.getSredTerminalManagementKey(), true);
        uploader.addTextFile("kbpk-0001.rsa.sig", keys.getSredTerminalManagementSignature(), true);
        uploader.addTextFile("dukpt-pin-0002.tr31", keys.getPinKey(), true);
        uploader.addTextFile("dukpt-pin-iksn-0002.txt", keys.getPinIksn(), true);
        uploader.addTextFile("kbpk-0002.rsa", keys.getPinTerminalManagementKey(), true);
        uploader.addTextFile("kbpk-0002.rsa.sig", keys.getPinTerminalManagementSignature(), true);
        uploader.uploadCurrent();
    }

    @Override
    public void completeAuthenticationChallenge(byte[] signature, GenericOperationSuccessFailureListener listener) {

    }

    @Override
    public void getEncryptionStatus(final EncryptionGetStatusListener listener) {
        EncryptionStatusHandler statusHandler = new EncryptionStatusHandler(miuraAccessory(), new MiuraSecurityModule$1(this, listener));
        // Nothing is returned here; the status arrives through the listener once the handler added
        // and set up on the accessory completes.
        miuraAccessory().addAndSetupChainHandler(statusHandler);
    }

    @Override
    public void initializeEncryption(final EncryptionInitializeListener listener) {
        Log.t("MiuraSecurityModule", "initializeEncryption");
        // The caller is answered only after this chain and the key file download that follows it
        // have both finished.
        P2PEChainHandler chainHandler = new P2PEChainHandler(miuraAccessory(), ChainOperationType.INITIALIZE, new MiuraSecurityModule$2(this, listener));
        miuraAccessory().addAndSetupChainHandler(chainHandler);
    }

    @Override
    public void startAuthenticationChallenge(byte[] data, GenericOperationSuccessFailureListener listener) {

    }
}
