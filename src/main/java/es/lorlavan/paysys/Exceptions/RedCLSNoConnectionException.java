package es.lorlavan.paysys.Exceptions;

/** The device has no network connection. */
public class RedCLSNoConnectionException extends Exception {
}
