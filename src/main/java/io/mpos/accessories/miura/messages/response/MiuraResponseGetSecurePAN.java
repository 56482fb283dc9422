/*
 * Extracts protected card number data from a reader reply, or turns a failure status into an
 * exception. On SW_CODE_OK it validates the reply and reads the SRED data, SRED key serial number
 * and numeric data tags as strings. Every other status throws, so no object exists for a failed
 * reply. No getters are declared, so the values read stay inside the object.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.NumericDataTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.tlv.SredDataTlv;
import io.mpos.accessories.miura.tlv.SredKeySerialNumberTlv;

/**
 * @hide
 */
public class MiuraResponseGetSecurePAN extends MiuraResponse {

    /**
     * Both final fields are assigned only on the OK path. The compiler accepts this because every
     * other path through the constructor throws.
     */
    private final String panPrefix;
    private final String panSuffix;
    private String numericValue;

    private MiuraResponseGetSecurePAN(MiuraResponse response) throws MiuraResponseException {
        super(response);

        // validate() and all tag reads happen only for SW_CODE_OK.
        if (response.getSWCode() == SW_CODE_OK) {
            validate();
            SredDataTlv sred =  SredDataTlv.fromTlv(getPrimitive(SredDataTlv.tag));
            SredKeySerialNumberTlv serialNumber = SredKeySerialNumberTlv.fromTlv(getPrimitive(SredKeySerialNumberTlv.tag));
            this.panPrefix = sred.getValueAsString();
            this.panSuffix = serialNumber.getValueAsString();

            numericValue = NumericDataTlv.fromTlv(getPrimitive(NumericDataTlv.TAG)).getValueAsString();
        } else {
            // Compares the whole getSWCode() value with 65 and 224. Any other non-OK value lands
            // in default.
            switch (response.getSWCode()) {
                case 65:
                    throw new MiuraResponseException(this, "The operation was aborted/cancelled by the user");
                case 224:
                    throw new MiuraResponseException(this, "SRED is not initialized");
                default:
                    throw new MiuraResponseException(this, "Unknown error");
            }
        }

    }


    public static MiuraResponseGetSecurePAN wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseGetSecurePAN(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { ResponseTemplateE1Tlv.TAG, SredDataTlv.tag, SredKeySerialNumberTlv.tag, NumericDataTlv.TAG };
    }

}
