package io.mpos.workflow.accessory.discovery;

/**
 * The thread an upgrade outcome hands over (GenericOperationSuccessCancelUpgradeFailureListener);
 * nothing in the tree starts one yet.
 */
public class DiscoveryThread extends Thread {
}
