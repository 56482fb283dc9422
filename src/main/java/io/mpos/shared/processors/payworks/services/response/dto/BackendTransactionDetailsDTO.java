/*
 * Carries one monetary value, the tip already contained in a transaction amount; the empty
 * constructor leaves it null and the other constructor stores the given BigDecimal as is.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import io.mpos.shared.processors.payworks.services.response.AmountJsonSerializer;
import java.math.BigDecimal;

/**
 * Details of a transaction: the tip included in its amount.
 */
public class BackendTransactionDetailsDTO {
    /**
     * Written to JSON through AmountJsonSerializer instead of BigDecimal's default output, so that
     * serializer decides the amount's wire format.
     */
    @JsonSerialize(using = AmountJsonSerializer.class)
    private BigDecimal includedTipAmount;

    public BackendTransactionDetailsDTO() {
    }

    public BackendTransactionDetailsDTO(BigDecimal includedTipAmount) {
        this.includedTipAmount = includedTipAmount;
    }

    public BigDecimal getIncludedTipAmount() {
        return includedTipAmount;
    }
}
