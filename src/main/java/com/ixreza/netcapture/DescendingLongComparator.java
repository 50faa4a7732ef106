/*
 * Orders Long values largest first by reversing compareTo. If either value is null, the pair
 * counts as equal.
 */
package com.ixreza.netcapture;

import java.util.Comparator;

final class DescendingLongComparator implements Comparator {
    DescendingLongComparator(NetCollector netCollector) {
    }

    @Override
    public final int compare(Object object, Object object2) {
        Long l2 = (Long) object;
        Long l3 = (Long) object2;
        return l2 != null && l3 != null ? l3.compareTo(l2) : 0;
    }
}
