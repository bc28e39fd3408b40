/*
 * Checks DbConnectionAuthenticator against an in-memory H2 database. A database user ANN is
 * created over an admin connection, and the authenticator is given the same JDBC URL. The good and
 * bad ExchangeEvents are each handled directly and then dispatched, and only the wrong password
 * must end in AuthenticationFailure.
 */
package com.elrorio.inet.mft.authentication;

import static org.junit.Assert.fail;

import com.elrorio.inet.AuthenticationFailure;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.mft.common.AccountTemplate;
import com.elrorio.inet.mft.common.MftDomain;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

/** Database login authentication: a user logs in when the database accepts the login and password. */
public class DatabaseLoginTest {

    static class Authenticator extends DbConnectionAuthenticator {
        Authenticator(MftDomain domain, final String url) {
            super(domain, new DbConnectionSettings() {
                public String getJdbcUrl() {
                    return url;
                }

                public AccountTemplate getDataStore() {
                    // No account template is supplied, so the test exercises only the database
                    // login check.
                    return null;
                }
            });
        }

        /** its event class is a hidden name: handle() is called directly */
        protected synchronized void bindEvents() {
        }
    }

    @Test
    public void theDatabaseDecides() throws Exception {
        String url = "jdbc:h2:mem:logins"; // kept open by the admin connection
        Connection admin = DriverManager.getConnection(url, "sa", "");
        // H2 stores unquoted names in upper case, which is why the logins below are written ANN.
        admin.createStatement().execute("CREATE USER ANN PASSWORD 'secret'");
        MftDomain domain = new MftDomain("sales", "/tmp/sales");
        Authenticator authenticator = new Authenticator(domain, url);

        ExchangeEvent good = new ExchangeEvent(domain, "ANN", "secret", false);
        authenticator.handle(good);
        good.dispatch();

        ExchangeEvent bad = new ExchangeEvent(domain, "ANN", "wrong", false);
        authenticator.handle(bad);
        try {
            bad.dispatch();
            fail();
        } catch (AuthenticationFailure expected) {
        }
        domain.destroy();
        admin.close();
    }
}
