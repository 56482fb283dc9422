/*
 * Translates between the backend's JSON data transfer objects and the SDK's domain objects in both
 * directions. Inbound, every backend string is matched to an enum constant through the private
 * valueOf, which returns a chosen fallback (UNKNOWN, a default, or null) instead of throwing, and
 * null collections become empty results. A transaction is built from its nested DTO sections, each
 * applied only when present, with receipts taken from an optional embedded DTO. Outbound, enums
 * are sent as name() through name(), and payload DTOs are filled from transactions, parameters,
 * encryption details and component lists. The class keeps no state, so calls need no particular
 * order.
 */
package io.mpos.shared.processors.payworks.services.response;

import io.mpos.accessories.AccessoryType;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.processing.options.ProcessingOptions;
import io.mpos.processing.options.ProcessingOptionsContainer;
import io.mpos.provider.ProviderMode;
import io.mpos.receipts.model.DefaultClearingDetails;
import io.mpos.receipts.model.DefaultReceipt;
import io.mpos.receipts.model.ReceiptLineItem2;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.processors.payworks.services.response.dto.BackendClearingDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServicePayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServiceResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendNotifyAccessoryWasUpdatedServicePayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendProcessingOptionsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendRefundTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionReceiptDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionRegistrationDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionResponseDataDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionResponseEmbeddedDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhiteListReaderDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhiteListReaderRequiredEntitiesFileDTO;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.transactions.DefaultProcessingDetails;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts between the backend's data transfer objects and the SDK's types. Enum values travel under their names.
 */
public class DTOConversionHelper {

    /**
     * The code as the backend names it; null for none.
     */
    public String createTransactionStatusDetailsCodeString(TransactionStatusDetailsCodes code) {
        return code == null ? null : code.name();
    }

    /**
     * Same null-passing name() mapping as the status code string; the inbound direction uses
     * valueOf with UNKNOWN as the fallback.
     */
    public String createPaymentDetailsSourceString(PaymentDetailsSource source) {
        return source == null ? null : source.name();
    }

    public String createAccessoryTypeString(AccessoryType type) {
        return type == null ? null : type.name();
    }

    /**
     * Passing null for embedded skips the receipt step, so the customer and merchant receipts are
     * never set by this call.
     */
    public Transaction createTransactionFromBackendTransactionDTO(BackendTransactionDTO dto) {
        return createTransactionFromBackendTransactionDTO(dto, null);
    }

    /**
     * Starts from amount, currency and type, copies the scalar fields, and then converts each
     * optional section (status details, processing, location, payment, clearing, refunds,
     * receipts) only when the DTO carries it. The dto itself must be non-null.
     */
    public Transaction createTransactionFromBackendTransactionDTO(BackendTransactionDTO dto, BackendTransactionResponseEmbeddedDTO embedded) {
        // Currency is matched against the constant's name(), not an ISO code; an unmatched or
        // missing value gives Currency.UNKNOWN, and the same holds for type with
        // TransactionType.UNKNOWN.
        DefaultTransaction transaction = new DefaultTransaction(dto.getAmount(), valueOf(Currency.class, dto.getCurrency(), Currency.UNKNOWN),
                valueOf(TransactionType.class, dto.getType(), TransactionType.UNKNOWN));
        transaction.setIdentifier(dto.getIdentifier());
        // Unlike type, an unknown or missing status becomes null, not a placeholder constant.
        transaction.setStatus(valueOf(TransactionStatus.class, dto.getStatus(), null));
        transaction.setSubject(dto.getSubject());
        transaction.setCustomIdentifier(dto.getCustomIdentifier());
        transaction.setStatementDescriptor(dto.getStatementDescriptor());
        transaction.setReferencedTransactionIdentifier(dto.getReferencedTransactionIdentifier());
        transaction.setGroupIdentifier(dto.getGroupIdentifier());
        // A missing override still yields TransactionType.UNKNOWN, never null.
        transaction.setInternalTypeOverride(valueOf(TransactionType.class, dto.getInternalTypeOverride(), TransactionType.UNKNOWN));
        if (dto.getCreated() != null) {
            // The Date becomes epoch milliseconds; with no created date the timestamp is left as
            // DefaultTransaction sets it.
            transaction.setCreatedTimestamp(dto.getCreated().getTime());
        }
        if (dto.getStatusDetails() != null) {
            // Merges into the transaction's existing status details object; the refund branch
            // below replaces the refund's details with setStatusDetails instead.
            transaction.getStatusDetails().mergeWithStateDetails(createStatusDetails(dto.getStatusDetails().getCode(), dto.getStatusDetails().getDescription()));
        }
        if (dto.getProcessingDetails() != null) {
            // The session identifier is stored twice, inside the processing details and directly
            // on the transaction.
            transaction.setProcessingDetails(new DefaultProcessingDetails(dto.getProcessingDetails().getProcessedAt(), dto.getProcessingDetails().getSessionIdentifier()));
            transaction.setSessionIdentifier(dto.getProcessingDetails().getSessionIdentifier());
        }
        if (dto.getLocationDetails() != null) {
            // The location fields are primitive doubles, so a location object that lacks a
            // coordinate passes 0.0, not null.
            transaction.setLocationInformation(dto.getLocationDetails().getLatitude(), dto.getLocationDetails().getLongitude(), dto.getLocationDetails().getHorizontalAccuracy());
        }
        if (dto.getPaymentDetails() != null) {
            DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
            // Each of scheme, source and verification falls back to its own UNKNOWN when the name
            // is missing or unknown.
            paymentDetails.setScheme(valueOf(PaymentDetailsScheme.class, dto.getPaymentDetails().getScheme(), PaymentDetailsScheme.UNKNOWN));
            paymentDetails.setSource(valueOf(PaymentDetailsSource.class, dto.getPaymentDetails().getSource(), PaymentDetailsSource.UNKNOWN));
            paymentDetails.setCustomerVerification(valueOf(PaymentDetailsCustomerVerification.class, dto.getPaymentDetails().getCustomerVerification(), PaymentDetailsCustomerVerification.UNKNOWN));
            transaction.setPaymentDetails(paymentDetails);
        }
        BackendClearingDetailsDTO clearing = dto.getClearingDetails();
        if (clearing != null) {
            DefaultClearingDetails clearingDetails = new DefaultClearingDetails();
            clearingDetails.setAuthorizationCode(clearing.getAuthorizationCode());
            clearingDetails.setCompleted(clearing.getCompleted());
            clearingDetails.setInstitute(clearing.getInstitute());
            clearingDetails.setMerchantId(clearing.getMerchantId());
            clearingDetails.setOriginalTransactionIdentifier(clearing.getOriginalTransactionIdentifier());
            clearingDetails.setStatusText(clearing.getStatusText());
            clearingDetails.setTerminalId(clearing.getTerminalId());
            clearingDetails.setTransactionIdentifier(clearing.getTransactionIdentifier());
            transaction.setClearingDetails(clearingDetails);
        }
        if (dto.getRefundDetails() != null) {
            DefaultRefundDetails refundDetails = new DefaultRefundDetails();
            // An unknown or missing refund status becomes null.
            refundDetails.setRefundDetailsStatus(valueOf(RefundDetailsStatus.class, dto.getRefundDetails().getStatus(), null));
            // Starts empty, and unknown names are dropped; because it is a set, a list that names
            // the same process twice plus one unknown name gives a one-element set.
            EnumSet<RefundDetailsProcess> processes = EnumSet.noneOf(RefundDetailsProcess.class);
            if (dto.getRefundDetails().getProcesses() != null) {
                for (String process : dto.getRefundDetails().getProcesses()) {
                    RefundDetailsProcess value = valueOf(RefundDetailsProcess.class, process, null);
                    if (value != null) {
                        processes.add(value);
                    }
                }
            }
            refundDetails.setRefundDetailsProcesses(processes);
            // Always a non-null list, empty when the backend sends no refund transactions.
            List<RefundTransaction> refunds = new ArrayList<>();
            if (dto.getRefundDetails().getRefundTransactions() != null) {
                for (BackendRefundTransactionDTO refundDTO : dto.getRefundDetails().getRefundTransactions()) {
                    DefaultRefundTransaction refund = new DefaultRefundTransaction();
                    refund.setIdentifier(refundDTO.getIdentifier());
                    // As for the parent, the status falls back to null and the type to
                    // TransactionType.UNKNOWN.
                    refund.setStatus(valueOf(TransactionStatus.class, refundDTO.getStatus(), null));
                    refund.setType(valueOf(TransactionType.class, refundDTO.getType(), TransactionType.UNKNOWN));
                    if (refundDTO.getCreated() != null) {
                        refund.setCreatedTimestamp(refundDTO.getCreated().getTime());
                    }
                    if (refundDTO.getStatusDetails() != null) {
                        refund.setStatusDetails(createStatusDetails(refundDTO.getStatusDetails().getCode(), refundDTO.getStatusDetails().getDescription()));
                    }
                    refunds.add(refund);
                }
            }
            refundDetails.setRefundTransactions(refunds);
            transaction.setRefundDetails(refundDetails);
        }
        // Either receipt may be null, since the receipt conversion returns null for a missing DTO.
        if (embedded != null) {
            transaction.setCustomerReceipt(createReceiptFromBackendTransactionReceiptDTO(embedded.getCustomerReceipt()));
            transaction.setMerchantReceipt(createReceiptFromBackendTransactionReceiptDTO(embedded.getMerchantReceipt()));
        }
        return transaction;
    }

    public Transaction createTransactionFromBackendTransactionResponseDataDTO(BackendTransactionResponseDataDTO data) {
        // Goes through the one-argument overload, so the result has no receipts.
        return createTransactionFromBackendTransactionDTO(data.getTransaction());
    }

    /**
     * Pairs each transaction with the embedded entry at the same index. For example, 3
     * transactions with 2 embedded entries give receipts to the first two only. A null data list
     * returns an empty list.
     */
    public List<Transaction> createTransactionListFromBackendTransactionListDTO(List<BackendTransactionDTO> data, List<BackendTransactionResponseEmbeddedDTO> embedded) {
        List<Transaction> transactions = new ArrayList<>();
        for (int i = 0; data != null && i < data.size(); i++) {
            transactions.add(createTransactionFromBackendTransactionDTO(data.get(i), embedded != null && i < embedded.size() ? embedded.get(i) : null));
        }
        return transactions;
    }

    /**
     * Returns null for a null DTO. Otherwise the four line groups go to their own receipt
     * sections, and lines whose key names no ReceiptLineItemKey are dropped by createLineItems.
     */
    public Receipt createReceiptFromBackendTransactionReceiptDTO(BackendTransactionReceiptDTO dto) {
        if (dto == null) {
            return null;
        }
        DefaultReceipt receipt = new DefaultReceipt();
        receipt.setSignatureLineRequired(dto.getSignatureLineRequired());
        for (ReceiptLineItem2 item : createLineItems(dto.getLines())) {
            receipt.indexItem(item);
        }
        for (ReceiptLineItem2 item : createLineItems(dto.getClearingDetails())) {
            receipt.addClearingDetailItem(item);
        }
        for (ReceiptLineItem2 item : createLineItems(dto.getPaymentDetails())) {
            receipt.addPaymentDetailItem(item);
        }
        for (ReceiptLineItem2 item : createLineItems(dto.getMerchantDetails())) {
            receipt.addMerchantDetailItem(item);
        }
        return receipt;
    }

    /**
     * Result is a HashSet, so accessories that WhitelistAccessory's equals treats as equal are
     * kept once; a null list gives an empty set.
     */
    public Set<WhitelistAccessory> createWhiteListAcessoriesFromBackendWhitelistReadersDTO(List<BackendWhiteListReaderDTO> readers) {
        Set<WhitelistAccessory> accessories = new HashSet<>();
        if (readers != null) {
            for (BackendWhiteListReaderDTO reader : readers) {
                // Every unknown scheme name maps to PaymentDetailsScheme.UNKNOWN, so when several
                // occur, the terminal id iterated last overwrites the others.
                Map<PaymentDetailsScheme, String> terminalIds = new EnumMap<>(PaymentDetailsScheme.class);
                if (reader.getSchemeTerminalIds() != null) {
                    for (Map.Entry<String, String> entry : reader.getSchemeTerminalIds().entrySet()) {
                        terminalIds.put(valueOf(PaymentDetailsScheme.class, entry.getKey(), PaymentDetailsScheme.UNKNOWN), entry.getValue());
                    }
                }
                // The status is passed on as the raw string; only the type is mapped, falling back
                // to AccessoryType.UNKNOWN.
                accessories.add(new WhitelistAccessory(reader.getSerialNumber(), reader.getStatus(), reader.getIdentifier(),
                        valueOf(AccessoryType.class, reader.getType(), AccessoryType.UNKNOWN), reader.getTerminalId(), terminalIds));
            }
        }
        return accessories;
    }

    /**
     * Builds one requirement per map entry: the key becomes the name, and the data string goes
     * through Helper.decodeBase64AsBytes, or stays null when absent. A null map gives an empty
     * list.
     */
    public List<WhitelistAccessoryRequirement> createWhiteListAccessoryRequirementsFromBackendDTO(Map<String, BackendWhiteListReaderRequiredEntitiesFileDTO> files) {
        List<WhitelistAccessoryRequirement> requirements = new ArrayList<>();
        if (files != null) {
            for (Map.Entry<String, BackendWhiteListReaderRequiredEntitiesFileDTO> file : files.entrySet()) {
                String data = file.getValue().getData();
                requirements.add(new WhitelistAccessoryRequirement(file.getKey(), file.getValue().getVersion(), data == null ? null : Helper.decodeBase64AsBytes(data)));
            }
        }
        return requirements;
    }

    /**
     * A null DTO returns an empty container rather than null, so callers can always query it.
     */
    public ProcessingOptionsContainer createProcessingOptionsFromProcessingOptionsDTO(BackendProcessingOptionsDTO dto) {
        ProcessingOptionsContainer container = new ProcessingOptionsContainer();
        if (dto == null) {
            return container;
        }
        if (dto.getBehavior() != null) {
            for (String behavior : dto.getBehavior()) {
                // Unknown NFC behavior names are skipped, not stored as a fallback.
                ProcessingOptions.NfcBehavior value = valueOf(ProcessingOptions.NfcBehavior.class, behavior, null);
                if (value != null) {
                    container.addNfcBehavior(value);
                }
            }
        }
        if (dto.getDefaults() != null) {
            for (Map.Entry<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> entry : dto.getDefaults().entrySet()) {
                // Several unknown source names all land on PaymentDetailsSource.UNKNOWN.
                container.putSourceOptions(valueOf(PaymentDetailsSource.class, entry.getKey(), PaymentDetailsSource.UNKNOWN), createProcessingOptions(entry.getValue()));
            }
        }
        if (dto.getSchemes() != null) {
            for (Map.Entry<String, java.util.HashMap<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>> scheme : dto.getSchemes().entrySet()) {
                for (Map.Entry<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> entry : scheme.getValue().entrySet()) {
                    // Keyed by scheme and then source; each falls back to UNKNOWN on its own, so
                    // an unknown scheme with a known source is still stored.
                    container.putSchemeOptions(valueOf(PaymentDetailsScheme.class, scheme.getKey(), PaymentDetailsScheme.UNKNOWN),
                            valueOf(PaymentDetailsSource.class, entry.getKey(), PaymentDetailsSource.UNKNOWN), createProcessingOptions(entry.getValue()));
                }
            }
        }
        return container;
    }

    /**
     * The LinkedHashMap keeps the components' order; a repeated name keeps only its last version.
     * A null list still gives a DTO, with an empty map.
     */
    public BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO createComponentInformationDTOFromComponentInformation(List<WhitelistAccessoryRequirement> components) {
        Map<String, String> versions = new LinkedHashMap<>();
        if (components != null) {
            for (WhitelistAccessoryRequirement component : components) {
                versions.put(component.getName(), component.getVersion());
            }
        }
        return new BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO(versions);
    }

    /**
     * Null details give null. Otherwise each of the generic, PIN and SRED states is sent as its
     * enum name, or null when that state is unset.
     */
    public BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO createEncryptionInformationDTOFromEncryptionInformation(EncryptionDetails details) {
        if (details == null) {
            return null;
        }
        return new BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO(name(details.getGenericState()), name(details.getPinState()), name(details.getSredState()));
    }

    public BackendMetricsDTO createBackendMetricsDTO() {
        // Sends whatever measurement list the Profiler singleton holds when this is called.
        return new BackendMetricsDTO(Profiler.getInstance().getMeasurements());
    }

    public BackendVoidFinalizeTransactionPayloadDTO createVoidFinalizeTransactionPayloadDTOFromTransaction(Transaction transaction, boolean voided) {
        // The status is sent by name, or null when the transaction has none; transaction must be
        // non-null.
        return new BackendVoidFinalizeTransactionPayloadDTO(transaction.getIdentifier(), name(transaction.getStatus()), voided);
    }

    /**
     * Currency goes out as getIsoCode(), while type and mode go out as enum names. The details
     * object is always present but built with null. parameters must be non-null.
     */
    public BackendTransactionRegistrationDTO createTransactionRegistrationDTOFromTransactionParameters(ProviderMode mode, TransactionParameters parameters) {
        BackendTransactionRegistrationDTO dto = new BackendTransactionRegistrationDTO();
        dto.setAmount(parameters.getAmount());
        dto.setCurrency(parameters.getCurrency() == null ? null : parameters.getCurrency().getIsoCode());
        dto.setType(name(parameters.getType()));
        dto.setMode(name(mode));
        dto.setCustomIdentifier(parameters.getCustomIdentifier());
        dto.setSubject(parameters.getSubject());
        dto.setStatementDescriptor(parameters.getStatementDescriptor());
        dto.setReferencedTransactionIdentifier(parameters.getReferencedTransactionIdentifier());
        dto.setDetails(new BackendTransactionDetailsDTO(null));
        return dto;
    }

    public BackendGenerateKeysAccessoryServicePayloadDTO createGenerateKeysAccessoryServicePayloadFromWrapper(AccessoryKeysWrapper wrapper) {
        // Passes the wrapper's data map on as is.
        return new BackendGenerateKeysAccessoryServicePayloadDTO(wrapper.getWrappedData());
    }

    public AccessoryKeys createAccessoryKeysFromGenerateAccessoryServiceResponse(BackendGenerateKeysAccessoryServiceResponseDTO response) {
        Map<String, String> keys = response.getData();
        // Looks up nine entries by key, and the argument order must match AccessoryKeys'
        // constructor. A missing key passes null for that argument only.
        return new AccessoryKeys(keys.get("hsmPublicKey"), keys.get("sredKey"), keys.get("sredIksn"), keys.get("sredTerminalManagementKey"),
                keys.get("sredTerminalManagementSignature"), keys.get("pinKey"), keys.get("pinIksn"), keys.get("pinTerminalManagementKey"),
                keys.get("pinTerminalManagementSignature"));
    }

    /**
     * A missing or unknown status means ALLOWED and a missing cvm means DEFAULT. The fallback
     * availability is set only when a fallback section exists, and otherwise stays as
     * ProcessingOptions leaves it.
     */
    private ProcessingOptions createProcessingOptions(BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO dto) {
        ProcessingOptions options = new ProcessingOptions();
        options.setDefaultAvailability(valueOf(ProcessingOptions.Availability.class, dto.getStatus(), ProcessingOptions.Availability.ALLOWED));
        options.setDefaultCvm(valueOf(ProcessingOptions.CardholderVerificationMethod.class, dto.getCvm(), ProcessingOptions.CardholderVerificationMethod.DEFAULT));
        if (dto.getFallback() != null) {
            options.setFallbackAvailability(valueOf(ProcessingOptions.Availability.class, dto.getFallback().getStatus(), ProcessingOptions.Availability.ALLOWED));
        }
        return options;
    }

    /**
     * Drops any line whose key is not a ReceiptLineItemKey name, so receipt lines the SDK has no
     * key for never appear.
     */
    private List<ReceiptLineItem2> createLineItems(List<BackendTransactionReceiptDTO.Line> lines) {
        List<ReceiptLineItem2> items = new ArrayList<>();
        if (lines != null) {
            for (BackendTransactionReceiptDTO.Line line : lines) {
                ReceiptLineItemKey key = valueOf(ReceiptLineItemKey.class, line.getKey(), null);
                if (key != null) {
                    items.add(new ReceiptLineItem2(key, line.getLabel(), line.getValue()));
                }
            }
        }
        return items;
    }

    /**
     * Returns an anonymous TransactionStatusDetails that captures the mapped code (null when
     * unknown) and the description text unchanged.
     */
    private static TransactionStatusDetails createStatusDetails(final String code, final String description) {
        final TransactionStatusDetailsCodes value = valueOf(TransactionStatusDetailsCodes.class, code, null);
        return new TransactionStatusDetails() {
            @Override
            public TransactionStatusDetailsCodes getCode() {
                return value;
            }

            @Override
            public String getDeveloperDescription() {
                return description;
            }
        };
    }

    private static String name(Enum<?> value) {
        return value == null ? null : value.name();
    }

    /**
     * The constant of that name, or the fallback for null or an unknown name.
     */
    private static <E extends Enum<E>> E valueOf(Class<E> type, String name, E fallback) {
        // Scans the constants linearly with an exact, case-sensitive name match, so a lowercase
        // spelling of a constant's name yields the fallback. Unlike Enum.valueOf, it never throws
        // for a null or unknown name.
        if (name != null) {
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equals(name)) {
                    return constant;
                }
            }
        }
        return fallback;
    }
}
