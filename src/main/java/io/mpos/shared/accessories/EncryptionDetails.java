/*
 * Holds one state for each of three key sets of an accessory, generic, PIN and SRED, and each can
 * be read and replaced on its own through its getter and setter.
 */
package io.mpos.shared.accessories;

/**
 * States of the generic, PIN and SRED key sets of an accessory.
 */
public class EncryptionDetails {

    private EncryptionDetailsState mGenericState;
    private EncryptionDetailsState mPinState;
    private EncryptionDetailsState mSredState;

    /**
     * With no arguments, all three states start as UNKNOWN until they are set.
     */
    public EncryptionDetails() {
        this(EncryptionDetailsState.UNKNOWN, EncryptionDetailsState.UNKNOWN, EncryptionDetailsState.UNKNOWN);
    }

    /**
     * The states are stored as given, and nothing here rejects null.
     */
    public EncryptionDetails(EncryptionDetailsState genericState, EncryptionDetailsState pinState, EncryptionDetailsState sredState) {
        mGenericState = genericState;
        mPinState = pinState;
        mSredState = sredState;
    }

    public EncryptionDetailsState getGenericState() {
        return mGenericState;
    }

    public void setGenericState(EncryptionDetailsState genericState) {
        mGenericState = genericState;
    }

    public EncryptionDetailsState getPinState() {
        return mPinState;
    }

    public void setPinState(EncryptionDetailsState pinState) {
        mPinState = pinState;
    }

    public EncryptionDetailsState getSredState() {
        return mSredState;
    }

    public void setSredState(EncryptionDetailsState sredState) {
        mSredState = sredState;
    }
}
