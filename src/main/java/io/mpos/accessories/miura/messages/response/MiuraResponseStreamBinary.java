/*
 * Wraps a stream binary reply. When the reply has TLV data, it keeps the value of the MD5 sum tag
 * as streamData; otherwise getStreamData() returns null.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.Md5SumTlv;

/**
 * @hide
 */
public class MiuraResponseStreamBinary extends MiuraResponse {

    private byte[] streamData = null;

    private MiuraResponseStreamBinary(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        if (this.tlv != null) {
            this.streamData = Md5SumTlv.fromTlv(getPrimitive(Md5SumTlv.TAG)).getValue();
        }
    }

    public static MiuraResponseStreamBinary wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseStreamBinary(response);
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public byte[] getStreamData() {
        return this.streamData;
    }

}
