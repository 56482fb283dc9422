package io.mpos.accessories;

import java.util.EnumSet;

/**
 * Result of an update check: whether an update is needed, and for which components.
 */
public interface AccessoryUpdateRequirement {

    AccessoryUpdateRequirementStatus getUpdateRequirementStatus();

    EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents();
}
