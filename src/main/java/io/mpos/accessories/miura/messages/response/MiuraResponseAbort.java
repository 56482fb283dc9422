/*
 * Wraps a generic reader reply as an abort result. The constructor copies the reply and runs
 * validate(), so wrap() throws MiuraResponseException whenever either step does.
 */
package io.mpos.accessories.miura.messages.response;

/**
 * @hide
 */
public class MiuraResponseAbort extends MiuraResponse {

    private MiuraResponseAbort(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseAbort wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseAbort(response);
    }

}
