/*
 * Adds an upgrade callback to the success, cancel and failure listener, and that callback carries
 * the DiscoveryThread involved.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.workflow.accessory.discovery.DiscoveryThread;

public interface GenericOperationSuccessCancelUpgradeFailureListener<O, D> extends GenericOperationSuccessCancelFailureListener<O, D> {
    public abstract void onOperationUpgrade(final O inSender, DiscoveryThread discoveryThread);
}
