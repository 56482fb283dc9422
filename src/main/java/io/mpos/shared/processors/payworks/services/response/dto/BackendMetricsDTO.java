/*
 * Carries the profiler's measurement strings to the backend; the empty constructor leaves the list
 * null, and the other keeps the given reference.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.List;

/**
 * What the SDK measured (the profiler's measurements).
 */
public class BackendMetricsDTO {
    private List<String> measurements;

    public BackendMetricsDTO() {
    }

    public BackendMetricsDTO(List<String> measurements) {
        this.measurements = measurements;
    }

    public List<String> getMeasurements() {
        return measurements;
    }
}
