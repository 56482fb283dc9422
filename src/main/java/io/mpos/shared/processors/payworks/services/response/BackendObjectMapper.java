package io.mpos.shared.processors.payworks.services.response;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson mapper for the JSON of the backend and of the SDK's resources; fields it does not know are skipped.
 */
public class BackendObjectMapper extends ObjectMapper {

    public BackendObjectMapper() {
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
