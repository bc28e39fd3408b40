/*
 * Authenticates a domain's exchange events through a plug-in class loaded by name from
 * CustomAuthenticationConfig. The constructor loads the plug-in and binds the service to
 * ExchangeEvent; unbindEvents releases it. handle asks the plug-in, runs a credential check on the
 * password, may create an account from the template, and reports the outcome on the event.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.ApplyTask;
import com.elrorio.inet.AuthenticationFailure;
import com.elrorio.inet.CredentialCheckFailure;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.mft.CredentialCheck;
import com.elrorio.inet.mft.CredentialCheckException;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.AccountTemplate;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountCreateRequest;
import com.elrorio.inet.mft.management.server.CustomAuthenticationConfig;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;

import java.util.logging.Level;

/**
 * Checks the users of a domain with a custom-authentication plug-in (a CustomAuthenticator class named in the
 * service's settings), as LdapAuthenticator does against an LDAP server. A user the plug-in accepts gets an account
 * made from the account template, when one is set.
 */
public class CustomAuthenticationService extends AbstractMftComponent implements ExchangeEventHandler {

    private final String authenticatorClassName;
    private final AccountTemplate accountTemplate;
    private final CustomAuthenticator authenticator;

    public CustomAuthenticationService(MftDomain domain, CustomAuthenticationConfig config) throws Exception {
        super(domain);
        authenticatorClassName = config.getAuthenticatorClassName();
        Assert.isValidString(authenticatorClassName);
        // Loaded reflectively through its public no-argument constructor; a missing class or
        // constructor, or a class that is not a CustomAuthenticator, throws out of this
        // constructor.
        authenticator = (CustomAuthenticator) Class.forName(authenticatorClassName).getDeclaredConstructor().newInstance();
        accountTemplate = config.getAccountTemplate();
        // Binding comes last, after every final field is set, so no event reaches a half-built
        // service.
        bindEvents();
    }

    /**
     * Writes the settings back so the config reproduces this service.
     */
    public void applyTo(CustomAuthenticationConfig config) {
        config.setAuthenticatorClassName(authenticatorClassName);
        config.setAccountTemplate(accountTemplate);
    }

    public void handle(ExchangeEvent event) {
        try {
            if (!authenticator.authenticate(event.getPrimary(), event.getSecondary())) {
                event.setError(new AuthenticationFailure());
                return;
            }
            // Runs only after the plug-in accepted; a CredentialCheckException from it becomes
            // CredentialCheckFailure below.
            new CredentialCheck(context, null, event.getSecondary().toCharArray()).perform();
            if (event.isFlag() && accountTemplate != null) {
                // The anonymous filter returns each text unchanged, so the template's texts reach
                // the account as written.
                new AccountCreateRequest(context, event.getPrimary(), event.getSecondary(), new StringFilter(null) {
                    protected String doApply(String text) {
                        return text;
                    }
                }, accountTemplate).execute();
            }
            event.setHandled();
        } catch (CredentialCheckException e) {
            event.setError(new CredentialCheckFailure());
        } catch (Exception e) {
            // Any other failure, from the plug-in or the account creation included, is logged at
            // INFO and reported as ApplyTask; the event is then not marked handled.
            logger.log(Level.INFO, String.valueOf(e), e);
            event.setError(new ApplyTask(e));
        }
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(ExchangeEvent.class, this);
    }

    /**
     * Unbinds in the reverse order of bindEvents.
     */
    protected synchronized void unbindEvents() {
        context.unbind(ExchangeEvent.class, this);
        super.unbindEvents();
    }
}
