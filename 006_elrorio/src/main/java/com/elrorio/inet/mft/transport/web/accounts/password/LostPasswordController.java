/*
 * A web form controller for lost-password requests. validate checks the submitted domain and
 * username step by step. onSubmit then builds a LostPasswordRequest from the resolved account, the
 * HTTP request's scheme, host and port, and an expiration date, and fires it. The number of days
 * until expiration comes from a servlet init parameter read in init. View names, error keys and
 * the log message are all taken by position from messageKeys.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.HeaderValue;
import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class LostPasswordController extends CancellableFormController {

    private static final String   INIT_PARAM_EXPIRES  = decodeToString(decodeToChars(""));
    private static final String   PARAM_DOMAIN        = decodeToString(decodeToChars(""));
    private static final String   PARAM_USERNAME      = decodeToString(decodeToChars(""));
    /**
     * A positional table. Entries 0 and 1 name the success view and the form view. Entries 2 to 6
     * and entry 8 are error keys set by validate and onSubmit. Entry 7 is the key under which the
     * e-mail address is added to the success result, and entry 9 is the log message.
     */
    private static final String[] messageKeys         = { decodeToString(decodeToChars("")),
                                                          decodeToString(decodeToChars("")),
                                                          decodeToString(decodeToChars("")),
                                                          decodeToString(decodeToChars("")),
                                                          decodeToString(decodeToChars("")),
                                                          decodeToString(decodeToChars("")),
                                                          decodeToString(decodeToChars("")),
                                                          decodeToString(decodeToChars("")),
                                                          decodeToString(decodeToChars("")),
                                                          decodeToString(decodeToChars("")) };

    private static final int      DEFAUL_EXPIRES_DAYS = 10;
    /**
     * The number of days added to the current date to form the request's expiration date. It is
     * set once in init.
     */
    private int                   expiresDays;

    public LostPasswordController() {
        setFormView(new JstlView(messageKeys[1]));
        setSuccessView(new JstlView(messageKeys[0]));
        setCancelView(new RedirectView(""));
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            // A missing parameter becomes the string "null" through String.valueOf, which fails to
            // parse and falls back to 10 days. Any int that parses, including zero or a negative
            // number, is used as given.
            expiresDays = Integer.parseInt(String.valueOf(config.getInitParameter(INIT_PARAM_EXPIRES)));
        } catch (NumberFormatException e) {
            expiresDays = DEFAUL_EXPIRES_DAYS;
        }
    }

    protected View onSubmit(RequestContext requestContext, ResponseContext responseContext) {
        HttpServletRequest httpRequest = requestContext.getRequest();
        ResponseResult responseResult = responseContext.getResult();
        // The domain and account are looked up again from the raw parameters. These lookups sit
        // outside the try, so an exception thrown here is not caught below.
        MftDomain domain = getDomain(requestContext.getParameter(PARAM_DOMAIN));
        Account account = getAccount(domain, requestContext.getParameter(PARAM_USERNAME));
        Date expirationDate = getExpirationDate();

        try {
            new LostPasswordRequest(domain,
                                    account,
                                    httpRequest.getScheme(),
                                    httpRequest.getServerName(),
                                    httpRequest.getServerPort(),
                                    expirationDate).fire();

            // On success, the superclass's result gets the account's e-mail address added under
            // entry 7.
            return super.onSubmit(requestContext, responseContext).addObject(messageKeys[7], account.getEmailAddress());
        } catch (Exception e) {
            logger.log(Level.WARNING, messageKeys[9], e);
            responseResult.setErrorKey(messageKeys[8]);

            return showForm(requestContext, responseContext);
        }
    }

    private Date getExpirationDate() {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries over month and year ends. For example, with 10 days, a request made
        // on the 25th of a 30-day month expires on the 5th of the next month at the same time of
        // day.
        c.add(Calendar.DAY_OF_MONTH, expiresDays);
        return c.getTime();
    }

    /**
     * The checks run in order, and the first one that fails sets its error key and returns. The
     * order is: blank domain, unknown domain, blank username, unknown account, password changing
     * not allowed, then a missing or malformed e-mail address. A blank username and an unknown
     * username share entry 6.
     */
    protected void validate(RequestContext requestContext, ResponseResult responseResult) {
        String domainName = requestContext.getParameter(PARAM_DOMAIN);

        if (!StringTools.isValidString(domainName)) {
            responseResult.setErrorKey(messageKeys[2]);
            return;
        }

        MftDomain domain = getDomain(domainName);
        if (domain == null) {
            responseResult.setErrorKey(messageKeys[5]);
            return;
        }

        String username = requestContext.getParameter(PARAM_USERNAME);
        if (!StringTools.isValidString(username)) {
            responseResult.setErrorKey(messageKeys[6]);
            return;
        }

        Account account = getAccount(domain, username);
        if (account == null) {
            responseResult.setErrorKey(messageKeys[6]);
            return;
        }

        if (!account.getPasswordChangingAllowed()) {
            // Only this error key is given the username as an argument.
            responseResult.setErrorKey(messageKeys[3], username);
            return;
        }

        // The address must pass StringTools.isValidString first, and only then is a HeaderValue
        // built and checked with isValid.
        if (!StringTools.isValidString(account.getEmailAddress()) || !new HeaderValue(account.getEmailAddress()).isValid()) {
            responseResult.setErrorKey(messageKeys[4]);
            return;
        }
    }

    private Account getAccount(MftDomain domain, String username) {
        return new AccountGetRequest(domain, username).fire().getAccount();
    }

    private MftDomain getDomain(String domainName) {
        return new DomainLookup(getApplicationContext(), domainName).fire().getDomain();
    }

    private static char[] decodeToChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 32;
        }
        return c;
    }

    private static String decodeToString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            char k;
            switch (i % 5) {
                default:
                    k = 32;
                    break;

                case 1: // '\001'
                    k = 15;
                    break;

                case 0: // '\0'
                    k = 103;
                    break;

                case 2: // '\002'
                    k = 25;
                    break;

                case 3: // '\003'
                    k = 96;
                    break;
            }
            c[i] ^= k;
        }

        return (new String(c)).intern();
    }
}
