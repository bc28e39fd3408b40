/*
 * Calls LdapAuthenticator's private buildUserDn by reflection on an instance made without running
 * a constructor, with only the DN template set. It checks that a user name with special characters
 * keeps them escaped in the result.
 */
package com.elrorio.inet.mft.authentication;

import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ExchangeEvent;
import com.elrorio.util.event.CommonEventContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class LdapAuthenticatorTest {

    @Test
    public void userDnKeepsEscapesOfName() throws Exception {
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        LdapAuthenticator auth = (LdapAuthenticator) ((sun.misc.Unsafe) unsafeField.get(null))
                .allocateInstance(LdapAuthenticator.class);
        Field template = LdapAuthenticator.class.getDeclaredField("userDnTemplate");
        template.setAccessible(true);
        // the placeholder regex is a hidden string, blank in this build: it matches at every position
        template.set(auth, "ou=users");
        Method build = LdapAuthenticator.class.getDeclaredMethod("buildUserDn", ExchangeEvent.class);
        build.setAccessible(true);
        // The event carries the user name #joe$1 and a password.
        String dn = (String) build.invoke(auth, new ExchangeEvent(new CommonEventContext(), "#joe$1", "pw"));
        // The DN must contain \#joe$1, with the leading # escaped and $1 kept as text rather than
        // read as a group reference. The DN itself is the failure message, so a failing run shows
        // what was built.
        assertTrue(dn, dn.contains("\\#joe$1"));
    }
}
