/*
 * Represents a reply that carries no decoded fields. The constructor only copies and validates,
 * and wrap() passes on any MiuraResponseException.
 */
package io.mpos.accessories.miura.messages.response;

/**
 * @hide
 */
public class MiuraResponseEmpty extends MiuraResponse {
    
    private MiuraResponseEmpty(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseEmpty wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseEmpty(response);
    }
    
}
