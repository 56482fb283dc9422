/*
 * Wraps a reader reply to a display image command. The constructor copies and validates it, so
 * wrap() fails with MiuraResponseException when validation does.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseDisplayImage extends MiuraResponse {

    private MiuraResponseDisplayImage(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseDisplayImage wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseDisplayImage(response);
    }

}
