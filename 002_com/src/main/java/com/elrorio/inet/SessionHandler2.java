/*
 * Binds itself to a session for seven handler types and then drives session setup. handle(Session)
 * does only the binding. handle(SessionRequest) fires an init event, stores the shared VarIntCodec
 * as a session option under its type code, receives a RetryPolicy from the message channel,
 * announces it, and fires attempt events up to the policy's count. The account, group and owner
 * methods keep one value of each kind as an option on the request's context, so an apply after a
 * store on the same context returns the stored value. Any exception during setup is logged and the
 * session is closed.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountRequest;
import com.elrorio.inet.vfs.AccountUpdate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupRequest;
import com.elrorio.inet.vfs.GroupUpdate;
import com.elrorio.inet.vfs.Owner;
import com.elrorio.inet.vfs.OwnerRequest;
import com.elrorio.inet.vfs.OwnerUpdate;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionHandler2 extends CommonEventContext
    implements ContextHandler,
               SessionAcceptor,
               com.elrorio.inet.vfs.AccountLookupHandler,
               com.elrorio.inet.vfs.AccountStoreHandler,
               com.elrorio.inet.vfs.GroupLookupHandler,
               com.elrorio.inet.vfs.GroupStoreHandler,
               com.elrorio.inet.vfs.OwnerLookupHandler,
               com.elrorio.inet.vfs.OwnerStoreHandler {

    /**
     * One codec instance shared by every handler and session; each session receives it as an
     * option keyed by its type code.
     */
    protected static final VarIntCodec handlerFactory = new VarIntCodec();

    /**
     * Option keys for the group, owner and account held in a context; each store replaces the
     * earlier value under its key.
     */
    private final static String GROUP_KEY = xorDecode(xorPrepare(""));
    private final static String OWNER_KEY = xorDecode(xorPrepare(""));
    private final static String ACCOUNT_KEY = xorDecode(xorPrepare(""));

    /**
     * Channel from which handle(SessionRequest) receives the retry policy.
     */
    protected final MessageChannel registry = new MessageChannel();
    protected final Logger logger = Logger.getLogger(decoded[0]);

    public SessionHandler2() {
        super();
    }

    /**
     * Always returns true after binding, so every session is accepted.
     */
    public boolean handle(Session session) {
        // bind itself
        bindAll(session);
        return true;
    }

    public void handle(SessionRequest request) {
        Session session = request.getSession();
        // Fired before the codec option is set and before anything is received.
        new SessionInitEvent(this, session).fire();
        session.setOption(new Integer(handlerFactory.getTypeCode()), handlerFactory);
        try {
            // The cast fails with ClassCastException if the channel yields another type; like any
            // exception here, it is logged and the session is closed.
            RetryPolicy retryPolicy = (RetryPolicy)registry.receive(session);
            new RetryPolicyEvent(session, retryPolicy).fire();
            runWithRetry(session, retryPolicy);
            // Marked handled only after an attempt succeeds; on failure the request stays
            // unhandled.
            request.setHandled();
        } catch (Exception e) {
            // This catch covers the exhausted-retries exception from runWithRetry too. Errors are
            // not Exceptions, so they pass through without closing the session.
            logger.log(Level.WARNING, decoded[1], e);
            session.close();
        }
    }


    public void applyAccount(AccountRequest request) {
        // A missing account option leaves the request unchanged instead of setting null.
        Account account = (Account)request.getContext().getOption(ACCOUNT_KEY);
        if ( account != null ) {
            request.setAccount(account);
        }
    }

    public void storeAccount(AccountUpdate request) {
        request.getContext().setOption(ACCOUNT_KEY, request.getAccount());
        request.setHandled();
    }

    public void applyGroup(GroupRequest request) {
        // Same lookup as applyAccount, under GROUP_KEY.
        Group group = (Group)request.getContext().getOption(GROUP_KEY);
        if ( group != null ) {
            request.setGroup(group);
        }
    }

    public void storeGroup(GroupUpdate request) {
        request.getContext().setOption(GROUP_KEY, request.getGroup());
        request.setHandled();
    }

    public void applyOwner(OwnerRequest request) {
        // Same lookup as applyAccount, under OWNER_KEY.
        Owner owner = (Owner)request.getContext().getOption(OWNER_KEY);
        if ( owner != null ) {
            request.setOwner(owner);
        }
    }

    public void storeOwner(OwnerUpdate request) {
        request.getContext().setOption(OWNER_KEY, request.getOwner());
        request.setHandled();
    }

    protected void bindAll(Session session) {
        // Each Class is loaded on first use and cached in its static field for later calls. The
        // decoded indices follow a different order from the fields, so each pair must stay matched
        // when changed.
        session.bind(boundClass1 == null ? (boundClass1 = loadClass(decoded[3])) : boundClass1, this);
        session.bind(boundClass2 == null ? (boundClass2 = loadClass(decoded[6])) : boundClass2, this);
        session.bind(boundClass3 == null ? (boundClass3 = loadClass(decoded[4])) : boundClass3, this);
        session.bind(boundClass4 == null ? (boundClass4 = loadClass(decoded[7])) : boundClass4, this);
        session.bind(boundClass5 == null ? (boundClass5 = loadClass(decoded[2])) : boundClass5, this);
        session.bind(boundClass6 == null ? (boundClass6 = loadClass(decoded[8])) : boundClass6, this);
        session.bind(boundClass7 == null ? (boundClass7 = loadClass(decoded[5])) : boundClass7, this);
    }

    protected void runWithRetry(Session session, RetryPolicy retry) throws Exception {
        // A count of zero or less skips the loop and throws at once.
        int i = retry.getCount();
        while ( i > 0 ) {
            try {
                // Success means fire() returned without a HandleException; any other exception
                // leaves the loop and goes to the caller. With a count of 3, attempts are fired
                // with 3, then 2, then 1.
                new SessionAttemptEvent(this, session, i).fire();
                return; // no error, stop retrying
            } catch (HandleException he) {
                i--;
            }
        }
        // Reached only when every one of the count attempts threw HandleException.
        throw new Exception(decoded[9]);
    }

    /**
     * Caches for the classes bound in bindAll; each stays null until its first use.
     */
    static Class boundClass1;
    static Class boundClass2;
    static Class boundClass3;
    static Class boundClass4;
    static Class boundClass5;
    static Class boundClass6;
    static Class boundClass7;
    /**
     * Index 0 is the logger name and index 1 the warning text. Indices 2 to 8 are class names for
     * bindAll, and index 9 is the exhausted-retries message.
     */
    private static final String[] decoded = { xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")) };
    /**
     * Turns ClassNotFoundException into a NoClassDefFoundError with the original as its cause, so
     * bindAll needs no checked catch.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-char input is changed, by XOR with 0x5d.
     */
    private static char[] xorPrepare(String s) {
        char chars[] = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] = (char) (chars[0] ^ 0x5d); 
        }
        return chars;
    }

    /**
     * Applies a position-keyed XOR with keys 113, 91, 67, 70 and 93, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for ( int index = 0; index < chars.length; index++ ) {
            switch ( index % 5 ) {
                case 0: {
                    chars[index] = (char) (chars[index]^113);
                    break;
                }
                case 1: {
                    chars[index] = (char) (chars[index]^91);
                    break;
                }
                case 2: {
                    chars[index] = (char) (chars[index]^67);
                    break;
                }
                case 3: {
                    chars[index] = (char) (chars[index]^70);
                    break;
                }
                default: {
                    chars[index] = (char) (chars[index]^93);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }

}
