package io.mpos.errors;

/**
 * An error reported by the SDK through a listener.
 */
public interface MposError {

    ErrorType getErrorType();

    ErrorSource getErrorSource();

    /**
     * Localized text for the user.
     */
    String getInfo();

    /**
     * Details meant for the developer, may be null.
     */
    String getDeveloperInfo();

    Exception getException();

    boolean isSdkError();
}
