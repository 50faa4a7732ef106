/*
 * Collects IP strings in an ArrayList that each instance creates for itself.
 */
package com.ixreza.net.format;

import java.util.ArrayList;
import java.util.List;

/**
 * IP列表类
 */
public class NetJniUtil$IPList {
    public List<String> m_ipList = new ArrayList<>();

    public NetJniUtil$IPList(NetJniUtil util) {
    }

    public boolean addIP(String ip) {
        return m_ipList.add(ip);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<String> getIPList() {
        return m_ipList;
    }
}
