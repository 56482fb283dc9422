/*
 * Checked exception that carries an int error code alongside the usual message and cause. Each
 * constructor passes its other arguments to the matching Exception constructor and stores the
 * code.
 */
package es.lorlavan.movilidad.hcems.interfaces.wcm.exceptions;

public class HceErrorException extends Exception {

    private static final long serialVersionUID = -5741284917467012733L;
    /**
     * Every constructor overwrites this default, and setErrorCode can change it after the
     * exception is built.
     */
    private int errorCode = 0;

    public HceErrorException(int pErrorCode) {
        super();
        errorCode = pErrorCode;
    }

    public HceErrorException(String pMessage, int pErrorCode) {
        super(pMessage);
        errorCode = pErrorCode;
    }

    public HceErrorException(String pMessage, Throwable pCause, int pErrorCode) {
        super(pMessage, pCause);
        errorCode = pErrorCode;
    }

    public HceErrorException(Throwable pCause, int pErrorCode) {
        super(pCause);
        errorCode = pErrorCode;
    }

    public int getErrorCode() {

        return errorCode;
    }

    public void setErrorCode(int pErrorCode) {

        errorCode = pErrorCode;
    }

}
