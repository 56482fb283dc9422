/*
 * Mutable holder for receipt labels and per-key maps of values, read and written only through
 * plain getters and setters; both maps stay null until set.
 */
package io.mpos.shared.transactions.Receipts;

import java.util.Map;

@Deprecated
public class ReceiptLocalization {
    public ReceiptLocalization() {};

    Map<String,String> labels;
    Map<String, Map<String,String>> values;

    public Map<String, String> getLabels() {
        return labels;
    }

    public Map<String, Map<String, String>> getValues() {
        return values;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }

    public void setValues(Map<String, Map<String, String>> values) {
        this.values = values;
    }
}
