package io.mpos.transactions.actionsupport;

/**
 * Data a transaction hands over with an action it requires.
 */
public interface TransactionActionSupport {


}
