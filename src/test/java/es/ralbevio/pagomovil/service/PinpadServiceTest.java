package es.ralbevio.pagomovil.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.IntentFilter;

import es.ralbevio.standin.PinpadHost;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinpadServiceTest {
	private PinpadBench bench;

	@After
	public void tearDown() {
		bench.close();
	}

	@Test
	public void callerRunsBankPaymentThroughHost() throws Exception {
		bench = new PinpadBench(102510);
		bench.pinpad.presentBankCard();
		bench.app.registerReceiver(new PinpadHost(), new IntentFilter(PinpadService.ACTION_MESSAGE_FOR_HOST));

		PinpadService.start2(bench.app);
		bench.await(() -> bench.broadcasts.contains("END 0"));
		Intent operation = new Intent(PinpadService.ACTION_OPERATION_REQUEST).setPackage(bench.app.getPackageName());
		operation.putExtra(PinpadService.EXTRA_MESSAGE, "600000180000001250".getBytes());
		bench.app.startService(operation);
		bench.await(() -> bench.broadcasts.contains("END 20"));

		assertEquals(1250, bench.pinpad.getAmount());
		assertEquals(Arrays.asList("END 0", "HOST 3", "END 20"), bench.broadcasts);
		assertEquals(Arrays.asList(PinpadService.ACTION_START, PinpadService.ACTION_OPERATION_REQUEST,
				PinpadService.ACTION_HOST_MESSAGE), bench.serviceActions);
	}
}
