package com.ixreza.agent.android.util;

import com.ixreza.agent.android.Agent;

public final class CustomerFlags {
    /**
     * Each flag is evaluated once, when the class loads, and only one can be true for a given
     * customer value.
     */
    public static final boolean isNorthwind = Agent.CUSTOMER.equals("northwind");
    public static final boolean isFabrikam = Agent.CUSTOMER.equals("fabrikam");
    public static final boolean isContoso = Agent.CUSTOMER.equals("contoso");
    public static final boolean isTailspin = Agent.CUSTOMER.equals("tailspin");
    public static final boolean isWoodgrove = Agent.CUSTOMER.equals("woodgrove");

    /**
     * Behaviour switches of customer builds. This build's customer (Agent.CUSTOMER) has none of them, so each is
     * false: live stream and video-call collection on, the lite SDK off, background launches monitored, looper
     * errors not reported, the hook kept on Samsung, the crash de-duplication window kept, the agent's own
     * requests filtered out, the player collector used for media.
     */
    public static final boolean isNkd = false;
    public static final boolean isLiteSdk = false;
    public static final boolean skipLsVc = false;
    public static final boolean skipInBackground = false;
    public static final boolean reportLooperError = false;
    public static final boolean disableHookOnSamsung = false;
    public static final boolean isHys = false;
    public static final boolean keepSelfRequests = false;
    public static final boolean useMediaTracker = false;
}
