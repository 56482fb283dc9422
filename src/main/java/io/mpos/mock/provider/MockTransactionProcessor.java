package io.mpos.mock.provider;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.internal.mock.DefaultMockConfiguration;
import io.mpos.provider.mock.factory.TransactionFactory;
import io.mpos.processing.options.ProcessingOptionsContainer;
import io.mpos.processing.base.BaseTransactionProcessor;
import io.mpos.processing.base.callbacks.AccountTransactionListener;
import io.mpos.processing.base.callbacks.TransactionCallback;
import io.mpos.processing.base.callbacks.TransactionListener2;
import io.mpos.processing.base.callbacks.TransactionResultCallback;
import io.mpos.processing.base.callbacks.TransactionResultListener;
import io.mpos.processing.base.callbacks.TransactionResultNotifier;
import io.mpos.mock.MockConfiguration;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultProcessingDetails;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.EnumSet;
import java.util.concurrent.Callable;

/**
 * Every operation waits a delay from the default mock configuration, then answers according to its
 * gateway behaviour.
 */
public class MockTransactionProcessor extends BaseTransactionProcessor {

    /**
     * This initializer runs after super(provider) returns, so it reads provider as the parent
     * constructor left it.
     */
    private TransactionFactory transactionFactory = new TransactionFactory(provider.getPaymentDetailsFactory());

    public MockTransactionProcessor(final Provider provider) {
        super(provider);
    }

    @Override
    public void shutdown(final GenericOperationSuccessFailureListener<BaseTransactionProcessor, Void> listener) {
        // Success follows the short delay even if the sleep is interrupted.
        Task.callInBackground(new Callable<Object>() { public Object call(){
            MockConfiguration configuration = DefaultMockConfiguration.getDefault();
            try {
                Thread.sleep(configuration.getDelayShort());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            listener.onOperationSuccess(MockTransactionProcessor.this, null);
            return null;
        }});
    }

    @Override
    public void processTransaction(final Transaction transaction, final TransactionResultListener listener) {
        Task.callInBackground(new Callable<Object>() { public Object call(){
            // The cast requires a DefaultTransaction. Any other Transaction type throws inside the
            // callable.
            DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
            MockConfiguration configuration = DefaultMockConfiguration.getDefault();

            try {
                Thread.sleep(configuration.getDelayLong());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // This check comes before any status or processing details are set, so a failed
            // transaction keeps them as they were.
            if (configuration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_EXECUTE) {
                DefaultMposError err = new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_EXECUTE");
                listener.failure(transaction, err);
                return null;
            }


            // The code is only used on the APPROVE path below.
            String gatewayResponseCode = "00";
            if (configuration.getGatewayOptions().contains(MockConfiguration.GatewayOptions.REQUIRE_IDENTIFICATION)) {
                gatewayResponseCode = "08";
            }

            if (configuration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE) {
                // APPROVE leaves the status PENDING, not APPROVED, and writes the response code
                // into the payment details' ARPC data.
                defaultTransaction.setStatus(TransactionStatus.PENDING);

                PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                TlvObject tagAuthorisationResponseCode = TagAuthorisationResponseCode.create(EnDecodeHelper.toAscii(gatewayResponseCode));
                TlvObject[] dataArpc = {tagAuthorisationResponseCode};

                iccWrapper.setDataArpc(dataArpc);

            } else if (configuration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE) {
                // DECLINE sets DECLINED. Any other behaviour leaves the status untouched, yet it
                // still reaches success below.
                defaultTransaction.setStatus(TransactionStatus.DECLINED);
            }
            // Fixed timestamp and identifier, identical for every processed transaction.
            DefaultProcessingDetails defaultProcessingDetails = new DefaultProcessingDetails("2013-05-23 13:13:43", "96e433b0-cf74-11e2-8b8b-0800200c9a66");
            DefaultTransaction pd = (DefaultTransaction) transaction;
            pd.setProcessingDetails(defaultProcessingDetails);

            // Success is reported for declined transactions too, so callers must read the status.
            listener.success(transaction);
            return null;
        }});
    }

    @Override
    public void voidTransaction(final Transaction t, final TransactionResultNotifier notifier) {
        Task.callInBackground(new Callable<Object>() { public Object call(){
            final MockConfiguration configuration = DefaultMockConfiguration.getDefault();
            try {
                Thread.sleep(configuration.getDelayLong());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            DefaultTransaction transaction = (DefaultTransaction) t;
            // Only this behaviour fails a void. Every other one approves it with refund details.
            if (configuration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID) {
                transaction.setStatus(TransactionStatus.ERROR);
                DefaultMposError err = new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_EXECUTE");
                notifier.failure(t, err);
            } else {
                transaction.setStatus(TransactionStatus.APPROVED);
                DefaultRefundDetails refundDetails = new DefaultRefundDetails();
                // Partial and full refunds are allowed with any card.
                refundDetails.setRefundDetailsProcesses(EnumSet.of(RefundDetailsProcess.ANY_CARD));
                refundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDABLE_PARTIAL_AND_FULL);

                DefaultTransaction pd = (DefaultTransaction) t;
                pd.setRefundDetails(refundDetails);
                notifier.success(t);
            }
            return null;
        }});
    }

    @Override
    public void captureTransaction(final Transaction t, final TransactionResultCallback callback) {
        Task.callInBackground(new Callable<Object>() { public Object call(){
            MockConfiguration mockConfiguration = DefaultMockConfiguration.getDefault();
            DefaultTransaction transaction = (DefaultTransaction) t;
            try {
                Thread.sleep(mockConfiguration.getDelayLong());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The error behaviour only sets the status. The callback still receives success, so
            // callers must check the status.
            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID) {
                transaction.setStatus(TransactionStatus.ERROR);
            }
            callback.success(t);
            return null;
        }});
    }

    @Override
    public void startTransactionFromTemplate(final TransactionTemplate template, final TransactionCallback callback) {
        Task.callInBackground(new Callable<Object>() { public Object call(){
            // The cast requires the default configuration to be a DefaultMockConfiguration. The
            // amount scenario is applied before the behaviour is read below, so whatever it sets
            // is already in place for this call.
            DefaultMockConfiguration configuration = (DefaultMockConfiguration) DefaultMockConfiguration.getDefault();
            configuration.applyAmountScenario(template.getAmount());

            try {
                Thread.sleep(configuration.getDelayLong());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only ERROR_DURING_REGISTER fails here. All other behaviours, including DECLINE,
            // yield a new transaction with success.
            if (configuration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_REGISTER)) {
                DefaultMposError err = new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_REGISTER");
                callback.failure(err);
            } else {
                DefaultTransaction transaction = transactionFactory.createTransaction(template, null, null);

                // Requires the provider to be a DefaultProvider. The whitelist and a new options
                // container are replaced on every start, before success is reported.
                DefaultProvider mockProvider = (DefaultProvider) provider;
                mockProvider.getResourceHandler().updateWhitelist(DefaultMockConfiguration.createWhitelistAccessories());
                ProcessingOptionsContainer processingOptionsContainer = new ProcessingOptionsContainer();
                mockProvider.getResourceHandler().setProcessingOptionsContainer(processingOptionsContainer);

                callback.success(transaction);
            }
            return null;
        }});
    }


    @Override
    public void createTransaction(final TransactionParameters parameters, final TransactionListener2 listener) {
        Task.callInBackground(new Callable<Object>() { public Object call(){
            MockConfiguration configuration = DefaultMockConfiguration.getDefault();
            new TransactionParameters.Builder().refund(parameters.getReferencedTransactionIdentifier())
                    .subject(parameters.getSubject()).customIdentifier(parameters.getCustomIdentifier()).build();

            try {
                Thread.sleep(configuration.getDelayLong());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // There is no register-error check here, so the error behaviours still produce a
            // transaction.
            DefaultTransaction transaction = transactionFactory.createTransaction(parameters, null, null);
            // add a whitelist accessory
            DefaultProvider mockProvider = (DefaultProvider) provider;
            mockProvider.getResourceHandler().updateWhitelist(DefaultMockConfiguration.createWhitelistAccessories());
            ProcessingOptionsContainer processingOptionsContainer = new ProcessingOptionsContainer();
            mockProvider.getResourceHandler().setProcessingOptionsContainer(processingOptionsContainer);

            // Any behaviour other than DECLINE, including the error ones, ends APPROVED.
            if (configuration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE) {
                transaction.setStatus(TransactionStatus.DECLINED);
            } else {
                transaction.setStatus(TransactionStatus.APPROVED);
            }

            listener.success(transaction);
            return null;
        }});
    }

    @Override
    public void startTransaction(final TransactionParameters parameters, final TransactionCallback callback) {
        Task.callInBackground(new Callable<Object>() { public Object call(){
            // Same flow as startTransactionFromTemplate, driven by the parameters' amount.
            DefaultMockConfiguration configuration = (DefaultMockConfiguration) DefaultMockConfiguration.getDefault();
            configuration.applyAmountScenario(parameters.getAmount());
            try {
                Thread.sleep(configuration.getDelayLong());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (configuration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_REGISTER)) {
                DefaultMposError err = new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_REGISTER");
                callback.failure(err);
            } else {
                DefaultTransaction transaction = transactionFactory.createTransaction(parameters, null, null);
                // add a whitelist accessory
                DefaultProvider mockProvider = (DefaultProvider) provider;

                mockProvider.getResourceHandler().updateWhitelist(DefaultMockConfiguration.createWhitelistAccessories());

                ProcessingOptionsContainer processingOptionsContainer = new ProcessingOptionsContainer();
                mockProvider.getResourceHandler().setProcessingOptionsContainer(processingOptionsContainer);

                callback.success(transaction);
            }
            return null;
        }});
    }

    @Override
    public void getTransaction2(final String transactionIdentifier, final AccountTransactionListener listener) {
        Task.callInBackground(new Callable<Object>() { public Object call(){
            MockConfiguration configuration = DefaultMockConfiguration.getDefault();
            ((DefaultMockConfiguration) configuration).applyAmountScenario(DefaultMockConfiguration.DEFAULT_AMOUNT);
            // Fixed charge parameters: every lookup is built from the same amount, currency,
            // subject and custom identifier.
            TransactionParameters parameters = new TransactionParameters.Builder().charge(DefaultMockConfiguration.DEFAULT_AMOUNT, Currency.EUR).subject("mock subject").customIdentifier("mockcustomIdentifier").build();
            try {
                Thread.sleep(configuration.getDelayLong());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only ERROR_DURING_LOOKUP fails, with SERVER_ERROR rather than TRANSACTION_ERROR.
            if (configuration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP)) {
                DefaultMposError err = new DefaultMposError(ErrorType.SERVER_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_LOOKUP");
                listener.failure(transactionIdentifier, err);
            } else {

                // The requested identifier is passed to the factory alongside the fixed
                // parameters.
                DefaultTransaction transaction = transactionFactory.createTransaction(parameters, transactionIdentifier, null);

                // Unlike the start methods, this replaces only the options container. The
                // whitelist is left as it is.
                ProcessingOptionsContainer processingOptionsContainer = new ProcessingOptionsContainer();
                DefaultProvider mockProvider = (DefaultProvider) provider;
                mockProvider.getResourceHandler().setProcessingOptionsContainer(processingOptionsContainer);

                listener.success(transactionIdentifier, transaction);
            }

            return null;
        }});
    }
}
