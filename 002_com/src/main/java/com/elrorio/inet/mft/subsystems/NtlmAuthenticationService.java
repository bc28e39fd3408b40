/*
 * Checks each ExchangeEvent's user name and password by an SMB logon to the controller at host
 * under windowsDomain, then runs a CredentialCheck on the password. Binding happens in the
 * constructor, so the service answers events as soon as it is built, until unbindEvents. On
 * success it may create an account and marks the event handled. Each failure is stored in the
 * event as an error instead of being thrown.
 */
package com.elrorio.inet.mft.subsystems;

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
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;

import java.util.logging.Level;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbSession;

/**
 * Checks the users of a domain against a Windows domain controller (NTLM logon, jcifs), as
 * mft.authentication.LdapAuthenticator does against an LDAP server (SubsystemEventHandler creates it from
 * an NtlmServiceDescriptor). A user the controller accepts gets an account made from the account
 * template, when one is set; the template's folders are taken as they are.
 */
public class NtlmAuthenticationService extends AbstractMftComponent implements ExchangeEventHandler {

    private final String host;
    private final String windowsDomain;
    private final AccountTemplate accountTemplate;

    public NtlmAuthenticationService(MftDomain domain, String host, String windowsDomain, AccountTemplate accountTemplate) {
        super(domain);
        // Host must be a valid string; windowsDomain and accountTemplate are stored as given, and
        // a null template only disables account creation.
        Assert.isValidString(host);
        this.host = host;
        this.windowsDomain = windowsDomain;
        this.accountTemplate = accountTemplate;
        bindEvents();
    }

    public String getHost() {
        return host;
    }

    public String getWindowsDomain() {
        return windowsDomain;
    }

    public AccountTemplate getAccountTemplate() {
        return accountTemplate;
    }

    public void handle(ExchangeEvent event) {
        try {
            if (event.getSecondary().length() == 0) {
                // the controller would take an empty password as a guest logon
                event.setError(new AuthenticationFailure());
                return;
            }
            SmbSession.logon(UniAddress.getByName(host),
                new NtlmPasswordAuthentication(windowsDomain, event.getPrimary(), event.getSecondary()));
            // Runs only after the logon returned without exception; a CredentialCheckException
            // from it is reported as CredentialCheckFailure.
            new CredentialCheck(context, null, event.getSecondary().toCharArray()).perform();
            if (event.isFlag() && accountTemplate != null) {
                // The anonymous StringFilter returns its text unchanged, so the account is created
                // from the user name and password as they arrived.
                new AccountCreateRequest(context, event.getPrimary(), event.getSecondary(), new StringFilter(null) {
                    protected String doApply(String text) {
                        return text;
                    }
                }, accountTemplate).execute();
            }
            event.setHandled();
        } catch (SmbAuthException e) {
            event.setError(new AuthenticationFailure());
        } catch (CredentialCheckException e) {
            event.setError(new CredentialCheckFailure());
        } catch (Exception e) {
            logger.log(Level.INFO, String.valueOf(e), e);
            event.setError(new ApplyTask(e));
        }
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(ExchangeEvent.class, this);
    }

    /**
     * Unbinds in the reverse order of bindEvents: this handler first, then the parent's bindings.
     */
    protected synchronized void unbindEvents() {
        context.unbind(ExchangeEvent.class, this);
        super.unbindEvents();
    }
}
