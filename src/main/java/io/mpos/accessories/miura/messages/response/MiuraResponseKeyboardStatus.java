/*
 * Wraps the reply to a keyboard status command. The constructor only copies and validates it, so
 * wrap() passes on any MiuraResponseException.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseKeyboardStatus extends MiuraResponse {

    private MiuraResponseKeyboardStatus(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseKeyboardStatus wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseKeyboardStatus(response);
    }

}
