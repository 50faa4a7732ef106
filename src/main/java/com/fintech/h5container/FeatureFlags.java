/*
 * Holds one global switch, set to true by parsing a fixed string when the class loads.
 */
package com.fintech.h5container;

public final class FeatureFlags {

    public static final boolean enabled = Boolean.parseBoolean("true");
}
