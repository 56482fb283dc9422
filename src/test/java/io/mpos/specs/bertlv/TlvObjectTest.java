package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class TlvObjectTest {

    @Test
    public void constructedWithTwoByteTagAndLongLengthRoundTrips() {
        StringBuilder hex = new StringBuilder("BF0C8186" + "9F0206000000001000" + "DF7F7A");
        for (int i = 0; i < 122; i++) hex.append("41");
        byte[] data = ByteHelper.fromHexString(hex.toString());

        ConstructedTlv tlv = (ConstructedTlv) TlvObject.deserialize(data);

        assertArrayEquals(new byte[]{(byte) 0xBF, 0x0C}, tlv.getTagBytes());
        assertEquals(2, tlv.getItems().size());
        assertEquals(122, ((PrimitiveTlv) tlv.getItems().get(1)).getValue().length);
        assertArrayEquals(data, tlv.serialize());
    }
}
