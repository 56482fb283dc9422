/*
 * Empty base type that ErrorNotification and SuccessNotification extend without adding members.
 */
package ifac.td.taxi.notification;

public class Notification {
}
