/*
 * Wraps the reply to a system log command. The constructor only copies and validates it, and
 * wrap() passes on any MiuraResponseException.
 */
package io.mpos.accessories.miura.messages.response;

/**
 * @hide
 */
public class MiuraResponseSystemLog extends MiuraResponse {

    private MiuraResponseSystemLog(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseSystemLog wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseSystemLog(response);
    }

}
