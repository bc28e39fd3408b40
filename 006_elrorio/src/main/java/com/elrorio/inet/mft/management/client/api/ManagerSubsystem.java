/*
 * Builds an event context and lets ClientInitHandler set up a client on it from the configuration
 * file. Every operation after that runs as an event or a ManagerTask on that same context. Read
 * operations use dedicated task classes and read their result getters after executeRequest. Write
 * operations wrap one outgoing message in the inner Operation, which gets the session, registers
 * that message's assembler and sends it. connect and disconnect reach the client only through
 * ConnectRequestEvent and ClientSession. Failures of construction, connect and each operation come
 * out as ManagerException, while disconnect ignores the not-connected case.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.FetchKeystore;
import com.elrorio.inet.mft.management.FetchGroups;
import com.elrorio.inet.mft.management.GetAccessRulesTask;
import com.elrorio.inet.mft.management.GetAccountsTask;
import com.elrorio.inet.mft.management.GetDomainsTask;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.StatisticsRequest;
import com.elrorio.inet.mft.management.client.ClientInitHandler;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.inet.mft.management.client.ConnectRequestEvent;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.KeyPairMap;

import java.io.File;

/**
 * The manager server as the command line tools see it: a manager client made from a client
 * configuration file, and one method per management operation, each sent over the client's connection.
 */
public class ManagerSubsystem {

    /**
     * Every task and event here is built on this one context, the same instance passed to
     * ClientInitHandler at construction.
     */
    private final CommonEventContext context;

    /** @param configFile the client configuration file (host, port and password of the management port) */
    public ManagerSubsystem(String configFile) throws ManagerException {
        context = new CommonEventContext();
        try {
            // Catching Exception covers checked and runtime failures alike, so a missing or
            // unreadable file makes the constructor throw ManagerException, with the original
            // exception as cause.
            ClientInitHandler.createServiceFromFile(context, new File(configFile));
        } catch (Exception e) {
            throw new ManagerException(e);
        }
    }

    /**
     * Exposed so callers can fire their own events or tasks against the same client.
     */
    public CommonEventContext getContext() {
        return context;
    }

    public void connect() throws ManagerException {
        try {
            // dispatch throws HandleException when no handler set a binding, and that becomes a
            // ManagerException. The returned binding itself is not kept here.
            new ConnectRequestEvent(context).dispatch();
        } catch (HandleException e) {
            throw new ManagerException(e);
        }
    }

    public void disconnect() {
        try {
            // fire throws when no handler supplied a session, meaning there is no connection to
            // close, so that case is ignored. ClientSession.close also does nothing for a null
            // session.
            new ClientSession(context).fire().close();
        } catch (HandleException e) {
            // not connected
        }
    }

    /** Runs the task; its failure is thrown as a ManagerException. */
    public void executeRequest(ManagerTask task) throws ManagerException {
        // The task reports failure through isSuccess and getFailure rather than by throwing from
        // run, so this check turns it into an exception. ManagerException(Throwable) calls
        // getMessage on the cause, so getFailure must not be null whenever isSuccess is false.
        task.run();
        if (!task.isSuccess()) throw new ManagerException(task.getFailure());
    }

    public DomainDescriptor[] getAllDomains() throws ManagerException {
        GetDomainsTask task = new GetDomainsTask(context);
        executeRequest(task);
        // Result getters are read only after executeRequest returned normally, so a failed request
        // throws before any result is read. The same order holds for each read method below.
        return task.getDescriptors();
    }

    public Statistics getStatistics(String domain) throws ManagerException {
        StatisticsRequest task = new StatisticsRequest(context, domain);
        executeRequest(task);
        return task.getStatistics2();
    }

    public Account[] getAccounts(String domain) throws ManagerException {
        GetAccountsTask task = new GetAccountsTask(context, domain);
        executeRequest(task);
        return task.getAccounts();
    }

    public Group[] getGroups(String domain) throws ManagerException {
        FetchGroups task = new FetchGroups(context, domain);
        executeRequest(task);
        return task.getGroups();
    }

    public IPAccessRule[] getAccessRules(String domain) throws ManagerException {
        GetAccessRulesTask task = new GetAccessRulesTask(context, domain);
        executeRequest(task);
        return task.getRules();
    }

    public KeyPairMap getPrivateKeys() throws ManagerException {
        FetchKeystore task = new FetchKeystore(context);
        executeRequest(task);
        return task.getKeyPairs();
    }

    public void addDomain(final DomainDescriptor descriptor) throws ManagerException {
        // Each write passes the message's assembler to an anonymous Operation whose create
        // captures the final arguments. The message is therefore built only inside execute, once a
        // session exists to build it with.
        executeRequest(new Operation(new StoreDomainMsg.Assembler()) {
            ManagerMsg create(Session session) {
                return StoreDomainMsg.createOutgoing(session, descriptor);
            }
        });
    }

    public void deleteDomain(final String domain) throws ManagerException {
        executeRequest(new Operation(new DeleteDomainMsg.Assembler()) {
            ManagerMsg create(Session session) {
                return DeleteDomainMsg.createOutgoing(session, domain);
            }
        });
    }

    public void startDomain(final String domain) throws ManagerException {
        executeRequest(new Operation(new StartDomainMsg.Assembler()) {
            ManagerMsg create(Session session) {
                return StartDomainMsg.createOutgoing(session, domain);
            }
        });
    }

    public void stopDomain(final String domain) throws ManagerException {
        executeRequest(new Operation(new StopDomainMsg.Assembler()) {
            ManagerMsg create(Session session) {
                return StopDomainMsg.createOutgoing(session, domain);
            }
        });
    }

    /** Stores the account: a new one is added, one of the same login is replaced. */
    public void addAccount(final String domain, final Account account) throws ManagerException {
        executeRequest(new Operation(new StoreAccountMsg.Assembler()) {
            ManagerMsg create(Session session) {
                return StoreAccountMsg.createOutgoing(session, domain, account);
            }
        });
    }

    public void setAccount(String domain, Account account) throws ManagerException {
        // Delegates to addAccount, since the same store message covers both a new account and one
        // replacing an existing login.
        addAccount(domain, account);
    }

    public void deleteAccount(final String domain, final String login) throws ManagerException {
        executeRequest(new Operation(new DeleteAccountMsg.Assembler()) {
            ManagerMsg create(Session session) {
                return DeleteAccountMsg.createOutgoing(session, domain, login);
            }
        });
    }

    public void addGroup(final String domain, final Group group) throws ManagerException {
        executeRequest(new Operation(new StoreGroupMsg.Assembler()) {
            ManagerMsg create(Session session) {
                return StoreGroupMsg.createOutgoing(session, domain, group);
            }
        });
    }

    public void deleteGroup(final String domain, final String group) throws ManagerException {
        executeRequest(new Operation(new DeleteGroupMsg.Assembler()) {
            ManagerMsg create(Session session) {
                return DeleteGroupMsg.createOutgoing(session, domain, group);
            }
        });
    }

    public void setTransportServices(final String domain, final ServiceDescriptor[] services, final Configuration[] configurations)
            throws ManagerException {
        // Services and their configurations travel in one message, so both arrays are sent
        // together in a single operation.
        executeRequest(new Operation(new SetTransportServicesMsg.Assembler()) {
            ManagerMsg create(Session session) {
                return SetTransportServicesMsg.createOutgoing(session, domain, services, configurations);
            }
        });
    }

    public void setRestrictionServices(final String domain, final ServiceDescriptor[] services) throws ManagerException {
        executeRequest(new Operation(new SetRestrictionServicesMsg.Assembler()) {
            ManagerMsg create(Session session) {
                return SetRestrictionServicesMsg.createOutgoing(session, domain, services);
            }
        });
    }

    public void setAccessRules(final String domain, final IPAccessRule[] rules) throws ManagerException {
        executeRequest(new Operation(new SetAccessRulesMsg.Assembler()) {
            ManagerMsg create(Session session) {
                return SetAccessRulesMsg.createOutgoing(session, domain, rules);
            }
        });
    }

    public void addDirectoryMonitor(final String domain, final DirectoryMonitor monitor) throws ManagerException {
        executeRequest(new Operation(new StoreMonitorMsg.Assembler()) {
            ManagerMsg create(Session session) {
                return StoreMonitorMsg.createOutgoing(session, domain, monitor);
            }
        });
    }

    /** Sends one message over the client's connection and expects the server's OK. */
    private abstract class Operation extends ManagerTask {

        /**
         * Holds only the assembler given to the constructor, in the array form that
         * registerAssemblers takes.
         */
        private final ManagerMsgAssembler[] assemblers;

        Operation(ManagerMsgAssembler assembler) {
            // Uses the outer instance's context explicitly, so the task reaches the same client as
            // the rest of ManagerSubsystem.
            super(ManagerSubsystem.this.context);
            assemblers = new ManagerMsgAssembler[] {assembler};
        }

        abstract ManagerMsg create(Session session);

        /**
         * The session comes first because both registration and create need it, and the assembler
         * is registered on that session before the message is sent. Any exception from these steps
         * leaves execute, which is declared to throw Exception.
         */
        protected void execute() throws Exception {
            Session session = createConnection();
            registerAssemblers(session, assemblers);
            send(create(session));
        }
    }
}
