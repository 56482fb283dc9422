/*
 * Downloads a named file from the Miura accessory in two phases: select the file to learn its
 * size, then read it in chunks of at most 252 bytes until the whole length has arrived. start()
 * sends the select request, and the first successful select response calls setupExpectedFile,
 * which allocates the buffer and triggers the first read. Each later response is appended by
 * onChunkReceived, which immediately asks for the next chunk. Once the received count reaches the
 * expected size, finalizeFile stores the bytes as the AccessoryFile's payload and calls onSuccess.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.messages.apdu.MiuraRequestReadBinary;
import io.mpos.accessories.miura.messages.apdu.MiuraRequestSelectFile;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReadBinary;
import io.mpos.accessories.miura.messages.response.MiuraResponseSelectFile;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DownloadFileChainHandler extends ChainHandler {

    private int expectedSize;
    private int bytesReceived;
    private ByteArrayOutputStream buffer;

    /**
     * True until the select response arrives; it decides whether a response is read as the file
     * size or as file content.
     */
    private boolean awaitingSelection = true;
    /**
     * The downloaded bytes end up in this object through setPayload, not in the success callback.
     */
    private AccessoryFile file;


    public DownloadFileChainHandler(MiuraPaymentAccessory accessory, ChainListener listener, AccessoryFile file) {
        super(accessory, listener);
        this.file = file;
    }

    void setupExpectedFile(int length) {
        Log.t("MiuraDownloadFileChainHandler", "step3_setupExpectedFile: " + this.file.getFilename() + " size: " + length);
        this.expectedSize = length;
        bytesReceived = 0;
        awaitingSelection = false;
        this.buffer = new ByteArrayOutputStream(length);
        // Starts the read loop; for a zero-length file, requestNextChunk finalizes at once with an
        // empty payload.
        requestNextChunk();
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onFailure(this, error);
        }
    }

    void onChunkReceived(byte[] bytes) {
        try {
            Log.t("MiuraDownloadFileChainHandler", "step5_readChunk length=" + bytes.length);
            this.buffer.write(bytes);
            // Counts the bytes actually returned rather than the size requested, so the next read
            // offset follows what the accessory delivered.
            bytesReceived += bytes.length;
            requestNextChunk();
        } catch (IOException e) {
            Log.e("MiuraDownloadFileChainHandler", "Can't read chunk", e);
            fail(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseSelectFile.class, MiuraResponseReadBinary.class};
    }

    @Override
    public void start() {
        selectFile();
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        boolean isInteresting = false;

        if (response instanceof MiuraResponseSelectFile || response instanceof MiuraResponseReadBinary) {
            isInteresting = true;
        }

        if (!isSuccessResponse(response) && isInteresting) {
            if (listener != null) {
                listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        } else {
            if (awaitingSelection && response instanceof MiuraResponseSelectFile) {
                MiuraResponseSelectFile selectFileResponse = (MiuraResponseSelectFile) response;
                setupExpectedFile(selectFileResponse.getFileSize());
            } else if (!awaitingSelection) {
                onChunkReceived(response.getData());
            }
        }
    }

    void selectFile() {
        Log.t("MiuraDownloadFileChainHandler", "step2_selectFile=" + this.file.getFilename());
        MiuraRequestSelectFile msg = new MiuraRequestSelectFile(this.file.getFilename(), true);
        accessory.sendData(msg.build().serialize());
    }

    void requestNextChunk() {
        Log.t("MiuraDownloadFileChainHandler", "step4_requestNextChunk=" + this.file.getFilename());
        // Uses >= so that a count passing the expected size still ends the loop instead of
        // requesting a negative length.
        if (bytesReceived >= expectedSize) {
            finalizeFile();
        } else {
            // read at most 252 bytes per request
            int size = ((expectedSize - bytesReceived) <= 252) ? (expectedSize - bytesReceived) : 252;
            // Example: a 600-byte file is read as 252 bytes at offset 0, 252 at offset 252, then
            // 96 at offset 504. After that bytesReceived equals 600 and the file is finalized.
            MiuraRequestReadBinary msg = new MiuraRequestReadBinary(bytesReceived, size);
            accessory.sendData(msg.build().serialize());
        }
    }

    void finalizeFile() {
        Log.t("MiuraDownloadFileChainHandler", "step6_finalizeFile=" + this.file.getFilename());
        this.file.setPayload(this.buffer.toByteArray());
        if (listener != null) {
            listener.onSuccess(this);
        }
    }
}
