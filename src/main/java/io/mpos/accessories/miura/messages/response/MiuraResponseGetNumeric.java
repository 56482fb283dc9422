/*
 * Reads the result of a numeric entry command, telling a success with data apart from a reported
 * unavailable status. On SW_CODE_OK, the numeric data tag becomes numericValue. SW1 0x9F with SW2
 * 0x41 sets unavailable and leaves numericValue null. Any other status throws "Unknown error".
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.NumericDataTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

/**
 * @hide
 */
public class MiuraResponseGetNumeric extends MiuraResponse {

    private boolean unavailable = false;
    private String numericValue;

    private MiuraResponseGetNumeric(MiuraResponse response) throws MiuraResponseException {
        super(response);

        // Only SW_CODE_OK carries data, and validate() runs only on this path.
        if (response.getSWCode() == SW_CODE_OK) {
            validate();
            numericValue = NumericDataTlv.fromTlv(getPrimitive(NumericDataTlv.TAG)).getValueAsString();
        } else {
            if (response.getSw1() == (byte)0x9F && response.getSw2() == (byte)0x41) {
                this.unavailable = true;
            } else {
                throw new MiuraResponseException(this, "Unknown error");
            }
        }

    }

    public static MiuraResponseGetNumeric wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseGetNumeric(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { ResponseTemplateE1Tlv.TAG, NumericDataTlv.TAG };
    }

    /**
     * When this is true, getNumericValue() returns null, because no data tag was read.
     */
    public boolean isUnavailable() {
        return unavailable;
    }

    public String getNumericValue() {
        return numericValue;
    }

}
