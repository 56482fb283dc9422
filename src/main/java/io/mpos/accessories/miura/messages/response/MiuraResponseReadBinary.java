/*
 * Wraps the reply to a read binary command. It only copies and validates the reply, and wrap()
 * throws MiuraResponseException if either step fails.
 */
package io.mpos.accessories.miura.messages.response;

/**
 * @hide
 */
public class MiuraResponseReadBinary extends MiuraResponse {
    
    private MiuraResponseReadBinary(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }
    
    public static MiuraResponseReadBinary wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseReadBinary(response);
    }
    
}
