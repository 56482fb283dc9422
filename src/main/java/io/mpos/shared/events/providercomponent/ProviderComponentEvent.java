package io.mpos.shared.events.providercomponent;

import io.mpos.internal.event.InternalEvent;
import io.mpos.provider.listener.ProviderComponentListener;

/**
 * Base of the bus events of the provider, dispatched to {@link ProviderComponentListener}s.
 */
public abstract class ProviderComponentEvent extends InternalEvent<ProviderComponentListener> {


}
