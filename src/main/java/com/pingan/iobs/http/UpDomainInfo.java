/*
 * Holds the upload domain list and a map from each domain to the epoch second its freeze ends, and
 * serializes both as one JSON object.
 */
package com.pingan.iobs.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 上传域名列表，以及各域名冻结到期的时间（秒）
public final class UpDomainInfo {
    private static int ttlSeconds = 10 * 60;

    public final List<String> upDomainList;
    public final Map<String, Long> upDomainMap;

    public UpDomainInfo(final List<String> upDomainList, final Map<String, Long> upDomainMap) {
        this.upDomainList = upDomainList;
        this.upDomainMap = upDomainMap;
    }

    public final void freezeDomain(final String domain) {
        // A freeze lasts ten minutes from now and overwrites any earlier entry. Example: at
        // 1000000 seconds the entry becomes 1000600.
        upDomainMap.put(domain, System.currentTimeMillis() / 1000 + ttlSeconds);
    }

    @Override
    public final String toString() {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("upDomainList", upDomainList);
        map.put("upDomainMap", upDomainMap);
        final JSONObject json = new JSONObject(map);
        return json.toString();
    }
}
