/*
 * Returns cached addresses and falls back to a timed DnsLookupThread lookup.
 */
package com.peldatia.launcher;

import java.net.InetAddress;
import java.util.HashMap;

public final class DnsResolver {
    static final int DNS_LOOKUP_TIMEOUT = 1000;
    /**
     * Static, so every DnsResolver instance shares it; only successful results are stored, so a
     * failed host is tried again on the next call.
     */
    private static HashMap<String, InetAddress> cache = new HashMap<String, InetAddress>();

    public final InetAddress resolve(String host) {
        InetAddress inetAddress = cache.get(host);
        if (inetAddress == null) {
            inetAddress = new DnsLookupThread().lookup(host);
            if (inetAddress != null) {
                cache.put(host, inetAddress);
            }
        }
        return inetAddress;
    }

}
