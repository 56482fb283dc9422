/*
 * Carries a list of typed parameters as an encrypted Base64 message. The constructor decodes a
 * received message with the decryptor. The add calls queue outgoing values as TLVs, and toString
 * encrypts them with the encryptor under a fresh random nonce. Incoming values and outgoing TLVs
 * are kept apart, so the getters see only what the constructor decoded.
 */
package es.lorlavan.movilidad.utils;

import android.annotation.SuppressLint;
import android.util.Base64;

import es.lorlavan.movilidad.hcems.cca.utils.HexUtils;
import es.lorlavan.movilidad.hcems.ssm.AntiLift;

import java.security.SecureRandom;
import java.util.ArrayList;

public class Params {

	ArrayList<TLV> tlvs = null;
	ArrayList<Object> Values = null;

	@SuppressLint("TrulyRandom")
	private final SecureRandom random = new SecureRandom();

	private AntiLift encryptor = null;
	private AntiLift decryptor = null;
	
	public Params(String data, AntiLift encryptor, AntiLift decryptor) {
		this.encryptor = encryptor;
		this.decryptor = decryptor;
		this.tlvs = new ArrayList<TLV>();
		
		if (data != null) {
			//• 1 TLV raíz constructed con uno o más OCTET STRING
			TLV aux = new TLV();
			aux.parse(Base64.decode(data, Base64.NO_WRAP));
			// Tag 4 is OCTET STRING, and the first one found is the nonce handed to the decryptor.
			ArrayList<TLV>  TLVS= aux.getSubTLV(4);
			// Nonce
			byte[] Nonce = TLVS.get(0).getValue();
			//• El segundo OCTET STRING contiene los parámetros cifrados
			if (TLVS.size() > 1) {
				byte[] param = decryptor.transform(TLVS.get(1).getValue(), Nonce);
				
				aux = new TLV();
				aux.parse(param);
				
				// Values end up grouped by type, strings first, then integers, booleans and byte
				// arrays, each group in message order. This list stays null when the message has
				// no second OCTET STRING.
				Values = new ArrayList<Object>();
				ArrayList<TLV> found = aux.getSubTLV(19);
				if (found != null) {
					for (TLV tlv : found){
						Values.add(new String ( tlv.getValue()));
					}
				}
				found = aux.getSubTLV(2);
				if (found != null) {
					for (TLV tlv : found) {
						Values.add(Formatter.byteArray2long(tlv.getValue() ));
					}
				}
				found = aux.getSubTLV(1);
				if (found != null) {
					for (TLV tlv : found) {
						// Any non-zero first byte reads as true, which matches the 0xFF that
						// add(boolean) writes.
						Values.add((tlv.getValue()[0] != 0));
					}
				}
				found = aux.getSubTLV(4);
				if (found != null) {
					for (TLV tlv : found) {
						Values.add(tlv.getValue());
					}
				}
			}
		}
	}

	public void add(int value) {
		// The int is widened to long, so 300 is written as {0x01, 0x2C} and a negative value as 8
		// bytes.
		tlvs.add(new TLV (2, Formatter.long2byteArray(value)));
	}

	public void add(String value) { 
		add(value, false);
	}

	public void add(String value, boolean binary) {
		// Null and empty strings add nothing.
		if (value != null && value.isEmpty() == false) {
			if (binary == false) {
				tlvs.add(new TLV (19, value.getBytes()));
			} else {
				tlvs.add(new TLV (4, HexUtils.hexToByteArray(value)));
			}
		}
	}
	
	public void add(boolean value) {
		tlvs.add(new TLV (1, value ? new byte[]{(byte) 0xFF} : new byte[1]));
	}
	
	public void add(byte[] value) {
		tlvs.add(new TLV (4, value));
	}

	public byte[] getBinary(int num) {
		return (byte[])Values.get(num);
	}

	public boolean getBoolean(int num) {
		return (Values != null && num < Values.size() ? (Boolean)Values.get(num) : false );
	}
	
	public int getInt(int num) {
		// Integers are stored as Long, and the cast to int drops any high bits. An index past the
		// end gives -1.
		return (Values != null && num < Values.size() ? (int)(long)Values.get(num) : -1 );
	}
	
	public String getString(int num) {
		return (String)(Values != null && num < Values.size() ? Values.get(num) : null );
	}
	
	@Override
	public String toString() {
		//• 2 OCTET STRING en este orden:
		//•• Un campo aleatorio (nonce) de 16 bytes.
		//•• El conjunto de TLV con los parámetros, cifrado con el nonce.
		byte[] nonce = new byte[16];
		// A new nonce is drawn on each call, so two calls on the same object give different
		// strings.
		random.nextBytes(nonce);
		ArrayList<TLV> msg = new ArrayList<TLV>();
		msg.add(new TLV(4, nonce));
		// Tag 48 (0x30) has the constructed bit set, which the receiving parse needs to split the
		// parameters back into sub-TLVs.
		TLV tlv = new TLV(48);
		for (TLV tl : tlvs) {
			tlv.addTlv(tl);
		}
		byte[] aux = tlv.pack();
		
		aux = encryptor.transform(aux, nonce);
		msg.add(new TLV(4, aux));
		tlv = new TLV(48);
		for (TLV tl : msg) {
			tlv.addTlv(tl);
		}
		
		return Base64.encodeToString(tlv.pack(), Base64.NO_WRAP);
	}
}
