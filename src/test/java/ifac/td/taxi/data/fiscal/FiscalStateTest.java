/*
 * Checks that FiscalState signs a receipt with an RSA private key taken from the configuration.
 * The test creates a fresh 1024-bit key pair, encrypts the private key with FiscalState's own AES
 * key, and stores it Base64-encoded under portugal.src in TicketManager.config. It then sets the
 * receipt fields, builds the signed message and verifies the result with the matching public key.
 */
package ifac.td.taxi.data.fiscal;

import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.cybevel.config.ParameterMap;

import ifac.td.taxi.helper.TicketManager;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiscalStateTest {

    /**
     * A printed receipt is signed over "date;dateTtime;invoice;gross;previous hash", and its
     * signature becomes the next link of the chain.
     */
    @Test
    public void signatureCoversThePreviousHash() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // AES_KEY is private and is read by reflection, so the stored key is encrypted exactly as
        // FiscalState will decrypt it.
        Field keyField = FiscalState.class.getDeclaredField("AES_KEY");
        keyField.setAccessible(true);
        Cipher aes = Cipher.getInstance("AES");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((byte[]) keyField.get(null), "AES"));
        TicketManager.config = new ParameterMap();
        TicketManager.config.put("portugal.src",
                Base64.encodeToString(aes.doFinal(pair.getPrivate().getEncoded()), Base64.NO_WRAP));

        String previous = Base64.encodeToString(new byte[128], Base64.NO_WRAP);
        FiscalState.setHashFull(previous);
        FiscalState.setLastHash("2024-03-05");
        FiscalState.setTotalizer("14:30:00");
        FiscalState.setCertPath("01/FAC 0001/7");
        // The amount is given in cents, so 1234 appears in the signed text as 12.34.
        FiscalState.setAmountCents(1234);
        FiscalState.buildSignedMessage(true);

        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update(("2024-03-05;2024-03-05T14:30:00;01/FAC 0001/7;12.34;" + previous).getBytes());
        // The value FiscalState keeps as the full hash must verify as a SHA1withRSA signature over
        // that exact text.
        assertTrue(verifier.verify(Base64.decode(FiscalState.getHashFull(), Base64.NO_WRAP)));
    }
}
