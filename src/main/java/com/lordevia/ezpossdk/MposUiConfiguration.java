/*
 * Holds accessory and screen settings for a payment UI, starting from defaults: mock accessory
 * family, no accessory parameters, an empty summary feature set and on-screen signature capture.
 * Only accessory parameters and summary features have setters, each returning this instance so
 * calls can be chained; the other values stay at their defaults.
 */
package com.lordevia.ezpossdk;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;

import java.util.EnumSet;

final class MposUiConfiguration {

    public enum SignatureCapture {
        ON_SCREEN, ON_RECEIPT
    }

    public enum SummaryFeature {
        SEND_RECEIPT_VIA_EMAIL,
        REFUND_TRANSACTION,
        SKIP_SUMMARY
    }

    /**
     * Accessory family.
     */
    private AccessoryFamily accessoryFamily = AccessoryFamily.MOCK; // Default values

    /**
     * Accessory parameters.
     */
    private AccessoryParameters accessoryParameters = null;

    /**
     * Configures the summary screen.
     */
    private EnumSet<SummaryFeature> summaryFeatures = EnumSet.noneOf(SummaryFeature.class);

    /**
     * Created once per configuration; getConfiguration hands back this same instance each time.
     */
    private DiscoveryThread configuration = new DiscoveryThread();

    /**
     * Configures the signature screen.
     */
    private SignatureCapture signatureCapture = SignatureCapture.ON_SCREEN;

    MposUiConfiguration() {
	super();
    }

    /**
     * Null is accepted and matches the default.
     */
    public final MposUiConfiguration setAccessoryParameters(AccessoryParameters accessoryParameters) {
	this.accessoryParameters = accessoryParameters;
	return this;
    }

    /**
     * Keeps the caller's set itself, not a copy, so later changes to that set show through
     * getSummaryFeatures.
     */
    public final MposUiConfiguration setSummaryFeatures(EnumSet<SummaryFeature> summaryFeatures) {
	this.summaryFeatures = summaryFeatures;
	return this;
    }

    public final AccessoryParameters getAccessoryParameters() {
	return accessoryParameters;
    }

    public final DiscoveryThread getConfiguration() {
	return configuration;
    }

    public final SignatureCapture getSignatureCapture() {
	return signatureCapture;
    }

    public final EnumSet<SummaryFeature> getSummaryFeatures() {
	return summaryFeatures;
    }

    public final AccessoryFamily getAccessoryFamily() {
	return accessoryFamily;
    }

}
