package ifac.td.taxi.event.trip;

import ifac.td.taxi.notification.Notification;

/**
 * Posted when the CSV to be sent by e-mail is written.
 */
public class SendEmailCsvGeneratedEvent extends Notification {
}
