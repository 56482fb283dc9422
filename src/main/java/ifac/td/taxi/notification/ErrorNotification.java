/*
 * Notification subtype that adds no members and differs only by type.
 */
package ifac.td.taxi.notification;

public class ErrorNotification extends Notification {
}
