/*
 * Stand-in for the bank host behind PinpadService, a server. Registered for the service's REQUEST.FOR.HOST
 * broadcast, it answers each host request (EXTRA_MESSAGE: the pinpad's 7001 message) with a 7000 message,
 * sent back to the service as RESPONSE.FROM.HOST. After its id and length a request holds "V006", the MTI
 * (2 BCD bytes) at 12, a bitmap of 8 bytes, the processing code (3 BCD bytes) at 22 and the amount in cents
 * (6 BCD bytes) at 25. The answer repeats these with the MTI plus 10 and adds a response code: "00"
 * (approved) for a financial request (1200) of a sale (000000) or refund (200000) over zero, "13" (invalid
 * amount) for zero, "12" (invalid transaction) otherwise.
 */
package es.ralbevio.standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.ralbevio.pagomovil.service.PinpadService;

import java.nio.charset.StandardCharsets;

public class PinpadHost extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] request = intent.getByteArrayExtra(PinpadService.EXTRA_MESSAGE);
		boolean known = request[12] == 0x12 && request[13] == 0x00
				&& (request[22] == 0x00 || request[22] == 0x20) && request[23] == 0x00 && request[24] == 0x00;
		boolean zero = true;
		for (int i = 25; i < 31; i++) zero &= request[i] == 0;
		String code = !known ? "12" : zero ? "13" : "00";

		byte[] answer = new byte[33];
		System.arraycopy("70000033".getBytes(StandardCharsets.US_ASCII), 0, answer, 0, 8);
		System.arraycopy(request, 8, answer, 8, 23);
		answer[13] += 0x10;
		answer[31] = (byte) code.charAt(0);
		answer[32] = (byte) code.charAt(1);

		Intent response = new Intent(PinpadService.ACTION_HOST_MESSAGE);
		response.setPackage(context.getPackageName());
		response.putExtra(PinpadService.EXTRA_MESSAGE, answer);
		context.startService(response);
	}
}
