package io.mpos.provider;

/**
 * Where a provider processes transactions: the live or test backend, or the local mock processors.
 */
public enum ProviderMode {
    UNKNOWN,
    LIVE,
    TEST,
    MOCK
}
