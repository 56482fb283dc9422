package io.mpos.specs.bertlv;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for flat lists of BER-TLV data objects, such as the EMV data a reader returns.
 */
public class TLVHelper {

    /** Parses data objects one after another until the data ends. */
    public static TlvObject[] deserializeFlatTlvObjects(byte[] data) {
        ArrayList<TlvObject> result = new ArrayList<>();
        int[] pos = {0};
        while (pos[0] < data.length) result.add(TlvObject.parse(data, pos));
        return result.toArray(new TlvObject[0]);
    }

    /** The serialized objects one after another. */
    public static byte[] serializeFlatTlvObjects(TlvObject[] items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TlvObject item : items) {
            byte[] bytes = item.serialize();
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /** The first item with the tag, or null; nested items are not searched. */
    public static TlvObject findFirstItemInArray(byte[] tag, TlvObject[] items) {
        for (TlvObject item : items) {
            if (item.hasThisTag(tag)) return item;
        }
        return null;
    }

    /** The first primitive item with the tag, or null; nested items are not searched. */
    public static PrimitiveTlv findFirstPrimitiveItemInArray(byte[] tag, TlvObject[] items) {
        for (TlvObject item : items) {
            if (item instanceof PrimitiveTlv && item.hasThisTag(tag)) return (PrimitiveTlv) item;
        }
        return null;
    }

    public static PrimitiveTlv findFirstPrimitiveItemInArray(byte[] tag, List<TlvObject> items) {
        return findFirstPrimitiveItemInArray(tag, items.toArray(new TlvObject[0]));
    }

    public static boolean isTlvNotNullAndContainsValue(PrimitiveTlv tlv) {
        return tlv != null && tlv.getValue() != null && tlv.getValue().length > 0;
    }

    /** One item per line. */
    public static String prettyPrint(TlvObject[] items) {
        StringBuilder sb = new StringBuilder();
        for (TlvObject item : items) sb.append(item).append('\n');
        return sb.toString();
    }

    /**
     * The items whose tag is not of the given class (bits 8-7 of the first tag byte: 0 universal,
     * 1 application, 2 context-specific, 3 private), in their order.
     */
    public static TlvObject[] stripAllTagsWithClass(TlvObject[] items, byte tagClass) {
        ArrayList<TlvObject> kept = new ArrayList<>();
        for (TlvObject item : items) {
            if (((item.getTagBytes()[0] >> 6) & 0x03) != tagClass) kept.add(item);
        }
        return kept.toArray(new TlvObject[0]);
    }

    public static TlvObject[] stripAllTagsWithClass(List<TlvObject> items, byte tagClass) {
        return stripAllTagsWithClass(items.toArray(new TlvObject[0]), tagClass);
    }
}
