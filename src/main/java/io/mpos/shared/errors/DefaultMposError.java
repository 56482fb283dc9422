/*
 * Wraps an ErrorType as an SDK error. Its source comes from the type, and its user-facing info
 * text comes from the localization server. It can also carry developer detail and a causing
 * exception. The other two constructors chain to the type-only one, so localization runs once per
 * instance. add and setInfo change the error afterwards, and toString joins whatever parts are
 * set.
 */
package io.mpos.shared.errors;

import io.mpos.errors.ErrorSource;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.AbstractProvider;

public final class DefaultMposError implements MposError {

    private Exception mException;
    private final ErrorType mErrorType;
    private ErrorSource mErrorSource = ErrorSource.UNKNOWN;
    private String mInfo = null;
    private String mDeveloperInfo = null;

    public DefaultMposError(ErrorType type) {
        mErrorType = type;
        mErrorSource = type.getErrorSource();

        try {
            // Only the first returned line is kept, trimmed; a null or empty result leaves mInfo
            // null.
            String [] errorInfoLocalized = LocalizationServer.getInstance().getCenteredLocalizationError(AbstractProvider.DefaultLocale, 40, mErrorType.getKey());
            if(errorInfoLocalized != null && errorInfoLocalized.length > 0) {
                mInfo = errorInfoLocalized[0].trim();
            }
        } catch (Exception e) {
            Log.w("MposError", "No suitable localization found for key: " + mErrorType.getKey());
        }
    }

    public DefaultMposError(ErrorType type, String developerInfo) {
        this(type);
        mDeveloperInfo = developerInfo;
    }

    /**
     * Uses INTERNAL_INCONSISTENCY with the exception's localized message as developer info; e must
     * be non-null, because its message is read while the chained constructor call is being built.
     */
    public DefaultMposError(Exception e) {
        this(ErrorType.INTERNAL_INCONSISTENCY, e.getLocalizedMessage());
        mException = e;
    }

    /**
     * Replaces any exception set earlier and returns this, so it can be chained onto a constructor
     * call.
     */
    public DefaultMposError add(Exception e) {
        mException = e;
        return this;
    }

    @Override
    public String getDeveloperInfo() {
        return mDeveloperInfo;
    }

    @Override
    public ErrorSource getErrorSource() {
        return mErrorSource;
    }

    @Override
    public ErrorType getErrorType() {
        return mErrorType;
    }

    @Override
    public Exception getException() {
        return mException;
    }

    @Override
    public String getInfo() {
        return mInfo;
    }

    @Override
    public boolean isSdkError() {
        return true;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    @Override
    public String toString() {
        // Produces for example TYPE(SOURCE), info='…', developerInfo='…', exception='…', leaving
        // out each part that is null.
        StringBuilder str = new StringBuilder();
        str.append(mErrorType);
        str.append("(").append(mErrorSource).append(")");

        if(mInfo != null) {
            str.append(", info='").append(mInfo).append('\'');
        }

        if(mDeveloperInfo != null) {
            str.append(", developerInfo='").append(mDeveloperInfo).append('\'');
        }

        if(mException != null) {
            str.append(", exception='").append(mException.getLocalizedMessage()).append('\'');
        }

        return str.toString();
    }
}
