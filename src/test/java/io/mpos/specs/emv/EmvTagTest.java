package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EmvTagTest {

    @Test
    public void amountKeepsTheDigitsAsTwelveDigitBcd() {
        assertEquals("9f0206000000001234", ByteHelper.toHexShortString(TagAmountAuthorized.create("12,34 €").serialize()));
    }

    @Test
    public void dateReadsYymmdd() {
        TagTransactionDate date = TagTransactionDate.wrap((PrimitiveTlv) TlvObject.deserialize(ByteHelper.fromHexString("9A03240615")));

        assertEquals(24, date.getYY());
        assertEquals(6, date.getMM());
        assertEquals(15, date.getDD());
    }
}
