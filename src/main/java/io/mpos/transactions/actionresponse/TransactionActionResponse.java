package io.mpos.transactions.actionresponse;

/**
 * The merchant's answer to a {@link io.mpos.transactions.TransactionAction} a transaction required.
 */
public interface TransactionActionResponse {


}
