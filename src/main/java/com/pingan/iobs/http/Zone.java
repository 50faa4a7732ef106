package com.pingan.iobs.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The upload hosts (host[:port], no scheme) and which of them are frozen after a failure. */
public final class Zone {
    public final UpDomainInfo upDomains;

    public Zone(String[] domains) {
        upDomains = new UpDomainInfo(new ArrayList<String>(Arrays.asList(domains)), new HashMap<String, Long>());
    }

    /**
     * The host (with scheme) for the next request: lastHost, the host that just failed, is frozen
     * and the first host not frozen is taken; when all are frozen, the first one.
     */
    public synchronized String upHost(UpDomainInfo domains, boolean https, String lastHost) {
        if (lastHost != null) {
            // lastHost must carry a scheme; the part after "://" is the host[:port] key the list
            // and the freeze map hold.
            domains.freezeDomain(lastHost.substring(lastHost.indexOf("://") + 3));
        }
        // Seconds, the unit in which freeze times in upDomainMap are compared.
        final long now = System.currentTimeMillis() / 1000;
        // Fallback when every host is frozen; an empty list throws here.
        String host = domains.upDomainList.get(0);
        for (String domain : domains.upDomainList) {
            final Long frozenUntil = domains.upDomainMap.get(domain);
            // A freeze time at or before now has run out, so the host is usable again.
            if (frozenUntil == null || frozenUntil <= now) {
                host = domain;
                break;
            }
        }
        return (https ? "https://" : "http://") + host;
    }
}
