package es.lorlavan.paysys.Operative.Managers;

/** Outcome of sending a signature: status 0 when the host stored it with the operation. */
public class RedCLSSignatureResponse extends RedCLSManagerResponse {
}
