/*
 * Runs the lost-password form. validate checks the submitted domain and username, and onSubmit
 * fires a LostPasswordRequest built from the request's scheme, server name and port and an expiry
 * a configured number of days ahead. Handlers of that event do the work. On success the success
 * view also gets the account's email address; on any exception the form is shown again with an
 * error key. The expiry period is read once in init.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.EmailAddressValidator;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.inet.mft.datastore.AccountLookup;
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

    private static final String PARAM_USERNAME = decodeString(stringToChars(""));
    private static final String PARAM_DOMAIN = decodeString(stringToChars(""));
    private static final String INIT_PARAM_EXPIRES = decodeString(stringToChars(""));
    private static final int DEFAUL_EXPIRES_DAYS = 10;

    private int expiresDays;
    private static final String[] strings = new String[] { decodeString(stringToChars("")),decodeString(stringToChars("")),decodeString(stringToChars("")),decodeString(stringToChars("")),decodeString(stringToChars("")),decodeString(stringToChars("")),decodeString(stringToChars("")),decodeString(stringToChars("")),decodeString(stringToChars("")),decodeString(stringToChars("")) };

    public LostPasswordController() {
        setFormView(new JstlView(strings[6]));
        setSuccessView(new JstlView(strings[5]));
        setCancelView(new RedirectView(""));
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            // String.valueOf turns a missing init parameter into the text "null", which parseInt
            // rejects, so a missing or malformed value falls back to 10 days; zero or negative
            // values are kept.
            expiresDays = Integer.parseInt(String.valueOf(config.getInitParameter(INIT_PARAM_EXPIRES)));
        } catch (NumberFormatException e) {
            expiresDays = DEFAUL_EXPIRES_DAYS;
        }
    }

    protected View onSubmit(RequestContext requestContext, ResponseContext responseContext) {
        HttpServletRequest request = requestContext.getRequest();
        ResponseResult result = responseContext.getResult();
        // Domain and account are looked up again from the parameters rather than taken from
        // validate.
        MftDomain domain = getDomain(requestContext.getParameter(PARAM_DOMAIN));
        Account account = getAccount(domain, requestContext.getParameter(PARAM_USERNAME));
        Date expires = getExpirationDate();
        try {
            new LostPasswordRequest(domain, account, request.getScheme(), request.getServerName(), request.getServerPort(),
              expires).fire();
            return super.onSubmit(requestContext, responseContext)
                    .addObject(strings[8], account.getEmailAddress());
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[9], e);
            result.setErrorKey(strings[7]);
            return showForm(requestContext, responseContext);
        }
    }

    /**
     * With the default of 10, a request made at noon on the 1st expires at noon on the 11th.
     */
    private Date getExpirationDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, expiresDays);
        return calendar.getTime();
    }

    /**
     * Checks stop at the first failure, each setting one error key: blank domain, unknown domain,
     * blank username, unknown account, password changes not allowed (with the username as
     * argument), then a missing or malformed email address. A blank username and an unknown
     * account share one key.
     */
    protected void validate(RequestContext requestContext, ResponseResult result) {

        String domainName = requestContext.getParameter(PARAM_DOMAIN);
        if (!StringTools.isValidString(domainName)) {
            result.setErrorKey(strings[0]);
            return;
        }

        MftDomain domain = getDomain(domainName);
        if (domain == null) {
            result.setErrorKey(strings[4]);
            return;
        }

        String username = requestContext.getParameter(PARAM_USERNAME);
        if (!StringTools.isValidString(username)) {
            result.setErrorKey(strings[1]);
            return;
        }

        Account account = getAccount(domain, username);
        if (account == null) {
            result.setErrorKey(strings[1]);
            return;
        }

        if (!account.getPasswordChangingAllowed()) {
            result.setErrorKey(strings[3], username);
            return;
        }

        if (!StringTools.isValidString(account.getEmailAddress())
                || !new EmailAddressValidator(account.getEmailAddress()).isValid()) {
            result.setErrorKey(strings[2]);
        }

    }

    private Account getAccount(MftDomain domain, String username) {
        return new AccountLookup(domain, username).execute().getResult();
    }

    private MftDomain getDomain(String domainName) {
        return new DomainLookup(getApplicationContext(), domainName).execute().getResult();
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 55);
        }
        return chars;
    }

    /**
     * XORs the array in place with five values picked by position modulo 5; stringToChars has
     * already XORed a lone character with 55.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (
                    (i % 5 == 0) ? 38 :
                    (i % 5 == 1) ? 31 :
                    (i % 5 == 2) ? 11 :
                    (i % 5 == 3) ? 76 :
                    55));
        }
        return new String(chars).intern();
    }

}
