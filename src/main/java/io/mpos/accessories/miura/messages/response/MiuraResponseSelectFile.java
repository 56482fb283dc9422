/*
 * Reads the file name and size from the file control information template of a select file reply.
 * The template is fetched by tag and cast to ConstructedTlv. Name and size are each read in their
 * own try block, so a MiuraResponseException for one leaves that field at null or 0 without
 * touching the other. Only the size has a getter.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.emv.TagFileControlInformationTemplate;
import io.mpos.specs.emv.TagResponseMessageTemplateFormat1;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * @hide
 */
public class MiuraResponseSelectFile extends MiuraResponse {

    private String fileName;
    private int fileSize;

    private MiuraResponseSelectFile(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        // The cast assumes the tag found is constructed; a primitive TLV here would throw
        // ClassCastException instead of MiuraResponseException.
        TagFileControlInformationTemplate tlv = TagFileControlInformationTemplate.wrap((ConstructedTlv)getTlvByTag(TagFileControlInformationTemplate.TAG_BYTES));

        try {
            this.fileName = EnDecodeHelper.fromAscii(TagDedicatedFileName.wrap(getPrimitiveTlv(tlv, TagDedicatedFileName.TAG_BYTES)).getValue());
        } catch (MiuraResponseException e) {
            // ignore
        }

        try {
            // If this read fails, fileSize keeps its default of 0, so 0 from getFileSize() can
            // also mean the size was not present.
            this.fileSize = ByteHelper.to32BitInteger(TagResponseMessageTemplateFormat1.wrap(getPrimitiveTlv(tlv, TagResponseMessageTemplateFormat1.TAG_BYTES)).getValue());
        } catch (MiuraResponseException e) {
            // ignore
        }

    }
    
    public static MiuraResponseSelectFile wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseSelectFile(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { TagFileControlInformationTemplate.TAG_BYTES };
    }


    public int getFileSize() {
        return this.fileSize;
    }
}
