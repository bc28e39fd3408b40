/*
 * Checks a domain's IP access controller by calling its handlers directly. Connection requests are
 * admitted or denied by the ordered rules, and a rule added through an operation takes effect
 * ahead of the existing rules. A rules update replaces the whole list, and that list is what a
 * rules reader later receives.
 */
package com.elrorio.inet.mft.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ConnectionRequest;
import com.elrorio.inet.mft.common.MftDomain;

import org.junit.Test;

/** A domain's IP access rules decide, first match wins, who may connect; no match is refused. */
public class IPAccessControllerTest {

    /** The controller without its event binding (its event classes are hidden names): handlers called directly. */
    static class Controller extends IPAccessController {
        Controller(MftDomain domain, IPAccessRule[] rules) {
            super(domain, rules);
        }

        /**
         * The body is empty, so the controller gets no event bindings and is reached only through
         * the direct handler calls.
         */
        protected synchronized void bindEvents() {
        }
    }

    private static boolean admitted(IPAccessController controller, MftDomain domain, String address) {
        ConnectionRequest request = new ConnectionRequest(domain, address, 21, true);
        controller.onConnection(request);
        // The controller marks a refused request as denied; no mark means the address was
        // admitted.
        return !request.isDenied();
    }

    @Test
    public void firstMatchingRuleDecidesAndABlockGoesFirst() throws Exception {
        MftDomain domain = new MftDomain("sales", "/tmp/sales");
        IPAccessController controller = new Controller(domain, new IPAccessRule[] {
                new IPAccessRule("10.0.0.9", "lab printer", false), new IPAccessRule("10.0.0.*", "lab", true)});
        assertTrue(admitted(controller, domain, "10.0.0.7"));
        assertFalse(admitted(controller, domain, "10.0.0.9"));
        assertFalse(admitted(controller, domain, "192.168.1.1"));

        AddIPAccessRuleOperation block = new AddIPAccessRuleOperation(domain, new IPAccessRule("10.0.0.7", "blocked", false));
        controller.onSecurityEvent(block);
        // Adding an equal rule a second time leaves the list as it was, so three rules remain: the
        // new block and the original two.
        controller.onSecurityEvent(new AddIPAccessRuleOperation(domain, new IPAccessRule("10.0.0.7", "blocked", false)));
        assertTrue(block.isHandled());
        assertEquals(3, controller.getRules().length);
        assertFalse(admitted(controller, domain, "10.0.0.7"));

        // The update replaces every rule with a single allow-all mask, so the earlier denials no
        // longer apply.
        controller.handleRulesUpdate(new AccessRulesWriter(domain, new IPAccessRule[] {new IPAccessRule("*", "all", true)}));
        assertTrue(admitted(controller, domain, "192.168.1.1"));
        AccessRulesReader reader = new AccessRulesReader(domain);
        // A reader handled on an account-store change is filled with the current rules, which here
        // is the one rule from the update.
        controller.onAccountStoreChanged(reader);
        assertEquals(1, reader.getRules().length);
        domain.destroy();
    }
}
