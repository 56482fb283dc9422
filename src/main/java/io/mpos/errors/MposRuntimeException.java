/*
 * Lets an MposError travel as an unchecked exception; the message is the error's toString, and a
 * type plus developer info is wrapped in a DefaultMposError.
 */
package io.mpos.errors;

import io.mpos.shared.errors.DefaultMposError;

/**
 * Unchecked exception that carries an {@link MposError}.
 */
public class MposRuntimeException extends RuntimeException {

    private final MposError mError;

    public MposRuntimeException(MposError error) {
        super(error.toString());
        mError = error;
    }

    public MposRuntimeException(ErrorType type, String developerInfo) {
        this(new DefaultMposError(type, developerInfo));
    }

    public MposError getError() {
        return mError;
    }
}
