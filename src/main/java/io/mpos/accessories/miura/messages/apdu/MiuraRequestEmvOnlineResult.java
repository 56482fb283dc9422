/*
 * Builds the command that hands the host's authorisation outcome to the reader, putting the
 * response code and any issuer data into one command template. That template's serialized bytes
 * become the data of a command built through the parent class's command helper, with fixed header
 * bytes.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagIssuerAuthenticationData;
import io.mpos.specs.emv.TagIssuerScriptTemplate1;
import io.mpos.specs.emv.TagIssuerScriptTemplate2;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

/**
 * Continues the transaction on the reader with the host's answer: the given items inside a
 * command template. Without a host answer the response code is "Z3" (EMV: unable to go online).
 */
public class MiuraRequestEmvOnlineResult extends MiuraRequestMessage {

    /**
     * Whether the host was reached; when false, responseCode is ignored.
     */
    private final boolean onlineProcessed;
    private final TagAuthorisationResponseCode responseCode;
    private final TagIssuerScriptTemplate1 script1;
    private final TagIssuerScriptTemplate2 script2;
    private final TagIssuerAuthenticationData authenticationData;

    public MiuraRequestEmvOnlineResult(boolean onlineProcessed, TagAuthorisationResponseCode responseCode, TagIssuerScriptTemplate1 script1,
                                       TagIssuerScriptTemplate2 script2, TagIssuerAuthenticationData authenticationData) {
        this.onlineProcessed = onlineProcessed;
        this.responseCode = responseCode;
        this.script1 = script1;
        this.script2 = script2;
        this.authenticationData = authenticationData;
    }

    @Override
    protected ApduCommand buildCommand() {
        ConstructedTlv template = new CommandTemplateTlv();
        // The host's code is used only when online processing happened and a code was given.
        // Otherwise Z3 is sent, so onlineProcessed true with a null code still sends Z3.
        if (onlineProcessed && responseCode != null) {
            template.addItem(responseCode);
        } else {
            template.addItem(TagAuthorisationResponseCode.create(EnDecodeHelper.toAscii("Z3")));
        }
        // Optional items are added only when present, after the response code, in the order
        // authentication data, script 1, script 2.
        if (authenticationData != null) template.addItem(authenticationData);
        if (script1 != null) template.addItem(script1);
        if (script2 != null) template.addItem(script2);
        // The four header bytes are fixed, so only the template data differs between calls.
        return command((byte) 0xde, (byte) 0xd2, (byte) 0x00, (byte) 0x00, template.serialize());
    }
}
