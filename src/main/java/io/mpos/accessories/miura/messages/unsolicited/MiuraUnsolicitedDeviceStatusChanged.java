/*
 * Decodes an unsolicited device status notification. validate requires a device-status template
 * that holds a status code tag, and the first byte of that code becomes deviceState. A text value
 * and two single-byte values are read only when present.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.tlv.DeviceStatusChangedTemplateTlv;
import io.mpos.accessories.miura.tlv.PinDigitStatusTlv;
import io.mpos.accessories.miura.tlv.PinEntryStatusTlv;
import io.mpos.accessories.miura.tlv.StatusCodeTlv;
import io.mpos.accessories.miura.tlv.StatusTextTlv;

public class MiuraUnsolicitedDeviceStatusChanged extends MiuraResponse {

    /**
     * -1 remains in a byte field whose tag is absent. deviceState is always overwritten once
     * construction succeeds, because a missing status code throws.
     */
    private byte deviceState = -1;
    private byte securityStatus = -1;
    private byte keyStatus = -1;
    /**
     * Null when the status text tag is absent or constructed.
     */
    private String firmwareVersion;

    private MiuraUnsolicitedDeviceStatusChanged(MiuraResponse another) throws MiuraResponseException {
        super(another);
        this.validate();

        StatusCodeTlv tlv = StatusCodeTlv.fromTlv(this.getPrimitive(StatusCodeTlv.tag));
        // Only the first byte of the status code is kept. An empty value would throw an
        // ArrayIndexOutOfBoundsException.
        this.deviceState = tlv.getValue()[0];

        // The three optional reads are independent, so a missing text tag does not stop the two
        // single-byte reads below.
        try {
            firmwareVersion = StatusTextTlv.fromTlv(this.getPrimitive(StatusTextTlv.tag)).getValueAsString();
        } catch (MiuraResponseException ignored) {

        }

        try {
            securityStatus = PinEntryStatusTlv.fromTlv(getPrimitive(PinEntryStatusTlv.TAG)).getValue()[0];
        } catch (MiuraResponseException e) {

        }

        try {
            keyStatus = PinDigitStatusTlv.fromTlv(getPrimitive(PinDigitStatusTlv.TAG)).getValue()[0];
        } catch (MiuraResponseException e) {

        }
    }

    public static MiuraUnsolicitedDeviceStatusChanged wrap(MiuraResponse res) throws MiuraResponseException {
        return new MiuraUnsolicitedDeviceStatusChanged(res);
    }

    @Override
    protected boolean expectsUnsolicited() {
        return true;
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { DeviceStatusChangedTemplateTlv.tag, StatusCodeTlv.tag, };
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public byte getKeyStatus() {
        return keyStatus;
    }

    public byte getSecurityStatus() {
        return securityStatus;
    }

    public byte getDeviceState() {
        return deviceState;
    }
}
