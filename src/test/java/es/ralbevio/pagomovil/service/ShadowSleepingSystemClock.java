package es.ralbevio.pagomovil.service;

import android.os.SystemClock;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Test helper: SystemClock.sleep takes its time, as on a device, and then moves Robolectric's clock on by it.
 * Robolectric's own sleep only moves the clock, so the pinpad session's polling loops, which end on the wall
 * clock, spun and moved it by minutes, past the pinpad screen's three-minute watchdog.
 */
@Implements(SystemClock.class)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
	}
}
