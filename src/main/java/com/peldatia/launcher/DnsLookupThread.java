/*
 * Resolves one host name on its own thread while the caller waits at most DNS_LOOKUP_TIMEOUT
 * milliseconds, then returns whatever address the thread has stored by then.
 */
package com.peldatia.launcher;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class DnsLookupThread extends Thread {

    private String hostName = null;

    private InetAddress address = null;

    public final InetAddress lookup(String hostName) {
        // The host name starts out null, so the first call always starts the thread.
        if (!hostName.equalsIgnoreCase(this.hostName)) {
            this.hostName = hostName;
            address = null;
            start();
            try {
                // wait at most one second for the lookup
                join(DnsResolver.DNS_LOOKUP_TIMEOUT);
            } catch (InterruptedException e) {
                // ignore
            }
        }
        // If the lookup outlasts the timeout, this is still null even though the thread keeps
        // running.
        return address;
    }

    @Override
    public final void run() {
        try {
            address = InetAddress.getByName(hostName);
        } catch (final UnknownHostException ex) {
            // ignore
        }
    }
}
