/*
 * Downloads a queue of named files from a Miura accessory one at a time. Callers add filenames and
 * then call downloadCurrent, and each file gets its own DownloadFileChainHandler that reports back
 * to this object as its ChainListener. On success the handler is removed and the next file is
 * started, until the last one triggers the optional SuccessFailureListener. The first failure
 * stops the run and is forwarded. findFile returns the same AccessoryFile objects that were handed
 * to the handlers.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.DownloadFileChainHandler;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileDownloader implements ChainListener {
    
    private List<AccessoryFile> files;

    private MiuraPaymentAccessory accessory;

    private SuccessFailureListener listener;
    
    /**
     * Position of the file being downloaded. It only grows, so one instance runs through its list
     * once.
     */
    private int currentIndex;
    
    public FileDownloader(final MiuraPaymentAccessory accessory) {
        this(accessory, null);
    }
    
    public FileDownloader(final MiuraPaymentAccessory accessory, final SuccessFailureListener listener) {
        files = Collections.synchronizedList(new ArrayList<AccessoryFile>());
        this.accessory = accessory;
        this.listener = listener;
    }
    
    /**
     * Requires at least one added file, since files.get(currentIndex) is read without a check.
     */
    public void downloadCurrent() {
        Log.t("MiuraFileDownloader", "Downloading file: " + files.get(currentIndex).getFilename());
        DownloadFileChainHandler h = new DownloadFileChainHandler(accessory, this, files.get(currentIndex));
        accessory.addAndSetupChainHandler(h);
    }
    
    @Override
    public void onSuccess(ChainHandler abstractMiuraChainHandler) {
        Log.t("MiuraFileDownloader", "Downloading of file done: " + files.get(currentIndex).getFilename());
        accessory.removeChainHandler(abstractMiuraChainHandler);
        currentIndex++;
        if (currentIndex >= files.size()) {
            if (listener != null) {
                listener.onSuccess(null);
            }
        } else {
            downloadCurrent();
        }
    }
    
    @Override
    public void onFailure(ChainHandler abstractMiuraChainHandler, MposError error) {
        accessory.removeChainHandler(abstractMiuraChainHandler);
        if (listener != null) {
            listener.onFailure(error);
        }
    }
    
    public void setListener(SuccessFailureListener listener) {
        this.listener = listener;
    }

    /**
     * The entry starts with a null payload, and it is this object that is later passed to the
     * download handler.
     */
    public void addFile(final String filename) {
        AccessoryFile file = new AccessoryFile(filename, null);
        files.add(file);
    }
    
    public AccessoryFile findFile(final String filename) {
        for (AccessoryFile file : files) {
            if (file.getFilename().equals(filename)) {
                return file;
            }
        }
        
        return null;
    }
}
