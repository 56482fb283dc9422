/*
 * Checked exception for response validation and lookup failures. It keeps the response involved,
 * so toString can append that response's status word, unsolicited flag and TLV tree to the
 * message.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseException extends Exception {

    private final MiuraResponse response;

    public MiuraResponseException(MiuraResponse response, String localizedMessage) {
        this(response, localizedMessage, null);
    }

    public MiuraResponseException(MiuraResponse response, String localizedMessage, Throwable cause) {
        super(localizedMessage, cause);
        this.response = response;
    }

    @Override
    public String toString() {
        return this.getLocalizedMessage() + " - response object: " + response.toString();
    }
}
