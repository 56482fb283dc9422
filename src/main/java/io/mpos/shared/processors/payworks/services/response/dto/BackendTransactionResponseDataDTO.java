package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.List;

/**
 * Data of a transaction session: the transaction, the readers the merchant may use and the processing options.
 */
public class BackendTransactionResponseDataDTO {
    private BackendTransactionDTO transaction;
    private List<BackendWhiteListReaderDTO> whiteListReaders;
    private BackendProcessingOptionsDTO processingOptions;

    public BackendTransactionDTO getTransaction() {
        return transaction;
    }

    public List<BackendWhiteListReaderDTO> getWhiteListReaders() {
        return whiteListReaders;
    }

    public BackendProcessingOptionsDTO getProcessingOptions() {
        return processingOptions;
    }
}
