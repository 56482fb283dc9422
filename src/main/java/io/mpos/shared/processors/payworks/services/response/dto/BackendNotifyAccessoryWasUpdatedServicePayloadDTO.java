/*
 * Payload reporting a reader's state after an update: encryption states plus separate component
 * maps for applications, firmware and software. DTOConversionHelper builds each
 * ComponentInformationDTO from a list of requirements and the EncryptionInformationDTO from
 * EncryptionDetails, and the four-argument constructor combines them. The no-argument constructor
 * leaves every field null. Both nested classes take all their values in their constructors and
 * expose only getters.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.Map;

/**
 * What a reader has installed after an update.
 */
public class BackendNotifyAccessoryWasUpdatedServicePayloadDTO {
    private EncryptionInformationDTO encryption;
    private ComponentInformationDTO applications;
    private ComponentInformationDTO firmware;
    private ComponentInformationDTO software;

    public BackendNotifyAccessoryWasUpdatedServicePayloadDTO() {
    }

    public BackendNotifyAccessoryWasUpdatedServicePayloadDTO(EncryptionInformationDTO encryption, ComponentInformationDTO applications, ComponentInformationDTO firmware, ComponentInformationDTO software) {
        this.encryption = encryption;
        this.applications = applications;
        this.firmware = firmware;
        this.software = software;
    }

    public EncryptionInformationDTO getEncryption() {
        return encryption;
    }

    public ComponentInformationDTO getApplications() {
        return applications;
    }

    public ComponentInformationDTO getFirmware() {
        return firmware;
    }

    public ComponentInformationDTO getSoftware() {
        return software;
    }

    /**
     * Installed components: version by name.
     */
    public static class ComponentInformationDTO {
        private Map<String, String> versions;

        /**
         * Keeps the map passed in; DTOConversionHelper supplies an insertion-ordered
         * LinkedHashMap, so the versions serialize in the order the components were listed.
         */
        public ComponentInformationDTO(Map<String, String> versions) {
            this.versions = versions;
        }

        public Map<String, String> getVersions() {
            return versions;
        }
    }

    /**
     * Encryption states (EncryptionDetailsState names).
     */
    public static class EncryptionInformationDTO {
        private String generic;
        private String pin;
        private String sred;

        /**
         * Each argument is an enum name or null when that state is unset, as produced by
         * DTOConversionHelper's name helper.
         */
        public EncryptionInformationDTO(String generic, String pin, String sred) {
            this.generic = generic;
            this.pin = pin;
            this.sred = sred;
        }

        public String getGeneric() {
            return generic;
        }

        public String getPin() {
            return pin;
        }

        public String getSred() {
            return sred;
        }
    }
}
