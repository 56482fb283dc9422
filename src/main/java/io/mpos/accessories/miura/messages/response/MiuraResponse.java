/*
 * Turns a reader's ISO block frame into status words, an optional BER-TLV tree and an unsolicited
 * flag, and then searches that tree by tag. parseMagic or parseMagicIgnoreParseErrors builds the
 * base object. A subclass copies it with the copy constructor and calls validate, which consults
 * the subclass's expectedTags and expectsUnsolicited overrides. The subclass then reads values
 * through getPrimitive or getTlvByTag, and these searches start at the root held in tlv and go
 * depth first.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagHierarchyHelper;
import io.mpos.specs.iso7816.ApduResponse;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.ArrayList;

public class MiuraResponse extends ApduResponse {
    /**
     * Root of the parsed data. It is null when the data is empty or failed lenient parsing, and
     * then getTlvByTag and getPrimitive throw a MiuraResponseException.
     */
    TlvObject tlv = null;

    private boolean unsolicited;

    protected MiuraResponse(byte sw1, byte sw2, byte[] data) {
        super(sw1, sw2, data);
    }

    /**
     * Takes over the status words, data, tree and unsolicited flag of an already parsed response,
     * so a wrapper does not parse the frame again.
     */
    protected MiuraResponse(MiuraResponse another) {
        super(another.getSw1(), another.getSw2(), another.getData());
        this.tlv = another.getTlv();
        this.unsolicited = another.isUnsolicited();
    }

    /**
     * Pre-order search: a node is tested before its children, and the children are tested in
     * order. So the first match in document order wins, and a matching constructed node is
     * returned without looking inside it. Returns null when nothing matches.
     */
    private TlvObject searchTlv(byte[] tagBytes, TlvObject searchIn) throws MiuraResponseException {

        if (searchIn == null) throw new MiuraResponseException(this, "The TLV object must not be null");
        if (tagBytes == null) throw new MiuraResponseException(this, "The tagBytes array must not be null");

        if (TagHierarchyHelper.doesMatch(tagBytes, searchIn)) {
            return searchIn;
        }

        if (searchIn instanceof ConstructedTlv) {
            for (TlvObject child : ((ConstructedTlv)searchIn).getItems()) {
                TlvObject possibleSolution = searchTlv(tagBytes, child);
                if (possibleSolution != null) {
                    return possibleSolution;
                }
            }
        }

        return null;
    }

    /**
     * Unlike searchTlv, it keeps going after a match, so matches nested inside a matching node are
     * also collected, in pre-order.
     */
    private void collectTlvs(byte[] tagBytes, TlvObject element, ArrayList result) {
        if (TagHierarchyHelper.doesMatch(tagBytes, element)) {
            result.add(element);
        }

        if (element instanceof ConstructedTlv) {
            for (TlvObject child : ((ConstructedTlv)element).getItems()) {
                collectTlvs(tagBytes, child, result);
            }
        }
    }


    /**
     * Strict variant: any exception from TlvObject.deserialize reaches the caller. Null or empty
     * data leaves tlv null.
     */
    public static MiuraResponse parseMagic(IsoBlockFrame frame) {
        ApduResponse superResp = ApduResponse.deserialize(frame.getInf());

        MiuraResponse resp = new MiuraResponse(superResp.getSw1(), superResp.getSw2(), superResp.getData());
        // For example, a PCB of 0x41 gives 0x41 & 0x40 = 0x40 and sets the flag, while 0x01 & 0x40
        // = 0 clears it.
        resp.unsolicited = (frame.getPcb() & 0x40) == 0x40; // bit 0x40 of the PCB marks an unsolicited response

        if (resp.getData() != null && resp.getData().length > 0) {
            resp.tlv = TlvObject.deserialize(resp.getData());
        }

        return resp;
    }

    /**
     * Lenient variant of parseMagic: only the three exception types caught below are swallowed,
     * leaving tlv null. Any other parse exception still propagates.
     */
    public static MiuraResponse parseMagicIgnoreParseErrors(IsoBlockFrame frame) {
        ApduResponse superResp = ApduResponse.deserialize(frame.getInf());

        MiuraResponse resp = new MiuraResponse(superResp.getSw1(), superResp.getSw2(), superResp.getData());
        resp.unsolicited = (frame.getPcb() & 0x40) == 0x40; // bit 0x40 of the PCB marks an unsolicited response

        // parse errors leave the tlv unset instead of failing
        try {
            if (resp.getData() != null && resp.getData().length > 0) {
                resp.tlv = TlvObject.deserialize(resp.getData());
            }
        } catch (IllegalArgumentException e) {
            // do nothing
        } catch (ArrayIndexOutOfBoundsException e) {
            // do nothing
        } catch (IllegalStateException e) {
            // intentionally left empty
        }

        return resp;
    }

    /**
     * Searches the haystack for the needle, which has to be a primitive tlv.
     *
     * @param haystack the haystack to search the needle in
     * @param needle the needle to be found
     * @return the primitive tlv found, never returns null. throws instead.
     * @throws MiuraResponseException if the haystack or the needle is null, or the needle can't be found or isn't primitive
     */
    PrimitiveTlv getPrimitiveTlv(TlvObject haystack, byte[] needle) throws MiuraResponseException {
        TlvObject obj = this.searchTlv(needle, haystack);


        if (obj == null) {
            throw new MiuraResponseException(this, "Could not find the expected tag=" + ByteHelper.toHexString(needle));
        }

        // searchTlv stops at the first match, so a constructed node carrying the tag hides any
        // primitive with the same tag deeper down, and that case ends up here.
        if (!(obj instanceof PrimitiveTlv)) {
            throw new MiuraResponseException(this, "The tag if found was not primitive=" + ByteHelper.toHexString(needle));
        }

        return (PrimitiveTlv) obj;
    }

    /**
     * Returns the first match, primitive or constructed. When the root itself matches, the root is
     * returned, which is how the template wrappers get their template node.
     */
    TlvObject getTlvByTag(byte[] tagBytes) throws MiuraResponseException {
        TlvObject tlv = this.searchTlv(tagBytes, this.tlv);

        if (tlv == null) {
            throw  new MiuraResponseException(this, "Could not find the expected tag " + ByteHelper.toHexString(tagBytes));
        }

        return tlv;
    }

    protected boolean expectsUnsolicited() {
        return false;
    }

    protected PrimitiveTlv getPrimitive(byte[] tag) throws MiuraResponseException {
        return getPrimitiveTlv(this.tlv, tag);
    }

    /**
     * Null skips the tag check in validate. One tag requires the root to carry it. Two or more
     * tags name a template first, followed by tags that template must contain.
     */
    protected byte[][] expectedTags() {
        return null;
    }

    ArrayList findAllTlvs(byte[] tagBytes) {
        ArrayList result = new ArrayList();
        this.collectTlvs(tagBytes, this.tlv, result);
        return result;
    }

    /**
     * Checks the unsolicited flag against expectsUnsolicited, then the tag layout from
     * expectedTags, and throws on the first failure. An empty tag array passes, since neither
     * branch below applies.
     */
    protected void validate() throws MiuraResponseException {
        if (this.unsolicited && !this.expectsUnsolicited()) {
            throw new MiuraResponseException(this, "The response is unsolicited but shouldn't be");
        }

        if (!this.unsolicited && this.expectsUnsolicited()) {
            throw new MiuraResponseException(this, "The response is not unsolicited but should be");
        }

        byte[][] tags = this.expectedTags();

        if (tags == null) {
            // nothing expected means we're good.
            return;
        }

        if (tags.length == 1) {
            // check if we are an exact type match
            if (this.tlv == null) {
                throw new MiuraResponseException(this, "Could not match expected tag bytes (" + ByteHelper.toHexString(tags[0]) + "), the response holds no data");
            }
            if (!TagHierarchyHelper.doesMatch(tags[0], this.tlv)) {
                throw new MiuraResponseException(this, "Could not match expected tag bytes (" + ByteHelper.toHexString(tags[0]) + ") with received tag: " + ByteHelper.toHexString(this.tlv.getTagBytes()));
            }
        } else if (tags.length > 1) {
            // the first tag is the template, the template has to hold the given tags
            try {
                // The whole array, template included, goes to the helper. An
                // IllegalArgumentException from the helper is rethrown as a MiuraResponseException
                // with the same message.
                if (!TagHierarchyHelper.templateHasAtLeast(tags[0], tags, this.tlv)) {
                    throw new MiuraResponseException(this, "Could not match hierarchy for template!");
                }
            } catch (IllegalArgumentException e) {
                throw new MiuraResponseException(this, e.getLocalizedMessage());
            }
        }
    }

    public TlvObject getTlv() {
        return this.tlv;
    }

    public boolean isUnsolicited() {
        return unsolicited;
    }

    @Override
    public String toString() {
        return "MiuraResponse{" +
                "statusWord=" + ByteHelper.toHexString(new byte[]{this.getSw1(), this.getSw2()}) +
                ", isUnsolicited=" + unsolicited +
                ", tlv=" + tlv +
                '}';
    }
}
