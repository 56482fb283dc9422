/*
 * Carries processing options as nested plain objects: a list of behavior strings, a map of default
 * scheme options, a two-level map of scheme options, and a version string. Each scheme option
 * holds a cvm string, a status and an optional fallback block with a retry count and its own
 * status. All accessors store and return the given references as they are, with no validation.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.ArrayList;
import java.util.HashMap;

public class BackendProcessingOptionsDTO {
    ArrayList<String> behavior;
    HashMap<String, BackendProcessingOptionsSchemeDTO> defaults;
    /**
     * Two string keys lead to one option set: the outer key selects an inner map, whose key then
     * selects the BackendProcessingOptionsSchemeDTO.
     */
    HashMap<String, HashMap<String, BackendProcessingOptionsSchemeDTO>> schemes;
    String version;

    public ArrayList<String> getBehavior() {
        return behavior;
    }

    public HashMap<String, BackendProcessingOptionsSchemeDTO> getDefaults() {
        return defaults;
    }

    public HashMap<String, HashMap<String, BackendProcessingOptionsSchemeDTO>> getSchemes() {
        return schemes;
    }

    public String getVersion() {
        return version;
    }

    public void setBehavior(ArrayList<String> behavior) {
        this.behavior = behavior;
    }

    public void setDefaults(HashMap<String, BackendProcessingOptionsSchemeDTO> defaults) {
        this.defaults = defaults;
    }

    public void setSchemes(HashMap<String, HashMap<String, BackendProcessingOptionsSchemeDTO>> schemes) {
        this.schemes = schemes;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public static class BackendProcessingOptionsSchemeFallbackDTO {
        /**
         * Stays 0 when never set, since an int field cannot be null.
         */
        int requiredRetries;
        String status;

        public int getRequiredRetries() {
            return requiredRetries;
        }

        public String getStatus() {
            return status;
        }

        public void setRequiredRetries(int requiredRetries) {
            this.requiredRetries = requiredRetries;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    public static class BackendProcessingOptionsSchemeDTO {
        String cvm;
        /**
         * Null when no fallback block is set, and getFallback then returns null.
         */
        BackendProcessingOptionsSchemeFallbackDTO fallback;
        String status;

        public String getCvm() {
            return cvm;
        }

        public BackendProcessingOptionsSchemeFallbackDTO getFallback() {
            return fallback;
        }

        public String getStatus() {
            return status;
        }

        public void setCvm(String cvm) {
            this.cvm = cvm;
        }

        public void setFallback(BackendProcessingOptionsSchemeFallbackDTO fallback) {
            this.fallback = fallback;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
