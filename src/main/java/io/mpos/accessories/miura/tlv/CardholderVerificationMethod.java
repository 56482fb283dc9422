/*
 * Maps the single code byte of a cardholder verification status onto named constants, and falls
 * back to UNKNOWN for codes it does not list.
 */
package io.mpos.accessories.miura.tlv;

public enum CardholderVerificationMethod {

    OFFLINE_PIN_PLAINTEXT((byte) 0x01),
    ONLINE_PIN_ENCIPHERED((byte) 0x02),
    CUSTOMER_DEVICE_CVM((byte) 0x03),
    OFFLINE_PIN_ENCIPHERED((byte) 0x04),
    NO_CVM((byte) 0x1F),
    NO_CVM_2(((byte) 0x00)),
    UNKNOWN((byte) 0xFF);

    private byte code;

    CardholderVerificationMethod(byte code) {
        this.code = code;
    }

    /**
     * Scans values() in declaration order. For example, 0x04 gives OFFLINE_PIN_ENCIPHERED, while
     * 0x05 matches nothing and gives UNKNOWN.
     */
    public static CardholderVerificationMethod fromCode(byte code) {
        for(CardholderVerificationMethod method : values()) {
            if (method.code == code)
                return method;
        }
        return UNKNOWN;
    }

}
