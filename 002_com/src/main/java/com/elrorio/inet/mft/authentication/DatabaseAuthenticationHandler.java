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
import com.elrorio.util.DBTools;

import java.util.logging.Level;

/**
 * This type of authentication will authenticate user against specific database.
 * <p/>
 * If a handler is configured, a datastore operation is run for the user when
 * the request requires it.
 */
public class DatabaseAuthenticationHandler extends AbstractMftComponent implements RequestHandler {

    private static final String filterPattern;
    private static final String[] strings;

    private final String url;
    private final AccountHandler handler;

    // event class, resolved once on first bind/unbind
    static Class eventClass;

    /**
     * Creates an instance of DatabaseAuthenticationHandler.
     * Registers self as a listener on this domain's request events.
     *
     * @param domain               This service's domain
     * @param databaseauthenticate Database Authentication options
     */
    public DatabaseAuthenticationHandler(MftDomain domain, DatabaseAuthenticationOptions databaseauthenticate) {
        super(domain);

        url = databaseauthenticate.getUrl();
        Assert.isValidString(url);

        handler = databaseauthenticate.getHandler();
        logger.log(Level.INFO, new StringBuffer().append(strings[0]).append(this.domain).toString());

        bindEvents();
    }

    /**
     * Copies this service's settings into the given configuration object.
     *
     * @param databaseconfiguration configuration object.
     */
    public void configure(DatabaseAuthenticationConfig databaseconfiguration) {
        databaseconfiguration.setUrl(url);
        databaseconfiguration.setHandler(handler);
    }

    /**
     * Handles events raised by the venture.
     * <p/>
     * Tests a database connection with the request's credentials, registers
     * the connection and runs the datastore operation if the request requires it.
     *
     * @param requestevent event to handle.
     */
    public void handle(ExchangeEvent requestevent) {
        try {
            testConnection(requestevent);
            ConnectionRegistration connection = new ConnectionRegistration(domain, null, requestevent.getValue().toCharArray());
            connection.register();
            runDatastoreOperation(requestevent);
            requestevent.setHandled();
        } catch (ServiceFailure authenticationexception) {
            requestevent.setFailure(new ProtocolException());
        } catch (LimitExceededException limitexceededexception) {
            requestevent.setFailure(new ConnectionLimitException());
        } catch (Exception exception) {
            logger.log(Level.INFO, strings[2], exception);
            requestevent.setFailure(new ServerErrorException(exception));
        }
    }

    /**
     * Returns a textual representation of this object
     *
     * @return String the object's text
     */
    public String toString() {
        return strings[1];
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind((eventClass != null ? eventClass : (eventClass = loadClass(strings[3]))), this);
    }

    protected synchronized void unbindEvents() {
        domain.unbind((eventClass != null ? eventClass : (eventClass = loadClass(strings[3]))), this);
        super.unbindEvents();
    }

    /**
     * Opens and closes a connection to the database with the request's credentials.
     * Generates an authentication exception if any problem occurs.
     *
     * @param requestevent The current request event
     *
     * @throws ServiceFailure generated authentication failure
     */
    private void testConnection(ExchangeEvent requestevent) throws ServiceFailure {
        try {
            DBTools.getConnection(url, requestevent.getName(), requestevent.getValue()).close();
        } catch (Exception exception) {
            throw new ServiceFailure();
        }
    }

    private void runDatastoreOperation(ExchangeEvent requestevent) throws Exception {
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
            chars[0] = (char) (chars[0] ^ '-');

        return chars;
    }

    private static String decryptChars(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ '_');
                    break;

                case 1:
                    chars[i] = (char) (chars[i] ^ '*');
                    break;

                case 2:
                    chars[i] = (char) (chars[i] ^ 'x');
                    break;

                case 3:
                    chars[i] = (char) (chars[i] ^ 'r');
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ '-');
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
