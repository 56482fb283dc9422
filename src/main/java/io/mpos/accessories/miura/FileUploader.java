/*
 * Uploads a queue of files to a Miura accessory one at a time. Each file is sent by an
 * UploadFileChainHandler that reports back to this object. This object removes the handler and
 * moves on to the next file until the last success reaches the listener. The add methods build
 * AccessoryFile entries from objects, text or bytes, and can fill in an MD5 of the payload as hex.
 * The listener is called without null checks, so it must be set, and the list must hold a file
 * before uploadCurrent is called.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.UploadFileChainHandler;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.specs.helper.ByteHelper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUploader implements ChainListener {

    private List<AccessoryFile> files;

    private MiuraPaymentAccessory accessory;

    private SuccessFailureListener listener;

    /**
     * Index of the file in flight. It is never reset, so an instance walks its list once.
     */
    private int currentIndex;

    public FileUploader(final MiuraPaymentAccessory accessory, final SuccessFailureListener listener) {
        files = Collections.synchronizedList(new ArrayList<AccessoryFile>());
        this.accessory = accessory;
        this.listener = listener;
    }

    public void uploadCurrent() {
        UploadFileChainHandler listener = new UploadFileChainHandler(accessory, this, files.get(currentIndex));
        accessory.addAndSetupChainHandler(listener);
    }

    @Override
    public void onSuccess(ChainHandler abstractMiuraChainHandler) {
        Log.t("MiuraAccessoryFileUploader", "Uploading file was successful " + files.get(currentIndex).getFilename());
        accessory.removeChainHandler(abstractMiuraChainHandler);
        currentIndex++;
        if (currentIndex >= files.size()) {
            listener.onSuccess(null);
        } else {
            uploadCurrent();
        }
    }

    @Override
    public void onFailure(ChainHandler abstractMiuraChainHandler, MposError error) {
        // Logs the file that failed; later files in the list are not attempted.
        Log.t("MiuraAccessoryFileUploader", "Uploading file failed " + files.get(currentIndex).getFilename());
        accessory.removeChainHandler(abstractMiuraChainHandler);
        listener.onFailure(error);
    }

    /**
     * An MD5 is computed only when none is set and the payload is non-empty. If computing it
     * throws, the file is not added and the listener gets an ACCESSORY_ERROR.
     */
    public void addFile(AccessoryFile accessoryFile) {
        try {
            if (accessoryFile.getMD5() == null) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                if (accessoryFile.getPayload() != null && accessoryFile.getPayload().length > 0) {
                    accessoryFile.setMD5(ByteHelper.toHexShortString(md.digest(accessoryFile.getPayload())));
                }
            }
            files.add(accessoryFile);
        } catch (Exception ex) {
            Log.e("AccessoryFileUploader", "can't add file: " + accessoryFile.getFilename(), ex);
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    /**
     * Null content is ignored without a callback. Otherwise the text is encoded as UTF-8 bytes and
     * added through addBinaryFile.
     */
    public void addTextFile(String filename, String content, boolean createMD5) {
        if (content != null) {
            try {
                addBinaryFile(filename, content.getBytes("UTF-8"), createMD5);
            } catch (UnsupportedEncodingException e) {
                Log.e("AccessoryFileUploader", "can't add file: " + filename, e);
                listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        }
    }

    /**
     * With createMD5 false no hash is computed here. An empty array is still added but gets no MD5
     * from this method.
     */
    public void addBinaryFile(String filename, byte[] content, boolean createMD5) {
        if (content != null) {
            try {
                AccessoryFile accessoryFile = new AccessoryFile(filename, content);
                if (createMD5) {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    if (accessoryFile.getPayload() != null && accessoryFile.getPayload().length > 0) {
                        accessoryFile.setMD5(ByteHelper.toHexShortString(md.digest(content)));
                    }
                }
                files.add(accessoryFile);
            } catch (Exception ex) {
                Log.e("AccessoryFileUploader", "can't add file: " + filename, ex);
                listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        }
    }
}
