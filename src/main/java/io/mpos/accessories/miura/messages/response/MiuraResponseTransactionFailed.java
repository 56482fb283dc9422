/*
 * Wraps a solicited failure reply and turns its second status byte into a
 * TransactionFailureReason. No tag check applies, because expectedTags keeps the base default of
 * null.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseTransactionFailed extends MiuraResponse {
    private TransactionFailureReason failure = TransactionFailureReason.Unknown;

    private MiuraResponseTransactionFailed(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        // Only SW1 0x9F is decoded, and any other SW1 raises an unchecked RuntimeException. SW2
        // values missing from the enum become Unknown.
        if(response.getSw1() == (byte)0x9F) {
            failure = TransactionFailureReason.fromCode(response.getSw2());
        } else {
            throw new RuntimeException("Got response SW1 that i cannot handle!");
        }
    }

    public static MiuraResponseTransactionFailed wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionFailed(response);
    }

    public TransactionFailureReason getFailure() {
        return failure;
    }
}
