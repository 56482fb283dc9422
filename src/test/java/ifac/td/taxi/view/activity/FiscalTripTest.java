package ifac.td.taxi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.EditText;
import android.widget.GridView;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Locale;

import ifac.td.taxi.R;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.standin.DispatchCentre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Portuguese receipts of meter trips: the main screen's "Ticket", the client's NIF, the signed chain. */
@RunWith(RobolectricTestRunner.class)
public class FiscalTripTest {

	private final MeterTripTest trips = new MeterTripTest();
	private DispatchCentre centre;

	@Before
	public void startShiftWithThePortugueseAccount() throws Exception {
		centre = new DispatchCentre("localhost", "bravocpd", "bravocpdpw");
		centre.start();
		trips.phone = "351912345";
		trips.password = "2468";
		trips.startShiftWithTheMeter("TX40-0505");
		// the fiscal service asks the centre for its last sequence; receipts wait for the answer
		String asked = "";
		for (int i = 0; i < 60 && !asked.contains("M79SQ"); i++) {
			byte[] frame = centre.nextFrame(0);
			asked = frame == null ? "" : new String(frame, 2, frame.length - 2, StandardCharsets.ISO_8859_1);
			trips.tickUntil(() -> true);
		}
		centre.send("taxi1", "M82", "SQ04#0");
		trips.tickUntil(() -> !FiscalState.isTicketTxPending() && FiscalState.readStateFile() == 5);
	}

	@After
	public void endShift() throws Exception {
		trips.endShift();
		centre.stop();
	}

	/** Job 39: two cash trips, each receipt with a NIF, each signs its own total, start and number after the other's hash. */
	@Test
	public void receiptsOfTwoTripsAreSignedInOneChain() throws Exception {
		String[] first = signedReceipt(1235);
		String[] second = signedReceipt(890);
		assertNotEquals(first[2], second[2]);
		verify(first, "12.35", "");
		verify(second, "8.90", first[4]);
	}

	/** A cash trip, then "Ticket" and the NIF: the signed fields {date, time, invoice number, amount, signature}. */
	private String[] signedReceipt(int fare) throws Exception {
		String before = FiscalState.getHashFull();
		trips.meterTrip(fare, 0, "");
		TDActivity main = trips.main;
		// the screen's poll redraws the buttons of the free state
		trips.tickUntil(() -> ((GridView) main.findViewById(R.id.gridview)).getAdapter().getItemId(8) == R.drawable.imprimir);
		Launcher.clickGridButton(main, R.id.gridview, 8);
		((EditText) main.findViewById(R.id.editTextNif)).setText("246813571");
		Launcher.clickGridButton(main, R.id.gridviewasknif, 0);
		trips.tickUntil(() -> !FiscalState.getHashFull().equals(before));
		assertEquals("246813571", FiscalState.getNif());
		return new String[] {FiscalState.getLastHash(), FiscalState.getTotalizer(), FiscalState.buildHashPart(true),
				String.format(Locale.US, "%d.%02d", FiscalState.getAmountCents() / 100, FiscalState.getAmountCents() % 100),
				FiscalState.getHashFull()};
	}

	private void verify(String[] receipt, String amount, String previous) throws Exception {
		assertEquals(amount, receipt[3]);
		assertTrue(receipt[0], receipt[0].matches("20\\d\\d-\\d\\d-\\d\\d"));
		assertTrue(receipt[1], receipt[1].matches("\\d\\d:\\d\\d:00"));
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(trips.server.fiscalKey());
		verifier.update((receipt[0] + ";" + receipt[0] + "T" + receipt[1] + ";" + receipt[2] + ";" + amount + ";" + previous).getBytes());
		assertTrue(verifier.verify(Base64.decode(receipt[4], Base64.NO_WRAP)));
	}
}
