package es.lorlavan.paysys.Operative.Managers;

/** Outcome of connecting to the pinpad; its response is the pinpad's description (serial, model, version). */
public class RedCLSInitPinPadResponse extends RedCLSManagerResponse {
}
