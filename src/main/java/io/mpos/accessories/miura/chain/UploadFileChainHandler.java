/*
 * Uploads one file to the accessory in chunks and checks the result by MD5. The data comes either
 * from a cached file, decoded from Base64 while it is read, or from the file's in-memory payload.
 * start selects the file, and each reply moves the upload on: after the select reply comes one
 * chunk per stream reply until the input runs out, then a closing stream request whose reply
 * carries the MD5. The input, offset and finished flag are shared across these steps, and the
 * input is closed on failure and on completion.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.messages.apdu.MiuraRequestSelectFile;
import io.mpos.accessories.miura.messages.apdu.StreamBinaryRequest;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseEmpty;
import io.mpos.accessories.miura.messages.response.MiuraResponseSelectFile;
import io.mpos.accessories.miura.messages.response.MiuraResponseStreamBinary;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.BASE64DecoderStream;
import io.mpos.shared.helper.CacheHelper;
import io.mpos.shared.helper.Log;
import io.mpos.specs.helper.ByteHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This handler can be used to upload a file to the Miura accessory.
 */
public class UploadFileChainHandler extends ChainHandler {

    private AccessoryFile file;
    private InputStream input;
    private byte[] buffer;
    /**
     * Position in the decoded data where the next chunk is written; it advances by the number of
     * bytes actually read.
     */
    private int offset = 0;
    /**
     * Only used in log output.
     */
    private long totalLength = 0;
    private File cachedFile;
    /**
     * Set when the input is exhausted, so the next stream reply is handled as the final MD5 check.
     */
    private boolean finished = false;

    /**
     * Read size per chunk, 131072 bytes (128 KiB); the buffer is allocated once and reused for
     * every chunk.
     */
    private final int CHUNK_SIZE__PROD_BYTES = 131072;
    private final int MAX_PAYLOAD_LENGTH__PROD_BYTES = 1000;

    public UploadFileChainHandler(MiuraPaymentAccessory accessory, ChainListener listener, AccessoryFile file) {
        super(accessory, listener);

        this.file = file;
        buffer = new byte[CHUNK_SIZE__PROD_BYTES];
        //check if the file is cached
        cachedFile = CacheHelper.getInstance().getLocation(file.getFilename());
        Log.t("UploadFileChainHandler", "file is cached: " + file.getFilename() + " location=" + cachedFile);
        // If opening the cached file fails, input stays null and the failure is reported right
        // here; start then finds the null input.
        if (cachedFile != null) {
            //stream from here
            try {
                input = new BASE64DecoderStream(new BufferedInputStream(new FileInputStream(cachedFile)), true);
                totalLength = cachedFile.length();

            } catch (FileNotFoundException e) {
                Log.e("UploadFileChainHandler", "cached file isn't accessible", e);
                if (listener != null) {
                    listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "cached file isn't accessible"));
                }
            }
        } else {
            // Without a cache entry the payload is read from memory, and a null payload makes the
            // ByteArrayInputStream constructor throw.
            input = new ByteArrayInputStream(file.getPayload());
            totalLength = file.getPayload().length;
        }
    }

    @Override
    protected void fail(DefaultMposError error) {
        // The input is closed before reporting, so a failed upload does not leave the source open.
        closeInput();
        if (listener != null) {
            listener.onFailure(this, error);
        }
    }

    private void closeInput() {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            Log.e("UploadFileChainHandler", "could not close input", e);
        }
    }

    /**
     * Called after every stream reply. While not finished, it only streams the next chunk and logs
     * the received value. After the closing request, it closes the input, deletes any cached file
     * and compares the MD5 values.
     */
    void checkMd5(String md5Received) {
        Log.t("UploadFileChainHandler", "step5_checkFileMD5 file=" + file.getMD5() + ", response=" + md5Received + " done=" + finished);
        if (!finished) {
            streamNextChunk();
        } else {
            closeInput();
            if (cachedFile != null) {
                // this was a cached file, which may be cleaned since everything is done now
                // to preserve space
                Log.t("UploadFileChainHandler", "deleting cached file: " + cachedFile);
                cachedFile.delete();
            }

            //allow null md5 on file
            if (file.getMD5() != null && !file.getMD5().equals(md5Received)) {
                Log.e("UploadFileChainHandler", "MD5 mismatch on uploaded file. Expected: " + file.getMD5() + ", was: " + md5Received);
                if (listener != null) {
                    listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                }
            } else {
                if (listener != null) {
                    Log.t("UploadFileChainHandler", "inform listener success: " + file.getFilename());
                    listener.onSuccess(this);
                }
            }
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseSelectFile.class, MiuraResponseStreamBinary.class, MiuraResponseEmpty.class};
    }

    @Override
    public void start() {
        if (input == null) {
            // the failure was already reported from the constructor
            accessory.removeChainHandler(this);
            return;
        }
        sendSelectFile();
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        Log.t("UploadFileChainHandler", "handling: " + response);
        boolean needCheck = response instanceof MiuraResponseSelectFile
                || response instanceof MiuraResponseStreamBinary
                || response instanceof MiuraResponseEmpty;
        // Any non-success status on the three expected replies fails the upload and closes the
        // input; other response types skip this check.
        if (!this.isSuccessResponse(response) && needCheck) {
            fail(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        } else {
            if (response instanceof MiuraResponseSelectFile) {
                streamNextChunk();
            } else if (response instanceof MiuraResponseStreamBinary) {
                checkMd5(ByteHelper.toHexShortString(((MiuraResponseStreamBinary) response).getStreamData()));
            }else if (response instanceof MiuraResponseEmpty){
                Log.d("fea","FEJO");
            }
        }
    }

    void sendSelectFile() {
        Log.t("UploadFileChainHandler", "step2_selectFile: " + file.getFilename());
        MiuraRequestSelectFile request = new MiuraRequestSelectFile(file.getFilename(), false);
        accessory.sendData(request.build().serialize());
    }

    // send each chunk and check md5, then send the next
    void streamNextChunk() {
        Log.d("UploadFileChainHandler", "streamFileInChunks");
        try {
            // read may return fewer bytes than the buffer holds. For example, a 300000-byte
            // payload goes out at offsets 0, 131072 and 262144 with 131072, 131072 and 37856
            // bytes, then read returns -1 at offset 300000.
            int bytesRead = input.read(buffer);
            Log.t("UploadFileChainHandler", "streaming chunk: offset=" + offset + " bytesRead=" + bytesRead + " totalLength=" + totalLength + " available=" + input.available());
            if (bytesRead == -1) {
                finished = true;
                // The closing request carries zero bytes and true as its last flag, and its reply
                // is the value checkMd5 compares.
                StreamBinaryRequest request = new StreamBinaryRequest(offset, 0, MAX_PAYLOAD_LENGTH__PROD_BYTES, true);
                accessory.sendData(request.build().serialize());
            } else {
                ByteArrayOutputStream os = new ByteArrayOutputStream();

                os.write(buffer, 0, bytesRead);

                StreamBinaryRequest sbr = new StreamBinaryRequest(offset, bytesRead, MAX_PAYLOAD_LENGTH__PROD_BYTES, false);
                // The stream command must go out before the raw bytes it announces.
                accessory.sendData(sbr.build().serialize()); // this writes the stream command
                accessory.sendData(os.toByteArray()); // this writes the actual data
                os.close();
                offset += bytesRead;
            }
        } catch (Exception e) {
            // catch errors during transfer
            closeInput();
            if (listener != null) {
                Log.e("UploadFileChainHandler", "Can't send file to accessory", e);
                listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, e.getLocalizedMessage()));
            }
        }
    }

}
