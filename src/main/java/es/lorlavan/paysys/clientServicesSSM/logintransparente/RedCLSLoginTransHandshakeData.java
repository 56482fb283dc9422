package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import es.lorlavan.movilidad.hcems.cca.utils.HexUtils;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.KeyAgreement;

/**
 * The key exchange with the server: a fresh EC key pair on the chosen curve, whose public key
 * (X.509, hex) the request carries; the private key (PKCS#8, hex) is kept under "privatekey" of
 * the LoginTrans preferences for the OTP.
 */
public class RedCLSLoginTransHandshakeData extends RedCLSLoginTransPetition {

	private String curveName;
	private String publicKey;
	private transient String privateKey;
	private transient KeyAgreement aKeyAgree;

	public void setCurveName(String curveName) {
		this.curveName = curveName;
	}

	@Override
	public String getPetition() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
			generator.initialize(new ECGenParameterSpec(curveName));
			KeyPair pair = generator.generateKeyPair();
			publicKey = HexUtils.byteArrayToHexString(pair.getPublic().getEncoded());
			privateKey = HexUtils.byteArrayToHexString(pair.getPrivate().getEncoded());
			RedCLSMerchantConfigurationManager.context.getSharedPreferences("LoginTrans", 0).edit().putString("privatekey", privateKey).commit();
		} catch (Exception e) {
			publicKey = null;
		}
		return super.getPetition();
	}

	public void initData() {
		try {
			aKeyAgree = KeyAgreement.getInstance("ECDH");
		} catch (Exception e) {
			aKeyAgree = null;
		}
	}

	public KeyAgreement getaKeyAgree() {
		return aKeyAgree;
	}

	public String getPrivateKey() {
		return privateKey;
	}
}
