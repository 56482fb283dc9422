package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import com.google.gson.Gson;

import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.clientServicesSSM.RedCLSEnrollmentLibrary;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;

/**
 * A transparent-login request: its fields as JSON, signed with the downloaded white-box library
 * (no signature before that library exists).
 */
public abstract class RedCLSLoginTransPetition {

	public String getPetition() {
		Gson gson = new Gson();
		PetitionData petition = new PetitionData();
		petition.setMensaje(gson.toJson(this));
		petition.setFirma(RedCLSEnrollmentLibrary.signMessage(RedCLSMerchantConfigurationManager.context.getFilesDir().getPath()
				+ "/libWhitebox.so", petition.getMensaje()));
		return gson.toJson(petition);
	}
}
