package io.mpos.shared.helper;

import java.util.List;

/**
 * Checks the arguments of public API calls.
 */
public final class ParameterValidator {

    private ParameterValidator() {
    }

    /**
     * @throws IllegalArgumentException naming the first null value
     */
    public static void checkNull(List<?> values, List<String> names) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == null) {
                throw new IllegalArgumentException(names.get(i) + " must not be null");
            }
        }
    }

    /**
     * @throws IllegalArgumentException naming the first null or empty value
     */
    public static void checkNullOrEmpty(List<String> values, List<String> names) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == null || values.get(i).isEmpty()) {
                throw new IllegalArgumentException(names.get(i) + " must not be null or empty");
            }
        }
    }
}
