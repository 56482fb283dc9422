/*
 * Result of an update check: a status and the set of components it concerns, both fixed at
 * construction and returned by the AccessoryUpdateRequirement getters.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import java.util.EnumSet;

/**
 * Result of an update check.
 */
public class DefaultAccessoryUpdateRequirement implements AccessoryUpdateRequirement {

    private final AccessoryUpdateRequirementStatus mStatus;
    /**
     * The set is kept as passed, not copied, so the getter returns that same instance and any
     * later change to it shows through.
     */
    private final EnumSet<AccessoryUpdateRequirementComponent> mComponents;

    public DefaultAccessoryUpdateRequirement(AccessoryUpdateRequirementStatus status, EnumSet<AccessoryUpdateRequirementComponent> components) {
        mStatus = status;
        mComponents = components;
    }

    @Override
    public AccessoryUpdateRequirementStatus getUpdateRequirementStatus() {
        return mStatus;
    }

    @Override
    public EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents() {
        return mComponents;
    }
}
