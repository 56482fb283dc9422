package es.lorlavan.paysys.Operative.Managers;

/** A deferred-payment offer of the host; the app declines every one (see RedCLSPinPadInterface). */
public class RedCLSDeferPaymentData {
}
