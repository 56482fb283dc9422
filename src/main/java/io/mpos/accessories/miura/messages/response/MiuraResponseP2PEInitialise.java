/*
 * Checks the status of a P2PE initialise reply. It throws MiuraResponseException with a specific
 * message for each known failure code, so unlike the import response, a failed reply never yields
 * an object.
 */
package io.mpos.accessories.miura.messages.response;

/**
 * @hide
 */
public class MiuraResponseP2PEInitialise extends MiuraResponse {
    
    private MiuraResponseP2PEInitialise(MiuraResponse response) throws MiuraResponseException {
        super(response);
        
        // Any code other than SW_CODE_OK throws, so validate() below runs only for it.
        if (response.getSWCode() != SW_CODE_OK) {
            // The cases are compared against the whole getSWCode() value, not against getSw2() as
            // in the import response. Values other than 0xE0 to 0xE5 give "Unknown error".
            switch (response.getSWCode()) {
                case 0xE0:
                    throw new MiuraResponseException(this, "P2PE: System file/certificate missing.");
                case 0xE1:
                    throw new MiuraResponseException(this, "P2PE: Failed to generate RSA key");
                case 0xE2:
                    throw new MiuraResponseException(this, "P2PE: Failed to load RSA key");
                case 0xE3:
                    throw new MiuraResponseException(this, "P2PE: Failed to create RSA Certificate");
                case 0xE4:
                    throw new MiuraResponseException(this, "P2PE: Failed to prepare output files");
                case 0xE5:
                    throw new MiuraResponseException(this, "P2PE: Internal error, contact Miura Systems - this is very bad");
                default:
                    throw new MiuraResponseException(this, "Unknown error");
            }
        }


        validate();
    }

    public static MiuraResponseP2PEInitialise wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseP2PEInitialise(response);
    }

}
