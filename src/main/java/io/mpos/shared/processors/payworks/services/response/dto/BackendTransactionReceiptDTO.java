/*
 * Receipt content as four lists of key, label and value rows: the main lines plus separate
 * clearing, payment and merchant sections, together with a flag for printing a signature line.
 * There are no setters, so every list stays null unless it is filled reflectively.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.List;

/**
 * A receipt as lines: the indexed lines and the clearing, payment and merchant sections; keys are ReceiptLineItemKey names.
 */
public class BackendTransactionReceiptDTO {
    /**
     * Primitive boolean, so it reads false rather than null when never set.
     */
    private boolean signatureLineRequired;
    private List<Line> lines;
    private List<Line> clearingDetails;
    private List<Line> paymentDetails;
    private List<Line> merchantDetails;

    public boolean getSignatureLineRequired() {
        return signatureLineRequired;
    }

    public List<Line> getLines() {
        return lines;
    }

    public List<Line> getClearingDetails() {
        return clearingDetails;
    }

    public List<Line> getPaymentDetails() {
        return paymentDetails;
    }

    public List<Line> getMerchantDetails() {
        return merchantDetails;
    }

    /**
     * Static nested row type, so rows exist without an enclosing receipt instance; label is the
     * caption and value the printed text.
     */
    public static class Line {
        private String key;
        private String label;
        private String value;

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
