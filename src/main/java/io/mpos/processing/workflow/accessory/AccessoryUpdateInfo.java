/*
 * Holds the firmware, software and application requirement lists installed by an update, together
 * with the accessory's encryption details, for the report to the backend. The constructor keeps
 * the given lists without copying them, so later changes to those lists show through the getters.
 * A list is null when AccessoryUpdateWorkflow skipped that step, because its field was never set.
 */
package io.mpos.processing.workflow.accessory;

import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

/**
 * What an update installed on an accessory, reported back to the backend.
 */
public class AccessoryUpdateInfo {

	private final List<WhitelistAccessoryRequirement> firmware;
	private final List<WhitelistAccessoryRequirement> software;
	private final List<WhitelistAccessoryRequirement> applications;
	private final EncryptionDetails encryption;

	public AccessoryUpdateInfo(List<WhitelistAccessoryRequirement> firmware, List<WhitelistAccessoryRequirement> software,
			List<WhitelistAccessoryRequirement> applications, EncryptionDetails encryption) {
		this.firmware = firmware;
		this.software = software;
		this.applications = applications;
		this.encryption = encryption;
	}

	public List<WhitelistAccessoryRequirement> getFirmwareInformation() {
		return firmware;
	}

	public List<WhitelistAccessoryRequirement> getSoftwareInformation() {
		return software;
	}

	/** The configuration installed for the payment applications. */
	public List<WhitelistAccessoryRequirement> getApplicationsInformation() {
		return applications;
	}

	public EncryptionDetails getEncryptionInformation() {
		return encryption;
	}
}
