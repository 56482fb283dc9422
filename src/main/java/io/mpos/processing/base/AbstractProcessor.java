/*
 * Empty abstract base type with no state or methods; BackendAccountsProcessor extends it.
 */
package io.mpos.processing.base;

public abstract class AbstractProcessor { 

}
