package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.AuthenticationFailure;
import com.elrorio.inet.CredentialCheckFailure;
import com.elrorio.inet.mft.CredentialCheck;
import com.elrorio.inet.mft.CredentialCheckException;
import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;

/**
 * This type of authentication will authenticate user against MFT Server account.
 */
public class AccountAuthenticationHandler extends AbstractMftComponent implements ExchangeEventHandler {

    // event class, resolved once on first bind/unbind
    static Class eventClass;

    private static final String[] strings = {
        decryptChars(prepareChars("")), decryptChars(prepareChars(""))
    };

    /**
     * Creates an instance of account authentication handler.
     *
     * @param domain domain object this service belongs to.
     */
    public AccountAuthenticationHandler(MftDomain domain) {
        super(domain);
        bindEvents();
    }

    /**
     * Method is invoked when client tries to log in.
     * <p/>
     * This method verifies the user exists and the credentials are correct.
     *
     * @param requestevent request event.
     */
    public void handle(ExchangeEvent requestevent) {
        Account account = new AccountGetRequest(context, requestevent.getPrimary()).fire().getAccount();
        char value[] = requestevent.getSecondary().toCharArray();
        // a disabled or expired account is blocked like a wrong password (002's UserBlockException)
        if (account != null && account.accepts(value) && account.isEnabled() && !account.isExpired())
            try {
                new CredentialCheck(context, account, value).perform();
                requestevent.setHandled();
            } catch (CredentialCheckException e) {
                requestevent.setError(new CredentialCheckFailure());
            }
        else
            requestevent.setError(new AuthenticationFailure());
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    public String toString() {
        return strings[0];
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind((eventClass != null ? eventClass : (eventClass = loadClass(strings[1]))), this);
    }

    protected synchronized void unbindEvents() {
        context.unbind((eventClass != null ? eventClass : (eventClass = loadClass(strings[1]))), this);
        super.unbindEvents();
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ ' ');

        return chars;
    }

    private static String decryptChars(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 7);
                    break;

                case 1:
                    chars[i] = (char) (chars[i] ^ 1);
                    break;

                case 2:
                    chars[i] = (char) (chars[i] ^ '@');
                    break;

                case 3:
                    chars[i] = (char) (chars[i] ^ '\n');
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ ' ');
                    break;
            }
        }

        return new String(chars).intern();
    }
}
