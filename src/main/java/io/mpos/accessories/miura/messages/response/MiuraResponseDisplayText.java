/*
 * Wraps the reply to a display text command. Any MiuraResponseException from copying or validate()
 * propagates out of wrap().
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseDisplayText extends MiuraResponse {

    private MiuraResponseDisplayText(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseDisplayText wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseDisplayText(response);
    }

}
