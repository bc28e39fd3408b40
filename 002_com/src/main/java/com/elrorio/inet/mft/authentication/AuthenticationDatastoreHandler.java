package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.ProtocolException;
import com.elrorio.inet.ServerErrorException;
import com.elrorio.inet.mft.ConnectionRegistration;
import com.elrorio.inet.mft.LimitExceededException;
import com.elrorio.inet.mft.datastore.DatastoreTask;
import com.elrorio.util.RegexpFilter;

import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.mft.common.ServiceFailure;

import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.AccountHandler;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.util.logging.Level;

/**
 * This type of authentication will authenticate user with the configured authentication.
 * <p/>
 * If a handler is configured, a datastore operation is run for the user when
 * the request requires it.
 */
public class AuthenticationDatastoreHandler extends AbstractMftComponent implements RequestHandler {

    private static final String filterPattern;
    private static final String[] strings;

    private final Authentication authentication;
    private final AccountHandler handler;

    // event class, resolved once on first bind/unbind
    static Class eventClass;

    /**
     * Creates an instance of AuthenticationDatastoreHandler.
     * Registers self as a listener on this domain's request events.
     *
     * @param domain                This service's domain
     * @param authenticationoptions Authentication options
     */
    public AuthenticationDatastoreHandler(MftDomain domain, AuthenticationOptions authenticationoptions) {
        super(domain);
        authentication = authenticationoptions.getAuthentication();
        Assert.notNull(authentication);

        handler = authenticationoptions.getHandler();
        logger.log(Level.INFO, new StringBuffer().append(strings[2]).append(this.domain).toString());
        bindEvents();
    }

    /**
     * Copies this service's settings into the given configuration object.
     *
     * @param databaseauthenticationconfig configuration object.
     */
    public void configure(AuthenticationConfig databaseauthenticationconfig) {
        databaseauthenticationconfig.setAuthentication(authentication);
        databaseauthenticationconfig.setHandler(handler);
    }

    /**
     * Handles events raised by the venture.
     * <p/>
     * Checks the credentials, registers the connection and runs the
     * datastore operation if the request requires it.
     *
     * @param requestevent event to handle.
     */
    public void handle(ExchangeEvent requestevent) {
        try {
            authenticate(requestevent);
            ConnectionRegistration connection = new ConnectionRegistration(domain, null, requestevent.getValue().toCharArray());
            connection.register();
            runDatastoreOperation(requestevent);
            requestevent.setHandled();
        } catch (ServiceFailure authenticationexception) {
            requestevent.setFailure(new ProtocolException());
        } catch (LimitExceededException limitexceededexception) {
            requestevent.setFailure(new ConnectionLimitException());
        } catch (Exception exception) {
            logger.log(Level.INFO, strings[3], exception);
            requestevent.setFailure(new ServerErrorException(exception));
        }
    }

    /**
     * Returns a textual representation of this object
     *
     * @return String the object's text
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

    /**
     * Checks the credentials of the request with the configured authentication.
     * Generates an authentication exception if they are rejected.
     *
     * @param requestevent The current request event
     *
     * @throws ServiceFailure generated authentication failure
     */
    private void authenticate(ExchangeEvent requestevent) throws ServiceFailure {
        String name = requestevent.getName();
        String strCred = requestevent.getValue();
        if (!authentication.perform(name, strCred))
            throw new ServiceFailure();
    }

    private void runDatastoreOperation(ExchangeEvent requestevent) throws HandleException {
        if (!requestevent.isRequired() || handler == null)
            return;
        RegexpFilter filter = new RegexpFilter(filterPattern, requestevent.getName());
        DatastoreTask task = new DatastoreTask(
                domain,
                requestevent.getName(),
                requestevent.getValue(),
                filter,
                handler
        );
        task.execute();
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
            chars[0] = (char) (chars[0] ^ 4);

        return chars;
    }

    private static String decryptChars(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 'k');
                    break;

                case 1:
                    chars[i] = (char) (chars[i] ^ 44);
                    break;

                case 2:
                    chars[i] = (char) (chars[i] ^ 'K');
                    break;

                case 3:
                    chars[i] = (char) (chars[i] ^ '9');
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 4);
                    break;
            }
        }

        return new String(chars).intern();
    }

    static {
        filterPattern = decryptChars(prepareChars(""));
        strings = (new String[] {
            decryptChars(prepareChars("")), decryptChars(prepareChars("")), decryptChars(prepareChars("")), decryptChars(prepareChars(""))
        });
    }
}
