/*
 * Carries a display text change over the provider's event bus. The constructor stores the lines,
 * the update type and the support value, and dispatch forwards all three to onDisplayUpdate.
 */
package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.provider.listener.ProviderComponentListener;

/**
 * The text shown on the display of an accessory changed.
 */
public class AccessoryDisplayedTextUpdateBusEvent extends ProviderComponentEvent {

    private final String[] mLines;
    private final DisplayUpdateType mType;
    private final DisplayUpdateSupport mSupport;

    public AccessoryDisplayedTextUpdateBusEvent(String[] lines, DisplayUpdateType type, DisplayUpdateSupport support) {
        mLines = lines;
        mType = type;
        mSupport = support;
    }

    @Override
    public void dispatch(ProviderComponentListener listener) {
        // The line array is passed on by reference and is never copied, so changes the caller
        // makes to it after construction are seen by the listener.
        listener.onDisplayUpdate(mLines, mType, mSupport);
    }
}
