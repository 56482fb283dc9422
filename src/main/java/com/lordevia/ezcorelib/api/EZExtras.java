/*
 * Bundles a feature set with a color scheme; both fields start null.
 */
package com.lordevia.ezcorelib.api;

import java.util.EnumSet;

public class EZExtras {
    public EnumSet<EZFeatures> feautures;
    public EZColors colors;
}
