/*
 * Chain step that shows lines of text on a Miura display. start builds a DisplayLinesRequest from
 * the stored lines, flags it with the accessory's UTF-8 support, and sends it. A display-text
 * reply with status 90 00 reports success, and any other reply of that type reports an accessory
 * error.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.messages.MiuraRequest;
import io.mpos.accessories.miura.messages.apdu.DisplayLinesRequest;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseDisplayText;
import io.mpos.shared.errors.DefaultMposError;

import java.util.HashMap;
import java.util.Map;

public class DisplayTextHandler extends ChainHandler {

    /**
     * Stored by reference, so symbol replacement also changes the caller's array.
     */
    private String[] texts;

    public DisplayTextHandler(final MiuraPaymentAccessory accessory, final String[] texts,
            final ChainListener listener) {
        super(accessory, listener);
        this.texts = texts;
    }

    /**
     * Rewrites each line in place: "[OK]" becomes a check mark in brackets, the euro sign becomes
     * char 0x80 and "NFC" becomes chars 0x81 0x82. No key appears in another key or in any
     * replacement, so the unordered HashMap walk gives the same result. Every line must be
     * non-null.
     */
    private void replaceSymbols(final String[] texts) {
        String nfcSymbol = new String(new char[] { 0x81, 0x82 });
        String euroSymbol = new String(new char[] { 0x80 });
        final Map<String, String> symbols = new HashMap<String, String>();
        symbols.put("[OK]","["+String.valueOf('\u2714')+"]");
        symbols.put("\u20ac",euroSymbol);
        symbols.put("NFC", nfcSymbol);

        for (int i = 0; i < texts.length; i++) {
            for (Map.Entry<String, String> symbol : symbols.entrySet()) {
                texts[i] = texts[i].replace(symbol.getKey(), symbol.getValue());
            }
        }
    }

    private void sendDisplayText() {
        // Symbols are swapped only when the accessory supports UTF-8; otherwise the lines go out
        // unchanged.
        if(accessory.supportsUTF8()){
            replaceSymbols(this.texts);
        }
        DisplayLinesRequest request = new DisplayLinesRequest(this.texts, false, false);
        request.setSupportsUtf8(accessory.supportsUTF8());
        MiuraRequest displayText = request.build();
        accessory.sendData(displayText.serialize());
    }

    @Override
    protected void fail(final DefaultMposError defaultMposError) {
        if (listener != null) {
            listener.onFailure(this, defaultMposError);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[] { MiuraResponseDisplayText.class };
    }

    @Override
    public void start() {
        sendDisplayText();
    }

    @Override
    public void handleResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseDisplayText) {
            if (!isSuccessResponse(response)) {
                failWithAccessoryError();
            } else if (listener != null) {
                listener.onSuccess(this);
            }
        }
    }
}
