/*
 * Tells the backend which applications, firmware, software and encryption state a reader now
 * carries, by posting to readers/{accessoryID}/updates. The constructor converts each of the four
 * parts of the AccessoryUpdateInfo with DTOConversionHelper and combines them into one payload.
 * execute sends that payload and passes the data-status response to the typed callback. Nothing
 * goes over the network until execute is called.
 */
package io.mpos.accessory.service;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.processing.workflow.accessory.AccessoryUpdateInfo;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendNotifyAccessoryWasUpdatedServicePayloadDTO;

public class NotifyAccessoryUpdatedService extends MerchantAuthenticatedRequest{

	private final BackendNotifyAccessoryWasUpdatedServicePayloadDTO payload;

    public NotifyAccessoryUpdatedService(DeviceInformation deviceInformation, ResponseCallback<BackendDataStatusResponseDTO> callback, ProviderMode providerMode, ProviderOptions providerOptions, String accessoryID, AccessoryUpdateInfo accessoryUpdateInfo) {
        super(deviceInformation, callback, providerMode, providerOptions);
        setPath("readers/"+accessoryID+"/updates");

        // Each part is converted separately. accessoryUpdateInfo must be non-null, or the
        // constructor throws a NullPointerException before any request exists.
        DTOConversionHelper conversionHelper = new DTOConversionHelper();
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO applications = conversionHelper.createComponentInformationDTOFromComponentInformation(accessoryUpdateInfo.getApplicationsInformation());
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO firmware = conversionHelper.createComponentInformationDTOFromComponentInformation(accessoryUpdateInfo.getFirmwareInformation());
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO software = conversionHelper.createComponentInformationDTOFromComponentInformation(accessoryUpdateInfo.getSoftwareInformation());
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO encryptionInformationDTO = conversionHelper.createEncryptionInformationDTOFromEncryptionInformation(accessoryUpdateInfo.getEncryptionInformation());
		// The payload constructor takes encryption first, then applications, firmware and
		// software. This differs from the order in which the parts are converted above, so keep it
		// when editing.
		this.payload = new BackendNotifyAccessoryWasUpdatedServicePayloadDTO(encryptionInformationDTO,applications,firmware,software);
        this.accessoryId = accessoryID;
    }

    @Override
    public void execute() {
		String url = getUrl();
		sendPost(url, this.payload, BackendDataStatusResponseDTO.class);
	}

}
