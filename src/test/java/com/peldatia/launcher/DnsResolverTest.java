/*
 * Checks that DnsResolver.resolve maps localhost to a loopback address and returns null for a name
 * under .invalid.
 */
package com.peldatia.launcher;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DnsResolverTest {

    @Test
    public void resolvesLocalhostAndAnswersNullForANameThatCannotResolve() {
        assertTrue(new DnsResolver().resolve("localhost").isLoopbackAddress());
        assertNull(new DnsResolver().resolve("no-such-host.invalid"));
    }
}
