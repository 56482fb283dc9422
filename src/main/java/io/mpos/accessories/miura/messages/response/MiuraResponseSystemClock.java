package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @hide
 */
public class MiuraResponseSystemClock extends MiuraResponse {

    private static final DateFormat dateFormat = new SimpleDateFormat("yyMMdd hhmmss", Locale.getDefault());

    private Date systemDate = null;

    private MiuraResponseSystemClock(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        // A reply without TLV data leaves systemDate null.
        if (this.tlv == null)
            return;

        TagTransactionDate date = TagTransactionDate.wrap(getPrimitive(TagTransactionDate.TAG_BYTES));
        TagTransactionTime time = TagTransactionTime.wrap(getPrimitive(TagTransactionTime.TAG_BYTES));
        Calendar calendar = Calendar.getInstance();
        // Calendar.set leaves MILLISECOND and the time zone from the current time of the instance
        // untouched. YY is the year of this century and Calendar counts months from 0.
        calendar.set(2000 + date.getYY(), date.getMM() - 1, date.getDD(), time.getHH(), time.getMM(), time.getSS());
        this.systemDate = calendar.getTime();
    }

    public static MiuraResponseSystemClock wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseSystemClock(response);
    }

}
