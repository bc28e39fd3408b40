package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.ProtocolException;
import com.elrorio.inet.mft.ConnectionRegistration;
import com.elrorio.inet.mft.LimitExceededException;
import com.elrorio.inet.mft.ServerSuspensionException;
import com.elrorio.inet.mft.UserBlockException;

import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.ServerBusyException;
import com.elrorio.inet.mft.datastore.AccountLookup;
import com.elrorio.inet.vfs.Account;

import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;

/**
 * This type of authentication will authenticate user against MFT Server account.
 */
public class AccountAuthenticationHandler extends AbstractMftComponent implements RequestHandler {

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
        AccountLookup lookup = new AccountLookup(domain, requestevent.getName());
        lookup.execute();
        Account account = lookup.getAccount();

        char value[] = requestevent.getValue().toCharArray();
        if (account != null && account.accepts(value))
            try {
                ConnectionRegistration connection = new ConnectionRegistration(domain, account, value);
                connection.register();
                requestevent.setHandled();
            } catch (LimitExceededException limitexceededexception) {
                requestevent.setFailure(new ConnectionLimitException());
            } catch (ServerSuspensionException serversuspensionexception) {
                requestevent.setFailure(new ServerBusyException());
            } catch (UserBlockException userblockexception) {
                requestevent.setFailure(new ProtocolException());
            }
        else
            requestevent.setFailure(new ProtocolException());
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
        domain.bind((eventClass != null ? eventClass : (eventClass = loadClass(strings[1]))), this);
    }

    protected synchronized void unbindEvents() {
        domain.unbind((eventClass != null ? eventClass : (eventClass = loadClass(strings[1]))), this);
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
