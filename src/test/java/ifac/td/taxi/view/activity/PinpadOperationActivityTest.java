/*
 * Drives PinpadOperationActivity against the simulated pinpad of PinpadBench, with a sleeping
 * clock shadow in place. Each test calls start first, which creates the bench and then opens the
 * screen the way the payment screen does. The screen opens through Navigator from a throwaway
 * caller, for an amount of 1250. The tests present cards, wait with bench.await and click the
 * screen's grid buttons. They then check the result intent, the bench's broadcasts and the service
 * actions. setUp fixes the serial numbers before every test, and tearDown closes the bench that
 * start created.
 */
package ifac.td.taxi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.td.taxi.MeterConfig;

import es.ralbevio.pagomovil.service.PinpadBench;
import es.ralbevio.pagomovil.service.PinpadService;
import es.ralbevio.pagomovil.service.ShadowSleepingSystemClock;

import ifac.td.taxi.R;
import ifac.td.taxi.navigation.Navigator;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSleepingSystemClock.class)
public class PinpadOperationActivityTest {
	/**
	 * Created by start and reused by any later open in the same test.
	 */
	private PinpadBench bench;
	private PinpadOperationActivity activity;

	@Before
	public void setUp() {
		// Gives the Lorlavan pinpad the bench's own serial number.
		PinPadLorlavan.setSerialNumber(PinpadBench.SERIAL);
		MeterConfig.setSerial("1234");
	}

	@After
	public void tearDown() {
		bench.close();
	}

	/** Opens the screen as the payment screen does (Navigator), returns the request code used. */
	private int start(int pinpadAppVersion, boolean refund) throws Exception {
		// The app version decides the flow: 102510 leads to a card read, and 102509 leads to an
		// update offer.
		bench = new PinpadBench(pinpadAppVersion);
		return open(refund);
	}

	private int open(boolean refund) {
		// This caller only exists to capture the intent that Navigator starts. Robolectric does
		// not launch it, so the activity is built from that intent by hand.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		if (refund) Navigator.openPinpadForRefund(caller, 1250);
		else Navigator.openPinpadForPayment(caller, 1250);
		ShadowActivity.IntentForResult opened = shadowOf(caller).getNextStartedActivityForResult();
		activity = Robolectric.buildActivity(PinpadOperationActivity.class, opened.intent).setup().get();
		// The code is 24 for a payment and 25 for a refund.
		return opened.requestCode;
	}

	private void start(int pinpadAppVersion) throws Exception {
		start(pinpadAppVersion, false);
	}

	@Test
	public void paymentReturnsTheSubscriberOfTheCardRead() throws Exception {
		assertEquals(24, start(102510, false));
		// The card number "1234000500070001" yields subscriber "0005" and user "0007". The name
		// comes from between the carets.
		bench.pinpad.presentPrivateCard("%B1234000500070001^GARCIA/ANA^3012?", "1234000500070001=3012");
		// The pinpad works asynchronously, so the test polls until the screen finishes instead of
		// asserting at once.
		bench.await(activity::isFinishing);

		assertEquals(1250, bench.pinpad.getAmount());
		assertEquals(Arrays.asList("END 0", "END 1"), bench.broadcasts);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		assertEquals("0005", result.getStringExtra(PinpadOperationActivity.EXTRA_SUBSCRIBER));
		assertEquals("0007", result.getStringExtra(PinpadOperationActivity.EXTRA_USER));
		assertEquals("GARCIA/ANA", result.getStringExtra(PinpadOperationActivity.EXTRA_NAME));
	}

	@Test
	public void refundReadsTheCardUnderItsOwnRequestCode() throws Exception {
		assertEquals(25, start(102510, true));
		bench.pinpad.presentPrivateCard("%B1234000900020001^LOPEZ/LUIS^3012?", "1234000900020001=3012");
		bench.await(activity::isFinishing);

		assertEquals(Arrays.asList("END 0", "END 1"), bench.broadcasts);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("0009", shadowOf(activity).getResultIntent().getStringExtra(PinpadOperationActivity.EXTRA_SUBSCRIBER));
	}

	/** Job 23: once a payment has ended, the next one connects to the pinpad again and reads its own card. */
	@Test
	public void secondPaymentReadsItsOwnCard() throws Exception {
		start(102510);
		bench.pinpad.presentPrivateCard("%B1234000500070001^GARCIA/ANA^3012?", "1234000500070001=3012");
		bench.await(activity::isFinishing);
		bench.await(() -> bench.service == null); // the pinpad ends the operation on the screen's stop: the service stops
		// Reuses the same bench, so the second payment must reconnect to the same simulated
		// pinpad.
		open(false);
		bench.pinpad.presentPrivateCard("%B1234000900020001^LOPEZ/LUIS^3012?", "1234000900020001=3012");
		bench.await(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("0009", shadowOf(activity).getResultIntent().getStringExtra(PinpadOperationActivity.EXTRA_SUBSCRIBER));
	}

	@Test
	public void cancelWhileWaitingForTheCardEndsCanceledAndStopsThePinpad() throws Exception {
		start(102510);
		// Waiting until the amount has reached the pinpad makes the cancel land while the screen
		// waits for a card.
		bench.await(() -> bench.pinpad.getAmount() == 1250);
		click(0);
		bench.await(() -> bench.serviceActions.contains(PinpadService.ACTION_STOP));

		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// On a cancel, the data extra is an empty string.
		assertEquals("", shadowOf(activity).getResultIntent().getStringExtra(PinpadOperationActivity.EXTRA_DATA));
		// Exactly these three service actions, in this order, with no read in between.
		assertEquals(Arrays.asList(PinpadService.ACTION_START, PinpadService.ACTION_OPERATION_REQUEST,
				PinpadService.ACTION_STOP), bench.serviceActions);
	}

	@Test
	public void outdatedPinpadAppIsUpdatedWhenAccepted() throws Exception {
		start(102509);
		// The click must wait for "END 0", or it could hit the grid before the update choice is
		// offered.
		bench.await(() -> bench.broadcasts.contains("END 0"));
		click(0);
		bench.await(() -> bench.broadcasts.contains("STATUS 23"));

		// No card read happens on this path, only the update statuses after "END 0".
		assertEquals(Arrays.asList("END 0", "STATUS 22", "STATUS 23"), bench.broadcasts);
		TextView content = activity.findViewById(R.id.messageContentTV);
		assertEquals(activity.getString(R.string.pinpad_actualizacion_finalizada), content.getText().toString());
	}

	/**
	 * Gets the view that the grid's adapter builds for the given position and clicks it, without
	 * needing a layout pass. Position 0 cancels the card wait but accepts the update.
	 */
	private void click(int button) {
		GridView buttons = activity.findViewById(R.id.gridviewokcancel);
		buttons.getAdapter().getView(button, null, buttons).performClick();
	}
}
