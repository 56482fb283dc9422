package es.lorlavan.paysys.clientServicesSSM.logintransparente.data;

import es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryResponse;

/** A transparent-login answer: code (0 = done) and description, as the merchant services answer them. */
public class ResponseData extends RedCLSGenericLibraryResponse {

	public ResponseData() {
		setCode(0);
	}
}
