/*
 * Declares two no-argument notifications, one for a start and one for a stop.
 */
package ifac.td.taxi.service;

public interface BravoServiceCallback {
   void onStarted();
   void onStopped();
}
