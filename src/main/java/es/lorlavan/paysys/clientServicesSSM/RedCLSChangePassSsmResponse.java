package es.lorlavan.paysys.clientServicesSSM;

/** Answer to a password change: code 0 when the new password was stored. */
public class RedCLSChangePassSsmResponse extends RedCLSGenericLibraryResponse {
}
