/*
 * A constructed data object whose value is its children's serialized forms joined in list order,
 * computed again on each serialization, so children added later are included.
 */
package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A BER-TLV data object whose value is a sequence of data objects (a template).
 */
public class ConstructedTlv extends TlvObject {

    private final ArrayList<TlvObject> items = new ArrayList<>();

    public ConstructedTlv(byte[] tag) {
        super(tag);
    }

    public void addItem(TlvObject item) {
        items.add(item);
    }

    public void addItems(List<TlvObject> items) {
        this.items.addAll(items);
    }

    /**
     * Returns the live list, so adding or removing through it changes what getValueField produces.
     */
    public ArrayList<TlvObject> getItems() {
        return items;
    }

    @Override
    protected byte[] getValueField() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TlvObject item : items) {
            byte[] bytes = item.serialize();
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        // The tag in hex, followed by the children's own toString inside list brackets.
        return ByteHelper.toHexShortString(getTagBytes()) + items;
    }
}
