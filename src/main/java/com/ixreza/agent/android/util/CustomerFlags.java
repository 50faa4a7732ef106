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
}
