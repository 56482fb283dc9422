/*
 * Pairs a customer receipt with a merchant receipt, both of the same receipt DTO type, and gives
 * the pair getters, setters and value equality over the two receipts.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

public class BackendTransactionResponseEmbeddedDTO {
    /**
     * Both fields have package access, so classes in this package can read or assign them without
     * going through the accessors.
     */
    BackendTransactionReceiptDTO customerReceipt;

    BackendTransactionReceiptDTO merchantReceipt;

    /**
     * Two instances are equal when both receipts match null-safely, or both are null, and o is of
     * exactly this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        BackendTransactionResponseEmbeddedDTO dto = (BackendTransactionResponseEmbeddedDTO) o;

        if (merchantReceipt != null ? !merchantReceipt.equals(dto.merchantReceipt) : dto.merchantReceipt != null)
            return false;
        if (customerReceipt != null ? !customerReceipt.equals(dto.customerReceipt) : dto.customerReceipt != null)
            return false;

        return true;
    }

    public BackendTransactionReceiptDTO getCustomerReceipt() {
        return customerReceipt;
    }

    public BackendTransactionReceiptDTO getMerchantReceipt() {
        return merchantReceipt;
    }

    /**
     * The hash is 31 times the merchant receipt's hash plus the customer receipt's hash, with 0
     * for null. Swapping the two receipts therefore usually changes the hash.
     */
    @Override
    public int hashCode() {
        int result = merchantReceipt != null ? merchantReceipt.hashCode() : 0;
        result = 31 * result + (customerReceipt != null ? customerReceipt.hashCode() : 0);
        return result;
    }

    public void setCustomerReceipt(BackendTransactionReceiptDTO customerReceipt) {
        this.customerReceipt = customerReceipt;
    }

    public void setMerchantReceipt(BackendTransactionReceiptDTO merchantReceipt) {
        this.merchantReceipt = merchantReceipt;
    }

    @Override
    public String toString() {
        return "BackendTransactionResponseEmbeddedDto{" +
                "merchantReceipt=" + merchantReceipt +
                ", customerReceipt=" + customerReceipt +
                '}';
    }
}
