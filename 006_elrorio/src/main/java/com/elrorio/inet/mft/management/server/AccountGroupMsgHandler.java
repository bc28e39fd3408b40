/*
 * Serves management requests that list, store and delete a domain's accounts and groups, and that
 * force a user off a domain. The constructor binds three message classes to the shared event
 * context. Each new connection's RequestEvent binds the other message classes and the assemblers
 * to that connection's session, so its messages reach the handle methods here. Domain binding and
 * destruction events keep domainSessions in step with live domains, and the kick handler reads
 * that map. Every message handler is synchronized, marks its message handled in finally, and
 * answers a ResourceOperationException with an empty error reply.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountCountRequest;
import com.elrorio.inet.mft.datastore.AccountDeleteRequest;
import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.mft.datastore.AccountListRequest;
import com.elrorio.inet.mft.datastore.AccountPutRequest;
import com.elrorio.inet.mft.datastore.GroupDeleteRequest;
import com.elrorio.inet.mft.datastore.GroupListRequest;
import com.elrorio.inet.mft.datastore.GroupPutRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.Event;
import com.elrorio.inet.mft.authentication.DomainLoginResponder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventNotHandledException;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class AccountGroupMsgHandler extends AbstractManagerHandler implements ConfigEventHandler2, DomainListener, ConnectionHandler2, GetAccountsMsg.Handler, StoreAccountMsg.Handler, DeleteAccountMsg.Handler, GetGroupsMsg.Handler, StoreGroupMsg.Handler, DeleteGroupMsg.Handler, KickUserMsg.Handler {

    /**
     * Assemblers for every message type this handler sends or receives; handle(RequestEvent)
     * registers all nine on each new session.
     */
    protected static final ManagerMsgAssembler[] assemblers = {
        new GetAccountsMsg.Assembler(), new AccountsMsg.Assembler(), new StoreAccountMsg.Assembler(),
        new DeleteAccountMsg.Assembler(), new GetGroupsMsg.Assembler(), new GroupsMsg.Assembler(),
        new StoreGroupMsg.Assembler(), new DeleteGroupMsg.Assembler(), new KickUserMsg.Assembler()
    };

    /**
     * Maps a domain name to its DomainSession. It is synchronized because the binding, destruction
     * and kick handlers all touch it, and a later binding for the same name replaces the earlier
     * entry.
     */
    private final Map domainSessions = Collections.synchronizedMap(new HashMap());

    /**
     * Logs a startup message, then binds three message classes to the shared context with this
     * object as handler. Each class is loaded by name on first use and cached in a static field.
     */
    public AccountGroupMsgHandler(EventContext context) {
        super(context);
        String temp = __strings[3];
        logger.log(Level.INFO, temp);
        Class cls = accountsMsgClass;
        if (cls == null){cls = (accountsMsgClass = loadClass(__strings[1]));}
        this.context.bind(cls, this);
        cls = storeAccountMsgClass;
        if (cls == null){cls = (storeAccountMsgClass = loadClass(__strings[2]));}
        this.context.bind(cls, this);
        cls = deleteAccountMsgClass;
        if (cls == null){cls = (deleteAccountMsgClass = loadClass(__strings[0]));}
        this.context.bind(cls, this);
    }

    /**
     * Creates a session for the newly bound domain and records it under the domain name, then
     * constructs a DomainLoginResponder for the domain; the responder is not kept here.
     */
    public synchronized void handle(BindingEvent event) {
        MftDomain domain = event.getDomain();
        DomainSession session = new DomainSession(domain);
        domainSessions.put(domain.getName(), session);
        new DomainLoginResponder(domain);
    }

    /**
     * Drops the domain's session, so a later kick for that name finds no entry.
     */
    public synchronized void handle(DomainDestroyedEvent event) {
        domainSessions.remove(event.getDomain().getName());
    }

    /**
     * Runs for each incoming connection. It binds seven message classes to that connection's
     * session with this object as handler and registers the assemblers, so messages arriving on
     * the session reach the handle methods below.
     */
    public void handle(RequestEvent event) {
        boolean __flag1 = DomainStore.breakEarly;
        Session session = event.getSession();
        Class cls = getAccountsMsgClass;
        if (cls == null){cls = (getAccountsMsgClass = loadClass(__strings[15]));}
        session.bind(cls, this);
        cls = accountsClass;
        if (cls == null){cls = (accountsClass = loadClass(__strings[9]));}
        session.bind(cls, this);
        cls = getGroupsMsgClass;
        if (cls == null){cls = (getGroupsMsgClass = loadClass(__strings[12]));}
        session.bind(cls, this);
        cls = groupsMsgClass;
        if (cls == null){cls = (groupsMsgClass = loadClass(__strings[13]));}
        session.bind(cls, this);
        cls = storeGroupMsgClass;
        if (cls == null){cls = (storeGroupMsgClass = loadClass(__strings[11]));}
        session.bind(cls, this);
        cls = deleteGroupMsgClass;
        if (cls == null){cls = (deleteGroupMsgClass = loadClass(__strings[10]));}
        session.bind(cls, this);
        cls = kickUserMsgClass;
        if (cls == null){cls = (kickUserMsgClass = loadClass(__strings[14]));}
        session.bind(cls, this);
        registerAssemblers(session, assemblers);
        if (Event.breakEarly) {
            DomainStore.breakEarly = !__flag1;
        }
    }

    /**
     * Replies with every account of the domain together with the quota map from AccountQuotaQuery.
     * An unhandled event is logged as a warning and answered with a fixed error code and an empty
     * description.
     */
    public synchronized void handle(GetAccountsMsg msg) {
        try {
            MftDomain domain = findSession(msg.getDomainName());
            Account[] accounts = (new AccountListRequest(domain)).execute().getAccounts();
            AccountQuotaQuery _query = new AccountQuotaQuery(context, domain);
            Map quotas = _query.executeQuery().getValue();
            AccountsMsg response = new AccountsMsg(msg.getSession(), msg.getId(), accounts, quotas);
            response.send();
        } catch (ResourceOperationException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (EventNotHandledException e) {
            String message = __strings[20];
            logger.log(Level.WARNING, message, e);
            sendError(msg.getSession(), msg.getId(), __strings[19], "");
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Stores an account, creating it or replacing it by login. Only a new account is checked
     * against the account count before the put.
     */
    public synchronized void handle(StoreAccountMsg msg) {
        boolean success;
        try {
            MftDomain domain = findSession(msg.getDomainName());
            // success is true when no account with this login exists yet, meaning the store
            // creates an account rather than updating one.
            success = (new AccountGetRequest(domain, msg.getAccount().getLogin())).fire().getAccount() == null;
            if (success) {
                // The current account count goes to the permission request, which can refuse the
                // addition. A refusal arrives as PermissionException, so the put below is skipped.
                int count = (new AccountCountRequest(domain)).fire().getCount();
                CountPermissionRequest _request = new CountPermissionRequest(context, count);
                _request.requestPermission();
            }
            AccountPutRequest request = new AccountPutRequest(domain, msg.getAccount());
            request.execute();
            sendOk(msg.getSession(), msg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (PermissionException e) {
            // On refusal, the reply's description is the loaded license type followed by the fixed
            // text at __strings[4].
            LicenseInfoLoader licenseLoader = new LicenseInfoLoader(context);
            License license = licenseLoader.execute().getResult();
            String description = new StringBuffer().append("").append(license.getType()).append("").append(__strings[4]).toString();
            sendError(msg.getSession(), msg.getId(), __strings[6], description);
        } catch (HandleException e) {
            sendError(msg.getSession(), msg.getId(), __strings[5], "");
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Deletes the named account and acknowledges with an ok reply; an unhandled event gets its own
     * error code.
     */
    public synchronized void handle(DeleteAccountMsg msg) {
        try {
            MftDomain domain = findSession(msg.getDomainName());
            AccountDeleteRequest request = new AccountDeleteRequest(domain, msg.getAccountName());
            request.execute();
            sendOk(msg.getSession(), msg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (EventNotHandledException e) {
            sendError(msg.getSession(), msg.getId(), __strings[8], "");
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Lists the domain's groups. Unlike the account list, no quota data is added.
     */
    public synchronized void handle(GetGroupsMsg msg) {
        try {
            MftDomain domain = findSession(msg.getDomainName());
            Group[] groups = (new GroupListRequest(domain)).execute().getGroups();
            GroupsMsg response = new GroupsMsg(msg.getSession(), msg.getId(), groups);
            response.send();
        } catch (ResourceOperationException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (EventNotHandledException e) {
            sendError(msg.getSession(), msg.getId(), __strings[16], "");
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Stores the group as given, with no count or license check, unlike new accounts.
     */
    public synchronized void handle(StoreGroupMsg msg) {
        try {
            MftDomain domain = findSession(msg.getDomainName());
            GroupPutRequest request = new GroupPutRequest(domain, msg.getGroup());
            request.execute();
            sendOk(msg.getSession(), msg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (EventNotHandledException e) {
            sendError(msg.getSession(), msg.getId(), __strings[18], "");
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Deletes the named group and acknowledges with an ok reply.
     */
    public synchronized void handle(DeleteGroupMsg msg) {
        try {
            MftDomain domain = findSession(msg.getDomainName());
            GroupDeleteRequest request = new GroupDeleteRequest(domain, msg.getGroupName());
            request.execute();
            sendOk(msg.getSession(), msg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (EventNotHandledException e) {
            sendError(msg.getSession(), msg.getId(), __strings[7], "");
        } finally {
            msg.setHandled();
        }
    }

    /**
     * The disabled state is saved before the disconnect, and the re-enable is saved only
     * afterwards, so the stored account is disabled for the whole disconnect.
     */
    public synchronized void handle(KickUserMsg msg) {
        String domainName = msg.getDomainName();
        try {
            MftDomain domain = findSession(domainName);
            AccountGetRequest gr = new AccountGetRequest(domain, msg.getAccountName());
            Account account = gr.fire().getAccount();

            // Disable the account while the user is kicked; it is enabled again
            // afterwards unless the message asks to keep it disabled.
            account.setEnabled(false);
            AccountPutRequest pr = new AccountPutRequest(domain, account);
            pr.execute();

            // get the current domain session in local variable
            DomainSession kickSession = (DomainSession)domainSessions.get(domainName);
            // If the domain was never bound or has been destroyed, get returns null, and the
            // resulting exception falls to the generic error reply below.
            kickSession.disconnect(account.getLogin());

            if (!msg.getDisableAccount()) {
                account.setEnabled(true);
                pr = new AccountPutRequest(domain, account);
                pr.execute();
            }

            sendOk(msg.getSession(), msg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getSession(), msg.getId(), __strings[17], "");
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Each field is filled by loadClass on first use from a name in __strings and reused
     * afterwards.
     */
    static Class accountsMsgClass;
    static Class storeAccountMsgClass;
    static Class deleteAccountMsgClass;
    static Class getAccountsMsgClass;
    static Class accountsClass;
    static Class getGroupsMsgClass;
    static Class groupsMsgClass;
    static Class storeGroupMsgClass;
    static Class deleteGroupMsgClass;
    static Class kickUserMsgClass;
    static Class groupClass;
    static Class accountClass;

    /**
     * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError with
     * the original as its cause, so callers handle no checked exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


    /**
     * Built once at class load; each entry passes through toXorChars and then decodeString, and
     * the handlers pick entries only by index.
     */
    private static final String __strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    /**
     * Only a one-character input has that character XORed with 0x69; empty and longer inputs pass
     * through unchanged before decodeString XORs every character again.
     */
    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x69;
        return chars;
    }

    /**
     * XORs each character in place and returns the interned result. The caller's array is
     * modified, not copied.
     */
    private static String decodeString(char chars[]) {
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++) {
            char target[] = buffer;
            int k = j;
            char c = target[k];
            int key;
            // The key cycles with position modulo 5 through 72, 35, 121, 6 and 105. For example,
            // position 7 gives 7 % 5 = 2 and key 121, and position 4 reaches the default and key
            // 105.
            switch(j % 5) {
            case 1: // '\001'
                key = 35;
                break;
            case 2: // '\002'
                key = 121;
                break;
            case 3: // '\003'
                key = 6;
                break;
            default:
                key = 105;
                break;
            case 0: // '\0'
                key = 72;
                break;
            }
            target[k] = (char) (c ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(buffer).intern();
    }
}
