package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import es.lorlavan.movilidad.hcems.cca.utils.HexUtils;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransPetition;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/**
 * An auto-login with the merchant user's credentials. The request carries a fresh RSA public key
 * (X.509, hex), and the server encrypts the activation code it answers with it.
 */
public class RedCLSLoginTransAutoLoginData extends RedCLSLoginTransPetition {

	private String usuario;
	private String pwd;
	private String clavePublica;
	private transient KeyPair keys;

	public RedCLSLoginTransAutoLoginData(String usuario, String password) throws Exception {
		this.usuario = usuario;
		this.pwd = RedCLSCifradoUtil.SHA(password + usuario);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		clavePublica = HexUtils.byteArrayToHexString(keys.getPublic().getEncoded());
	}

	/** The activation code decrypted with the request's private key (RSA, PKCS#1), or null. */
	public String getMSG(Context context, String codAct) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			return new String(cipher.doFinal(HexUtils.hexToByteArray(codAct)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
