/*
 * Configures a CustomAuthenticationService from a descriptor that names the OnlyAnn class and
 * binds the service to ExchangeEvent on the domain. It then dispatches two exchange events. The
 * accepted pair passes silently, and the rejected one must raise an ApplyTask that is an
 * AuthenticationFailure.
 */
package com.elrorio.inet.mft.authentication;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.ApplyTask;
import com.elrorio.inet.AuthenticationFailure;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.server.CustomAuthenticationConfig;

import org.junit.Test;

/** A custom authentication service logs users in through the plug-in class its settings name. */
public class CustomAuthenticationTest {

    /**
     * Accepts exactly one pair, ann with secret; any other login or password returns false.
     */
    public static class OnlyAnn implements CustomAuthenticator {
        public boolean authenticate(String login, String password) {
            return login.equals("ann") && password.equals("secret");
        }
    }

    @Test
    public void thePluginDecidesTheLogin() throws Exception {
        MftDomain domain = new MftDomain("sales", "/tmp/sales");
        new CustomAuthenticationService(domain, CustomAuthenticationConfig.fromDescriptor(
            new CustomAuthenticationServiceDescriptor(OnlyAnn.class.getName(), null))) {
            protected void bindEvents() { // the component's own binding names a hidden class
                // Binding the service itself is what makes the dispatches below reach it; the
                // anonymous instance is not stored anywhere else.
                context.bind(ExchangeEvent.class, this);
            }
        };
        new ExchangeEvent(domain, "ann", "secret", false).dispatch();
        try {
            new ExchangeEvent(domain, "ann", "guess", false).dispatch();
            fail("the plug-in refuses the password");
        } catch (ApplyTask refused) {
            assertTrue(refused instanceof AuthenticationFailure);
        }
    }
}
