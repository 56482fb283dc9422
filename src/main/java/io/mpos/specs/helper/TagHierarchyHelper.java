package io.mpos.specs.helper;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Arrays;

/**
 * Checks of a data object's tag and of the tags its template holds.
 */
public class TagHierarchyHelper {

    /** True if tlv is not null and has the tag. */
    public static boolean doesMatch(byte[] tag, TlvObject tlv) {
        return tlv != null && tlv.hasThisTag(tag);
    }

    /**
     * True if tlv is the template and holds, at any depth, every tag of tags other than the
     * template's own.
     *
     * @throws IllegalArgumentException if tlv is null or not constructed
     */
    public static boolean templateHasAtLeast(byte[] template, byte[][] tags, TlvObject tlv) {
        if (!(tlv instanceof ConstructedTlv)) {
            throw new IllegalArgumentException("A constructed TLV is required for template " + ByteHelper.toHexString(template));
        }
        if (!tlv.hasThisTag(template)) return false;
        for (byte[] tag : tags) {
            if (!Arrays.equals(tag, template) && !holds((ConstructedTlv) tlv, tag)) return false;
        }
        return true;
    }

    private static boolean holds(ConstructedTlv template, byte[] tag) {
        for (TlvObject item : template.getItems()) {
            if (item.hasThisTag(tag) || item instanceof ConstructedTlv && holds((ConstructedTlv) item, tag)) return true;
        }
        return false;
    }
}
