/*
 * Declares one check: whether a ticket number string is valid.
 */
package ifac.td.taxi.billing.validation;

public interface Validator {
    boolean isValid(String ticketNumber);
}
