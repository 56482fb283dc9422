/*
 * Handles the end of the key file download started by fetchKeyFiles. On success it reads four
 * files back from the same downloader by name and decodes each payload as UTF-8 text. It stores
 * them in an AccessoryKeysWrapper as the IKSN, product signing, terminal and temporary key loading
 * values, then hands the wrapped map to the initialize listener. A download error is passed on
 * unchanged.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.FileDownloader;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

class MiuraSecurityModule$3 implements SuccessFailureListener {

    final MiuraSecurityModule module;
    /**
     * The same downloader that fetched the files; its results are looked up by file name once the
     * download has finished.
     */
    final FileDownloader downloader;
    final EncryptionInitializeListener listener;

    MiuraSecurityModule$3(MiuraSecurityModule module, FileDownloader downloader, EncryptionInitializeListener listener) {
        this.module = module;
        this.downloader = downloader;
        this.listener = listener;
    }

    @Override
    public void onFailure(MposError mposError) {

        listener.failure(module.miuraAccessory(), mposError);
    }

    @Override
    public void onSuccess(Object result) {

        AccessoryKeysWrapper wrapper = new AccessoryKeysWrapper(new HashMap<>());
        try {
            // These names are the ones queued in fetchKeyFiles, so each lookup targets a file that
            // was requested.
            AccessoryFile file = downloader.findFile("suggested-iksn.txt");
            String value = new String(file.getPayload(), "utf-8");
            wrapper.setIksn(value);

            file = downloader.findFile("prod-sign.crt");
            value = new String(file.getPayload(), "utf-8");
            wrapper.setProductSigning(value);

            file = downloader.findFile("terminal.crt");
            value = new String(file.getPayload(), "utf-8");
            wrapper.setTerminal(value);

            file = downloader.findFile("temp-keyload.crt");
            value = new String(file.getPayload(), "utf-8");
            wrapper.setTemporaryKeyLoading(value);

            listener.success(module.miuraAccessory(), wrapper.getWrappedData());
        } catch (UnsupportedEncodingException e) {
            Log.e("MiuraSecurityModule", "can't encode utf-8 string", e);
            listener.failure(module.miuraAccessory(), new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

}
