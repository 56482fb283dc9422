/*
 * Builds the one-byte timeout TLV under tag 0xdfa303, counting in units of 10 ms.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class TimeoutTlv extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xdfa303);

    private TimeoutTlv(byte[] value) {
        super(tag, value);
    }

    /**
     * Integer division drops the remainder: 1505 ms becomes 150, and 2559 ms becomes 255 and is
     * accepted; from 2560 ms upward the quotient is over 255 and the call throws
     * IllegalArgumentException.
     */
    public static TimeoutTlv fromMillis(int timeout) {
        int tenMillis = timeout / 10;
        if (tenMillis > 255) {
            throw new IllegalArgumentException("The given timeout of " + timeout + "ms is too large. Maximum value is 2550ms.");
        }
        byte[] value = new byte[]{(byte) tenMillis};
        return new TimeoutTlv(value);
    }

    @Override
    public String getDescription() {
        return "MIURA Timeout";
    }

}
