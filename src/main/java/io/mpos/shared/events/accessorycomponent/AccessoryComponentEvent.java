package io.mpos.shared.events.accessorycomponent;

import io.mpos.internal.event.InternalEvent;
import io.mpos.provider.listener.AccessoryComponentListener;

/**
 * Base of the bus events of accessory components, dispatched to {@link AccessoryComponentListener}s.
 */
public abstract class AccessoryComponentEvent extends InternalEvent<AccessoryComponentListener> {


}
