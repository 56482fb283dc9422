/*
 * Resolves, per payment scheme and source, whether processing is allowed and which cardholder
 * verification method applies. Options are layered: a scheme/source entry, then a source-wide
 * entry, then the container defaults. The source-wide level is consulted only when the scheme has
 * no entries at all. isSchemeSupported additionally requires the scheme to be in a static set of
 * valid schemes before availability is checked. The container also carries a set of NFC behaviors,
 * which is independent of the lookups.
 */
package io.mpos.processing.options;

import io.mpos.processing.options.ProcessingOptions.Availability;
import io.mpos.processing.options.ProcessingOptions.NfcBehavior;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class ProcessingOptionsContainer {
    /**
     * Filled once at class load; a scheme outside this set is reported unsupported regardless of
     * any configured options.
     */
    static final EnumSet<PaymentDetailsScheme> supportedSchemes;
    static {
        // EnumSet.noneOf creates an empty set of the right enum type, which addAll then fills from
        // the valid-scheme collection.
        supportedSchemes = EnumSet.noneOf(io.mpos.paymentdetails.PaymentDetailsScheme.class);

        supportedSchemes.addAll(PaymentDetailsSchemesContainer.getAllValidSchemes());
    }

	/**
	 * The last resort of every lookup; a fresh instance allows everything and uses the DEFAULT
	 * CVM.
	 */
	ProcessingOptions defaultOptions = new ProcessingOptions();

    Map<PaymentDetailsSource, ProcessingOptions> sourceOptions =
            new HashMap<PaymentDetailsSource, ProcessingOptions>();

	/**
	 * Keyed first by scheme, then by source; an inner map exists only for schemes that received at
	 * least one putSchemeOptions call.
	 */
	Map<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> schemeOptions =
		new HashMap<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>>();

	EnumSet<NfcBehavior> nfcBehaviors = EnumSet.noneOf(NfcBehavior.class);

	public EnumSet<NfcBehavior> getNfcBehaviors() {
		// The live set is returned, so changes made by the caller alter this container.
		return nfcBehaviors;
	}

	public void addNfcBehavior(NfcBehavior behavior) {
		this.nfcBehaviors.add(behavior);
	}

	public void putSchemeOptions(PaymentDetailsScheme scheme, PaymentDetailsSource source, ProcessingOptions options) {
        // The inner map is created on first use for a scheme; a second put for the same scheme and
        // source replaces the earlier options.
        if (!schemeOptions.containsKey(scheme)) {
            schemeOptions.put(scheme, new HashMap<PaymentDetailsSource, ProcessingOptions>());
        }

        Map<PaymentDetailsSource, ProcessingOptions> schemeMap = schemeOptions.get(scheme);
        schemeMap.put(source, options);
    }

    public void putSourceOptions(PaymentDetailsSource source, ProcessingOptions options) {
        sourceOptions.put(source, options);
    }

	/**
	 * Whether or not a payment details scheme is supported for the given source.
	 *
	 * @param scheme to get supported state for
     * @param source to get supported state for
	 *
	 * @return true if support is provided, false if not
	 */
	public boolean isSchemeSupported(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
        // Scheme support is checked before availability, so an unsupported scheme is rejected even
        // when its options say ALLOWED.
        if (!supportedSchemes.contains(scheme)) {
            Log.t("ProcessingOptionsContainer", "The SDK currently does not support the respective scheme: " + scheme);
            return false;
        }
        else if (getSchemeAvailability(scheme, source) != Availability.ALLOWED) {
            Log.t("ProcessingOptionsContainer", "The server has blocked the usage of scheme " + scheme + " for source " + source);
        	return false;
        }
        else {
            Log.t("ProcessingOptionsContainer", "The scheme " + scheme + " using source " + source + " is supported");
            return true;
        }
    }

    public boolean isSourceAllowed(PaymentDetailsSource source) {
        // Only source-wide options and defaults are consulted; scheme-specific entries play no
        // part here.
        if (sourceOptions.containsKey(source)) {
            return Availability.ALLOWED.equals(sourceOptions.get(source).getDefaultAvailability());
        }
        else {
            return Availability.ALLOWED.equals(defaultOptions.getDefaultAvailability());
        }
    }

    /**
	 * Whether or not the respective {@link PaymentDetailsScheme} uses the default CVM.
	 * For all other payment details the CVM must be obtained via
	 * {@link #getCvm(PaymentDetailsScheme, PaymentDetailsSource)}.
	 *
	 * @param scheme to use to check for default CVM usage
     * @param source to use to check for default CVM usage
	 *
	 * @return true if the scheme uses the default CVM, false otherwise.
	 */
	public boolean usesDefaultCvm(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
        // Delegates to getCvm, so the same three-level resolution decides the answer.
        if (getCvm(scheme, source) != ProcessingOptions.CardholderVerificationMethod.DEFAULT) {
            Log.t("ProcessingOptionsContainer", "The scheme " + scheme + " using source " + source +  " should use non-default CVM");
            return false;
        }
        else {
            Log.t("ProcessingOptionsContainer", "The scheme " + scheme + " using source " + source +  " should use default CVM");
            return true;
        }
	}

    public Availability getSchemeAvailability(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
        // Once a scheme has any entry, source-wide options are skipped for it; for example, with
        // VISA/ICC set and NFC blocked source-wide, VISA/NFC resolves to defaultOptions (ALLOWED),
        // while another scheme on NFC resolves to BLOCKED.
        if (schemeOptions.containsKey(scheme) && schemeOptions.get(scheme).containsKey(source)) {
            return schemeOptions.get(scheme).get(source).getDefaultAvailability();
        }
        else if (!schemeOptions.containsKey(scheme) && sourceOptions.containsKey(source)) {
            return sourceOptions.get(source).getDefaultAvailability();
        }
        else {
            return defaultOptions.getDefaultAvailability();
        }
    }

	public ProcessingOptions.CardholderVerificationMethod getCvm(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
        // This follows the same resolution order as getSchemeAvailability, with the CVM read
        // instead of availability.
        if (schemeOptions.containsKey(scheme) && schemeOptions.get(scheme).containsKey(source)) {
            return schemeOptions.get(scheme).get(source).getDefaultCvm();
        }
        else if (!schemeOptions.containsKey(scheme) && sourceOptions.containsKey(source)) {
            return sourceOptions.get(source).getDefaultCvm();
        }
        else {
            return defaultOptions.getDefaultCvm();
        }
	}

    @Override
    public String toString() {
        // The output shows the source map, the scheme map and the NFC behaviors; defaultOptions is
        // not printed.
        return "ProcessingOptionsContainer{, mDefaultsOptions=" + sourceOptions + ", mData=" + schemeOptions
                + ", mAccessoryBehaviors=" + nfcBehaviors + "}";
    }
}
