package io.mpos.internal.event;

/**
 * An event the provider queues and hands to its listeners of type {@code L}.
 */
public abstract class InternalEvent<L> {

    public abstract void dispatch(L listener);
}
