/*
 * Builds an APDU with header d0 10 00 00 that either carries no data or carries a command template
 * of transaction date and time TLVs. The no-argument constructor leaves the date null and so
 * selects the empty form. The Date constructor rejects null, so it always selects the form with
 * data.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.Date;

public class SystemClockRequest extends MiuraRequestMessage {

    /**
     * The date is stored by reference and read at build time, so the date and time sent reflect
     * the object as it is when build runs.
     */
    private Date dateTime = null;

    public SystemClockRequest() {
    }

    public SystemClockRequest(Date dateTime) {
        if (dateTime == null) {
            throw new IllegalArgumentException("dateTime must not be 'null' as argument to this constructor."); //$NON-NLS-1$
        } else {
            this.dateTime = dateTime;
        }
    }

    @Override
    protected ApduCommand buildCommand() {
        ApduCommand command;
        if (hasNoDateTime()) {
            command = command((byte) 0xd0, (byte) 0x10, (byte) 0, (byte) 0);
        } else {
            TagTransactionDate date = TagTransactionDate.create(this.dateTime);
            TagTransactionTime time = TagTransactionTime.create(this.dateTime);
            ConstructedTlv clock = new CommandTemplateTlv(date, time);
            byte[] bytes = clock.serialize();
            command = command((byte) 0xd0, (byte) 0x10, (byte) 0, (byte) 0, bytes);
        }
        return command;
    }

    boolean hasNoDateTime() {
        return dateTime == null;
    }
}
