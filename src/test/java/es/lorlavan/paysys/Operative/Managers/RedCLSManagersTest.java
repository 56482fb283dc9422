/*
 * Runs the pinpad library's login, sale, refund, password change and transparent-login calls
 * against a local PaymentHost, and against a PinPadDevice reached through a Bluetooth shadow.
 * setUp registers one user, stores the host's address in the RedCLSConfiguration preferences under
 * HOST_URL_2 and grants Bluetooth permission. It also presents one bonded device whose name
 * carries the pinpad serial. tearDown stops the host. The sale helper initialises a
 * RedCLSPinPadManager on a terminal taken from the login response, then runs a card operation for
 * the given amount.
 */
package es.lorlavan.paysys.Operative.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Operative.RedCLSPinPadInterface;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSMainClientService;
import es.lorlavan.standin.PaymentHost;
import es.lorlavan.standin.PinPadDevice;

import ifac.td.taxi.ShadowBluetoothStandIn;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The pinpad library against the pinpad and payment host stand-ins (sales up to 100,00 EUR approved). */
@RunWith(RobolectricTestRunner.class)
public class RedCLSManagersTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Both test amounts, 12,50 and 30,00, are below the 100,00 EUR limit of the class note.
	 */
	private final PaymentHost host = new PaymentHost("999008881", "TAXI 1234", 10000);

	@Before
	public void setUp() throws Exception {
		host.addUser("taxista", "clave1", false);
		// commit stores the value returned by host.start() synchronously, before any test logs in.
		context.getSharedPreferences("RedCLSConfiguration", 0).edit().putString("HOST_URL_2", host.start()).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// The name carries the serial 123456, the same serial given to RedCLSPinPadManager and to
		// the PinPadDevice.
		shadowOf(device).setName("PINPAD 123456");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Connections to this address are answered by a PinPadDevice with a card number. The
		// receipt test expects that number masked, showing only its first four and last four
		// digits.
		ShadowBluetoothStandIn.attach("00:11:22:33:44:55", new PinPadDevice("123456", "4548812049400004", "VISA", true)::serve);
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	private RedCLSLoginSsmResponse login(String password) {
		return RedCLSMerchantConfigurationManager.login(new RedCLSLoginData(context, "taxista", password));
	}

	/**
	 * Fails the test unless inicializarPinPad returns status 0, so a card operation only runs on
	 * an initialised pinpad. The callbacks do nothing and return null for the DCC and
	 * deferred-payment selections.
	 */
	private RedCLSOperativeWithCardResponse sale(RedCLSTerminalData terminal, double amount) {
		RedCLSPinPadManager pinPad = new RedCLSPinPadManager(new RedCLSPinPadInterface() {
			public void actualizacionEstadoOperacion(String status) { }
			public void conexionPinPadRealizada() { }
			public Context getContext() { return context; }
			public void pinPadNoEncontrado() { }
			public String seleccionMonedaPagoDCC(RedCLSDccSelectionData data) { return null; }
			public String selectionDeferPayment(RedCLSDeferPaymentData data) { return null; }
		}, "123456", terminal);
		assertEquals(0, pinPad.inicializarPinPad().getStatus());
		return pinPad.operativaConTarjeta(new RedCLSOperativeWithCardData(amount, null));
	}

	@Test
	public void saleUnderTheLimitIsApprovedWithItsReceipt() {
		// Logs in, takes the first terminal of the first merchant and sells 12,50.
		RedCLSOperativeWithCardResponse response = sale(login("clave1").getMerchantList().get(0).getTerminalList().get(0), 12.5);

		assertEquals(0, response.getStatus());
		assertTrue(response.isReceiptRequired());
		String receipt = response.getTransaction().getTicket(true);
		// Receipt lines are separated by a lone CR. The first three lines carry the operation, the
		// merchant name, the merchant number and the terminal.
		assertTrue(receipt, receipt.startsWith("VENTA\rCOMERCIO: TAXI 1234\rFUC: 999008881 TERMINAL: 1\r"));
		assertTrue(receipt, receipt.contains("TARJETA: 4548********0004 VISA\r"));
		// The authorisation code is read from the response, so only its position on the receipt is
		// fixed. An amount of 12.5 prints as 12,50 EUR, with a decimal comma.
		assertTrue(receipt, receipt.contains("AUTORIZACION: " + response.getTransaction().getCodAutorizacion() + "\rIMPORTE: 12,50 EUR\rVERIFICADO POR PIN\r"));
	}

	@Test
	public void approvedSaleIsRefundedOnce() {
		RedCLSTerminalData terminal = login("clave1").getMerchantList().get(0).getTerminalList().get(0);
		// A sale of 30 supplies the transaction that the refunds below refer to.
		RedCLSTransactionData sale = sale(terminal, 30).getTransaction();

		RedCLSRefundResponse refund = RedCLSRefundManager.peticionDevolucion(context, new RedCLSRefundData(terminal, sale));
		assertEquals(0, refund.getStatus());
		assertTrue(refund.getTransaction().getTicket(false), refund.getTransaction().getTicket(false).startsWith("DEVOLUCION\r"));
		assertEquals("30,00 EUR", refund.getTransaction().getImporteTexto());
		// Refunding the same sale a second time must give a non-zero status.
		assertNotEquals(0, RedCLSRefundManager.peticionDevolucion(context, new RedCLSRefundData(terminal, sale)).getStatus());
	}

	@Test
	public void changedPasswordReplacesTheOldOne() {
		login("clave1");
		// changePass signals success with code 0.
		assertEquals(0, RedCLSMerchantConfigurationManager.changePass(new RedCLSChangePassData(context, "taxista", "clave1", "clave2")).getCode());

		assertNotEquals(0, login("clave1").getCode());
		// A refused login also comes with an empty merchant list, so the old password reaches no
		// terminal.
		assertTrue(login("clave1").getMerchantList().isEmpty());
		assertEquals(0, login("clave2").getCode());
	}

	/** Job 47: the client service turns off this terminal's transparent login, and the host confirms it. */
	@Test
	public void disableLoginTransIsConfirmedByTheHost() {
		assertTrue(RedCLSMainClientService.disableLoginTrans(context));
	}
}
