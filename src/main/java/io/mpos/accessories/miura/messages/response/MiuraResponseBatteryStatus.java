/*
 * Turns a validated reader reply into a battery status byte and an optional charge level. The
 * constructor copies the reply and validates it, then reads the status tag, which must be
 * decodable. It then tries the level tag. expectedTags() names only the E1 template and the status
 * tag, so a missing level is caught and leaves batteryCharge at -1 instead of failing the whole
 * response.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.BatteryLevelTlv;
import io.mpos.accessories.miura.tlv.BatteryStatusTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

/**
 * @hide
 */
public class MiuraResponseBatteryStatus extends MiuraResponse {

    private byte batteryStatus = 66;
    private int batteryCharge = -1;
    
    private MiuraResponseBatteryStatus(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        this.batteryStatus = BatteryStatusTlv.fromTlv(getPrimitive(BatteryStatusTlv.TAG)).getStatus();

        try {
            // A MiuraResponseException from the level read is swallowed, so getBatteryCharge()
            // reports -1 in that case.
            this.batteryCharge = BatteryLevelTlv.fromTlv(getPrimitive(BatteryLevelTlv.TAG)).getLevel();
        } catch (MiuraResponseException e) {
            //  ignore
        }

    }

    public static MiuraResponseBatteryStatus wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseBatteryStatus(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { ResponseTemplateE1Tlv.TAG, BatteryStatusTlv.TAG };
    }

    public byte getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * @hide
     * @return battery charge level, or -1 if unknown
     */
    public int getBatteryCharge() {
        return batteryCharge;
    }
    
}
