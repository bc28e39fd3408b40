/*
 * Builds OptionResolver over arrays of Candidate options, feeds it argument names with setNames,
 * then queries contains and valueOf. A third constructor argument of true makes an option
 * required. The last test uses 0 in place of Candidate.UNLIMITED and reuses one resolver for a
 * second setNames call.
 */
package com.elrorio.util.choice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionResolverTest {

    private final Candidate port = new DelimitedOption("-p", "port", false, Candidate.UNLIMITED);
    private final Candidate debug = new SimpleOption("-d", false, Candidate.UNLIMITED);
    private final Candidate user = new DelimitedOption("-u", "user", false, Candidate.UNLIMITED);

    @Test
    public void resolvesDelimitedAndSimpleOptionsInAnyOrder() {
        OptionResolver resolver = new OptionResolver(new Candidate[] { port, debug, user });
        // -p takes the following name, 2121, as its value, and -d before it does not disturb that.
        resolver.setNames(new String[] { "-d", "-p", "2121" });
        assertEquals("2121", resolver.valueOf(port));
        assertTrue(resolver.contains(debug));
        assertFalse(resolver.contains(user));
        // An option absent from the names has no value, so valueOf gives null.
        assertNull(resolver.valueOf(user));
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingRequiredOptionIsRejected() {
        Candidate host = new DelimitedOption("-h", "host", true, Candidate.UNLIMITED);
        // The required -h is missing from the names, which must raise IllegalArgumentException.
        new OptionResolver(new Candidate[] { host, debug }).setNames(new String[] { "-d" });
    }

    @Test
    public void positionalOptionMatchesOnlyAtItsPlace() {
        Candidate first = new SimpleOption("get", false, 0);
        OptionResolver resolver = new OptionResolver(new Candidate[] { first });
        // get stands second here, so the option tied to position 0 does not match.
        resolver.setNames(new String[] { "-d", "get" });
        assertFalse(resolver.contains(first));
        resolver.setNames(new String[] { "get", "-d" });
        // For a simple option, valueOf gives the matched name itself.
        assertEquals("get", resolver.valueOf(first));
    }
}
