/*
 * Transforms an amount using modulus and exponent values fixed from the key bytes at construction.
 * transform gets a per-transaction offset from diversify, splits the amount into base-mod digits,
 * and raises each digit to exp modulo mod, shifted by that offset. It then joins the digits back
 * into an unsigned byte array.
 */
package es.lorlavan.movilidad.hcems.ssm;

import java.math.BigInteger;
import java.util.ArrayList;

public class AntiLift {

    private BigInteger     mod;
    private BigInteger     exp;

    public AntiLift(final byte[] pRsaKey) {

        // The first half of the key is read as the unsigned modulus and the second half as the
        // exponent; with an odd key length, the last byte goes to neither.
        final byte[] mod = new byte[(pRsaKey.length / 2)];
        final byte[] exp = new byte[(pRsaKey.length / 2)];
        System.arraycopy(pRsaKey, 0, mod, 0, (pRsaKey.length / 2));
        System.arraycopy(pRsaKey, (pRsaKey.length / 2), exp, 0, (pRsaKey.length / 2));
        this.mod = new BigInteger(1, mod);
        this.exp = new BigInteger(1, exp);
    }

    private BigInteger diversify(final byte[] pTrxId) {

        BigInteger diversifier = BigInteger.ZERO;
        final BigInteger div = BigInteger.ONE.shiftLeft(120);
        BigInteger currentAmount = new BigInteger(1, pTrxId);
        final ArrayList<BigInteger> bigAmountParts = new ArrayList<BigInteger>();
        // Splits the id into 120-bit chunks and XORs them together: an id worth 2^120 + 5 splits
        // into 5 and 1, giving 4. An id of zero gives no chunks and a zero diversifier.
        while (currentAmount.compareTo(div) == 1) {
            bigAmountParts.add(currentAmount.mod(div));
            currentAmount = currentAmount.divide(div);
        }
        if (currentAmount.compareTo(BigInteger.ZERO) == 1) {
            bigAmountParts.add(currentAmount);
        }
        for (final BigInteger bigInteger : bigAmountParts) {
            diversifier = diversifier.xor(bigInteger);
        }
        return diversifier;
    }

    public byte[] transform(final byte[] pAmount, final byte[] pTrxId) {

        final BigInteger diversifier = diversify(pTrxId);
        BigInteger currentAmount = new BigInteger(1, pAmount);
        final ArrayList<BigInteger> bigAmountParts = new ArrayList<BigInteger>();
        while (currentAmount.compareTo(mod) == 1) {
            bigAmountParts.add(currentAmount.mod(mod));
            currentAmount = currentAmount.divide(mod);
        }
        if (currentAmount.compareTo(BigInteger.ZERO) == 1) {
            bigAmountParts.add(currentAmount);
        }
        BigInteger encAmount = BigInteger.ZERO;
        // Digits are stored lowest first and rebuilt highest first by multiplying by mod before
        // each add; with mod 7, an amount of 20 splits into [6, 2]. Digit i is offset by
        // diversifier^(i+1) mod mod, shifted right by 8 bits.
        for (int i = (bigAmountParts.size() - 1); i >= 0; i--) {
            encAmount = encAmount.multiply(mod);
            final BigInteger prevcontribution = diversifier.modPow(BigInteger.valueOf(i + 1), mod).shiftRight(8);
            final BigInteger newcontribution = bigAmountParts.get(i).subtract(prevcontribution).mod(mod).modPow(exp,
                    mod).add(prevcontribution).mod(mod);
            encAmount = encAmount.add(newcontribution);
        }
        // A zero amount has no digits, so toByteArray gives a single 0 and the result is an empty
        // array.
        byte[] encAmountAr = encAmount.toByteArray();
        // Quita el byte de signo que añade toByteArray
        if (encAmountAr[0] == 0) {
            final byte[] encAmountAux = new byte[encAmountAr.length - 1];
            System.arraycopy(encAmountAr, 1, encAmountAux, 0, encAmountAr.length - 1);
            encAmountAr = encAmountAux;
        }
        return encAmountAr;
    }
}
