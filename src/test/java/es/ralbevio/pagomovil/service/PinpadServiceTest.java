/*
 * Runs PinpadService through PinpadBench and checks the order of the broadcasts recorded and of
 * the intents delivered to the service. Each test builds its own bench with app version 102510.
 * That is not below the update threshold the bench notes, so no update is offered. tearDown
 * destroys any service instance still alive.
 */
package es.ralbevio.pagomovil.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import es.ralbevio.standin.PinpadHost;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * ShadowSleepingSystemClock replaces SystemClock, so the service's sleeps pass in real time as
 * well as on the Robolectric clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSleepingSystemClock.class)
public class PinpadServiceTest {
	private PinpadBench bench;

	@After
	public void tearDown() {
		bench.close();
	}

	/** Starts the service and, once the pinpad is ready, asks it for a payment of 12.50. */
	private void startPaymentOf1250() throws InterruptedException {
		PinpadService.start2(bench.app);
		bench.await(() -> bench.broadcasts.contains("END 0"));
		Intent operation = new Intent(PinpadService.ACTION_OPERATION_REQUEST).setPackage(bench.app.getPackageName());
		// The request payload ends in 1250, the amount the pinpad reports through getAmount in the
		// first test.
		operation.putExtra(PinpadService.EXTRA_MESSAGE, "600000180000001250".getBytes());
		bench.app.startService(operation);
	}

	@Test
	public void callerRunsBankPaymentThroughHost() throws Exception {
		bench = new PinpadBench(102510);
		bench.pinpad.presentBankCard();
		bench.app.registerReceiver(new PinpadHost(), new IntentFilter(PinpadService.ACTION_MESSAGE_FOR_HOST));

		startPaymentOf1250();
		// The operation must close with END 20 after the PinpadHost receiver has been sent the
		// HOST 3 message.
		bench.await(() -> bench.broadcasts.contains("END 20"));

		assertEquals(1250, bench.pinpad.getAmount());
		assertEquals(Arrays.asList("END 0", "HOST 3", "END 20"), bench.broadcasts);
		// Exactly three intents reached the service, in this order.
		assertEquals(Arrays.asList(PinpadService.ACTION_START, PinpadService.ACTION_OPERATION_REQUEST,
				PinpadService.ACTION_HOST_MESSAGE), bench.serviceActions);
	}

	@Test
	public void unreadableCardEndsTheOperationWithNoLaterTimeout() throws Exception {
		bench = new PinpadBench(102510);
		bench.pinpad.presentUnreadableCard();

		startPaymentOf1250();
		bench.await(() -> bench.broadcasts.contains("END 10"));
		// Moving the main looper's clock 170 s past END 10 must not add any broadcast, which a
		// timeout still pending would do.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));

		assertEquals(Arrays.asList("END 0", "END 10"), bench.broadcasts);
	}

	@Test
	public void hostAnswerAfterTheSessionEndedTimesOut() throws Exception {
		bench = new PinpadBench(102510);
		// A host answer sent with no session running is the only intent the service gets in this
		// test.
		Intent answer = new Intent(PinpadService.ACTION_HOST_MESSAGE).setPackage(bench.app.getPackageName());
		answer.putExtra(PinpadService.EXTRA_MESSAGE, "7000001000".getBytes());
		bench.app.startService(answer);
		bench.await(() -> bench.serviceActions.size() == 1);
		// Moving the clock 131 s must make the service end the operation with END 13, its only
		// broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(131));
		bench.await(() -> bench.broadcasts.contains("END 13"));

		assertEquals(Collections.singletonList("END 13"), bench.broadcasts);
	}
}
