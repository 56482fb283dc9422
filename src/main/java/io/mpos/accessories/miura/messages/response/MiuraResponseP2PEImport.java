/*
 * Maps the status of a P2PE key import reply to a readable error message instead of throwing for
 * it. For any non-OK code, the second status byte selects one of seven messages or "Unknown
 * error". validate() then runs for both OK and failed replies, so the object is still built when
 * the import failed.
 */
package io.mpos.accessories.miura.messages.response;

/**
 * @hide
 */
public class MiuraResponseP2PEImport extends MiuraResponse {

    private String errorMessage;

    private MiuraResponseP2PEImport(MiuraResponse response) throws MiuraResponseException {
        super(response);

        if (response.getSWCode() != SW_CODE_OK) {

            // Only SW2 is compared, so SW1 plays no part in choosing the message. For example, any
            // non-OK reply with SW2 0xE3 gets the transport key message.
            if (response.getSw2() == (byte)0xE0) {
                errorMessage = "P2PE: HSM file(s) missing";
            } else if (response.getSw2() ==  (byte)0xE1) {
                errorMessage = "P2PE: Failed to validate HSM.crt";
            } else if (response.getSw2() ==  (byte)0xE2) {
                errorMessage = "P2PE: Failed to load RSA key";
            } else if (response.getSw2() ==  (byte)0xE3) {
                errorMessage = "P2PE: Failed to validate transport key (kbpk files)";
            } else if (response.getSw2() ==  (byte)0xE4) {
                errorMessage = "P2PE: Failed to install DUKPT key";
            } else if (response.getSw2() ==  (byte)0xE5) {
                errorMessage = "P2PE: Failed to install the DUKPT initial key serial number";
            } else if (response.getSw2() ==  (byte)0xE6) {
                errorMessage = "P2PE: Internal error, contact Miura Systems - this is very bad";
            } else {
                // This covers every non-OK SW2 outside 0xE0 to 0xE6.
                errorMessage = "Unknown error";
            }

        }

        // For SW_CODE_OK, errorMessage stays null, so null means no error was decoded.
        validate();

    }

    public static MiuraResponseP2PEImport wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseP2PEImport(response);
    }


    public String getErrorMessage() {
        return errorMessage;
    }
}
