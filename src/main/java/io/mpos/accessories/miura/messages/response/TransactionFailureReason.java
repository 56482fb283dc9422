/*
 * Maps failure status bytes to named reasons, with Unknown as the fallback.
 */
package io.mpos.accessories.miura.messages.response;

public enum TransactionFailureReason {
    Unknown((byte)(0xff)),
    InvalidDataInAPDU((byte)0x21),
    TerminalNotReady((byte)0x22),
    InvalidCardOrNoCardResponse((byte)0x25),
    AlreadyInProgress((byte)0x26),
    DataMissingFromAPDU((byte)0x27),
    MissingFile((byte)0x2a),
    ICCReadError((byte)0x30),
    InvalidIssuerPublicKey((byte)0x40),
    UnsupportedCard((byte)0x28),
    NoSmartCard((byte)0x23),
    UserCanceled((byte)0x41),
    NFCTimedOut((byte)0x42),
    NFCOtherInterfaceIccUsed((byte)0x43),
    NFCOtherInterfaceMagstripeUsed((byte)0x44),
    NFCFallbackToICCorMSR((byte)0xC1),
    NFCRestartNFC((byte)0xC2),
    NFCFallbackToICCOnly((byte)0xC3),
    NFCError((byte)0xCF);


    private byte code;

    TransactionFailureReason(byte code) {
        this.code = code;
    }

    /**
     * Linear scan in declaration order. Every code is distinct, so the order does not change the
     * result. Bytes are compared signed, so 0xC1 arrives as -63 and still matches
     * NFCFallbackToICCorMSR. Any unlisted byte, and 0xFF itself, gives Unknown.
     */
    public static TransactionFailureReason fromCode(byte code) {
        for (TransactionFailureReason reason : values()) {
            if (reason.code == code) {
                return reason;
            }
        }

        return Unknown;
    }
}
