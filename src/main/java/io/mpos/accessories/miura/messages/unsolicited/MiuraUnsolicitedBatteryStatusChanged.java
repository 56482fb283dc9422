/*
 * Decodes an unsolicited battery notification. Validation requires an E1 template containing the
 * battery status tag; the status byte is then read as required and the battery level as optional.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.tlv.BatteryLevelTlv;
import io.mpos.accessories.miura.tlv.BatteryStatusTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

public class MiuraUnsolicitedBatteryStatusChanged extends MiuraResponse {
    private byte batteryStatus = 0x42;
    /**
     * Stays -1 when the notification carries no readable level.
     */
    private int batteryLevel = -1;

    private MiuraUnsolicitedBatteryStatusChanged(MiuraResponse another) throws MiuraResponseException {
        super(another);
        this.validate();

        // A missing or non-primitive status tag makes getPrimitive throw, which ends construction,
        // so no wrapper is returned.
        batteryStatus = BatteryStatusTlv.fromTlv(this.getPrimitive(BatteryStatusTlv.TAG)).getStatus();

        // Only MiuraResponseException is swallowed here. An absent or constructed level tag leaves
        // the level at -1, while other exceptions still propagate.
        try {
            batteryLevel = BatteryLevelTlv.fromTlv(this.getPrimitive(BatteryLevelTlv.TAG)).getLevel();
        } catch (MiuraResponseException e) {
            // noop! battery level optional!
        }

    }

    public static MiuraUnsolicitedBatteryStatusChanged wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraUnsolicitedBatteryStatusChanged(response);
    }

    @Override
    protected boolean expectsUnsolicited() {
        return true;
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { ResponseTemplateE1Tlv.TAG, BatteryStatusTlv.TAG, };
    }

    public byte getBatteryStatus() {
        return batteryStatus;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
