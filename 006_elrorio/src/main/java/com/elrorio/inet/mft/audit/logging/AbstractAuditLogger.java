/*
 * Turns domain, service, connection, command, file, e-mail, account, group, proxy, security,
 * manager and directory-monitor events into LogEntry records and passes each one to the abstract
 * writeEntry, which subclasses implement. Every handler builds a fresh entry; transport events
 * start from buildBaseEntry, which copies server and client endpoints. The handler then fills
 * summary, target, detail and byte counts, usually looking the text up in the resource bundle by a
 * key from stringTable, often chosen by the event's success flag. bindEvents registers the
 * instance with the context for a fixed list of event classes named in stringTable, whose Class
 * objects are cached in static fields, and unbindEvents removes the same list. The static
 * initializer fills stringTable and resourceBundleName before any instance exists, which the
 * resources field needs when it is built.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.mft.transport.events.AbstractTransportEvent;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.ActionExecutedListener;
import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainLifecycleListener;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadHandler;
import com.elrorio.inet.mft.common.ExternalFileUploadListener;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.common.ManagerListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.ServiceLifecycleListener;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedListener;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedListener;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedListener;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedListener;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedListener;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedListener;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.AccountDisabledListener;
import com.elrorio.inet.mft.security.IPAccessRulesListener;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IPBlockedListener;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;

import java.io.File;

/**
 * Implements one handler or listener interface per audited event kind, so a single instance can be
 * bound to every event class in bindEvents. All handlers follow the same pattern: build one
 * LogEntry, set the fields that kind of event carries, and call writeEntry exactly once. The
 * exceptions are command and reply events, which may return without writing anything.
 */
public abstract class AbstractAuditLogger extends AbstractMftComponent implements
        DomainStoppable,
        ServiceStartEvent.Handler,
        ServiceStopEvent.Handler,
        UserConnectEvent.Handler,
        UserDisconnectEvent.Handler,
        UserLoginEvent.Handler,
        UserLogoutEvent.Handler,
        CommandReceivedEvent.Handler,
        ReplySentEvent.Handler,
        DirectoryCreateEvent.Handler,
        DirectoryDeleteEvent.Handler,
        DirectoryChangeEvent.Handler,
        FileUploadEvent.Handler,
        FileDownloadEvent.Handler,
        FileRenameEvent.Handler,
        FileDeleteEvent.Handler,
        EmailFileSentEvent.Handler,
        EmailFileRetrievedEvent.Handler,
        ExternalFileUploadListener,
        ExternalFileDownloadHandler,
        ActionExecutedListener,
        AccountDisabledListener,
        IPBlockedListener,
        ManagerListener,
        LogEntryRestorer.Handler,
        AccountUpdatedListener,
        GroupUpdatedListener,
        GroupDeletedListener,
        AccountDeletedListener,
        ReverseProxyUpdatedEvent.Handler,
        ReverseProxyDeletedEvent.Handler,
        IPAccessRulesListener,
        ServiceLifecycleListener, DomainLifecycleListener, DirectoryMonitorUpdatedListener, DirectoryMonitorDeletedListener {

    /**
     * Name of the resource bundle that holds every summary and target text. It is assigned only in
     * the static initializer, after the table entries are built, so it is set before any
     * instance's resources field is created.
     */
    protected static final String resourceBundleName;

    /**
     * Kept alongside the reference passed to the superclass constructor so subclasses can reach
     * the domain directly.
     */
    protected final MftDomain domain;
    /**
     * When false, CommandReceivedEvent and ReplySentEvent are dropped without writing an entry.
     * All other events are logged regardless of this flag.
     */
    protected final boolean logCommands;
    /**
     * Built once per instance from the static bundle name. Its getString is called with a table
     * key alone for plain texts, or with a key plus extra string arguments that the looked-up text
     * is filled with.
     */
    protected final Resources resources = new Resources(resourceBundleName);

    /**
     * The domain goes to the superclass and is also kept in this class's own field. logCommands is
     * fixed for the life of the instance.
     */
    public AbstractAuditLogger(MftDomain mftdomain, boolean logCommands) {
        super(mftdomain);
        domain = mftdomain;
        this.logCommands = logCommands;
    }

    /**
     * Writes a previously stored entry back out unchanged, with no new fields set, and then marks
     * the restorer as handled. The order matters: setHandled is reached only if writeEntry
     * returned without throwing.
     */
    public void restore(LogEntryRestorer e) {
        writeEntry(e.getEntry());
        e.setHandled();
    }

    /**
     * Domain start and stop entries have no endpoint or user fields. The target is the raw table
     * string at index 5 joined directly to the domain name, not a bundle lookup, so the prefix is
     * not localized.
     */
    public void handle(DomainStartedEvent event) {
        LogEntry entry = new LogEntry();
        entry.setSummary(resources.getString(stringTable[94]));
        entry.setTarget(stringTable[5] + event.getDomainName());
        writeEntry(entry);
    }

    /**
     * Mirrors the domain-start handler, with the same unlocalized target prefix and a different
     * summary key.
     */
    public void handle(DomainStoppedEvent event) {
        LogEntry entry = new LogEntry();
        entry.setSummary(resources.getString(stringTable[6]));
        entry.setTarget(stringTable[5] + event.getDomainName());
        writeEntry(entry);
    }

    /**
     * Service events carry only the server side of the connection, so the entry is built by hand
     * rather than with buildBaseEntry. A failed start is still logged, under a separate summary
     * key, so failures appear in the audit trail.
     */
    public void handle(ServiceStartEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setServerIp(event.getServerIP());
        auditentry.setServerPort(event.getServerPort());
        String key = event.isSuccess() ? stringTable[83] : stringTable[84];
        auditentry.setSummary(resources.getString(key));
        auditentry.setTarget(event.getService());
        writeEntry(auditentry);
    }

    /**
     * Unlike the start handler, there is no success flag here, so a single summary key covers
     * every stop.
     */
    public void handle(ServiceStopEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setServerIp(event.getServerIP());
        auditentry.setServerPort(event.getServerPort());
        auditentry.setSummary(resources.getString(stringTable[69]));
        auditentry.setTarget(event.getService());
        writeEntry(auditentry);
    }

    /**
     * Connect and disconnect entries have endpoint data from buildBaseEntry and a fixed summary,
     * but no target.
     */
    public void handle(UserConnectEvent event) {
        LogEntry auditentry = buildBaseEntry(event);
        auditentry.setSummary(resources.getString(stringTable[16]));
        writeEntry(auditentry);
    }

    /**
     * Same shape as the connect handler, with a different summary key.
     */
    public void handle(UserDisconnectEvent event) {
        LogEntry auditentry = buildBaseEntry(event);
        auditentry.setSummary(resources.getString(stringTable[82]));
        writeEntry(auditentry);
    }

    /**
     * The user name is set explicitly here in case the event does not go through the overload of
     * buildBaseEntry that copies it. A successful and a failed login use two different summary
     * keys.
     */
    public void handle(UserLoginEvent userloginevent) {
        LogEntry auditentry = buildBaseEntry(userloginevent);
        auditentry.setUsername(userloginevent.getUsername());
        String key = userloginevent.isSuccess() ? stringTable[7] : stringTable[8];
        auditentry.setSummary(resources.getString(key));
        writeEntry(auditentry);
    }

    /**
     * Logout always uses one summary key. The user name is copied from the event, as for login.
     */
    public void handle(UserLogoutEvent userlogoutevent) {
        LogEntry auditentry = buildBaseEntry(userlogoutevent);
        auditentry.setUsername(userlogoutevent.getUsername());
        auditentry.setSummary(resources.getString(stringTable[57]));
        writeEntry(auditentry);
    }

    /**
     * Skipped entirely when command logging is off. Command entries are the only ones that set
     * command and detail without a summary; the raw parameters go into detail unchanged.
     */
    public void handle(CommandReceivedEvent event) {
        if (!logCommands) {
            return;
        }
        LogEntry entry = buildBaseEntry(event);
        entry.setUsername(event.getUsername());
        entry.setCommand(event.getCommand());
        entry.setDetail(event.getParameters());
        writeEntry(entry);
    }

    /**
     * Also gated by logCommands. The reply text itself becomes the summary, with no bundle lookup,
     * and the command parameters become the target, so these entries are not localized.
     */
    public void handle(ReplySentEvent event) {
        if (!logCommands) {
            return;
        }
        LogEntry auditentry = buildBaseEntry(event);
        auditentry.setUsername(event.getUsername());
        auditentry.setSummary(event.getReply());
        auditentry.setTarget(event.getParameters());
        writeEntry(auditentry);
    }

    /**
     * A success and a failure map to two different summary keys, and the target is the directory
     * name from the event.
     */
    public void handle(DirectoryCreateEvent event) {
        LogEntry auditentry = buildBaseEntry(event);
        String key = event.isSuccess() ? stringTable[9] : stringTable[10];
        auditentry.setSummary(resources.getString(key));
        auditentry.setTarget(event.getName());
        writeEntry(auditentry);
    }

    /**
     * Same pattern as directory creation, selecting between its own pair of summary keys.
     */
    public void handle(DirectoryDeleteEvent event) {
        LogEntry auditentry = buildBaseEntry(event);
        String key = event.isSuccess() ? stringTable[76] : stringTable[75];
        auditentry.setSummary(resources.getString(key));
        auditentry.setTarget(event.getName());
        writeEntry(auditentry);
    }

    /**
     * The target is a bundle text filled with the old and the new path, so both appear in one
     * field. The user name is set explicitly after the base entry is built.
     */
    public void handle(DirectoryChangeEvent event) {
        LogEntry auditentry = buildBaseEntry(event);
        auditentry.setUsername(event.getUsername());
        String key = event.isSuccess() ? stringTable[59] : stringTable[60];
        auditentry.setSummary(resources.getString(key));
        auditentry.setTarget(resources.getString(stringTable[61], event.getPath(),
                event.getNewPath()));
        writeEntry(auditentry);
    }

    /**
     * Uploads record their size in bytesIn and downloads record theirs in bytesOut. Both
     * directions are recorded whether the transfer succeeded or not, only the summary key differs.
     */
    public void handle(FileUploadEvent event) {
        LogEntry entry = buildBaseEntry(event);
        String key = (event.isSuccess() ? stringTable[92] : stringTable[91]);
        entry.setSummary(resources.getString(key));
        entry.setTarget(event.getName());
        entry.setBytesIn(event.getBytes());
        writeEntry(entry);
    }

    /**
     * Same pattern as upload, but the byte count goes to bytesOut, the outbound side of the entry.
     */
    public void handle(FileDownloadEvent event) {
        LogEntry entry = buildBaseEntry(event);
        String key = event.isSuccess() ? stringTable[81] : stringTable[80];
        entry.setSummary(resources.getString(key));
        entry.setTarget(event.getName());
        entry.setBytesOut(event.getBytes());
        writeEntry(entry);
    }

    /**
     * As with directory changes, the old and new names are combined into one target through a
     * formatted bundle text.
     */
    public void handle(FileRenameEvent filerenameevent) {
        LogEntry auditentry = buildBaseEntry(filerenameevent);
        String key = filerenameevent.isSuccess() ? stringTable[64] : stringTable[66];
        auditentry.setSummary(resources.getString(key));
        auditentry.setTarget(resources.getString(stringTable[65], filerenameevent.getName(),
                filerenameevent.getNewName()));
        writeEntry(auditentry);
    }

    /**
     * The summary key depends on the success flag and the target is the file name from the event.
     */
    public void handle(FileDeleteEvent event) {
        LogEntry auditentry = buildBaseEntry(event);
        String key = event.isSuccess() ? stringTable[86] : stringTable[85];
        auditentry.setSummary(resources.getString(key));
        auditentry.setTarget(event.getName());
        writeEntry(auditentry);
    }

    /**
     * The recipient is formatted into the detail text, and the bytes sent are counted as outbound.
     */
    public void handle(EmailFileSentEvent event) {

        LogEntry auditentry = buildBaseEntry(event);
        auditentry.setDetail(resources.getString(stringTable[74], event.getRecipient()));
        auditentry.setSummary(resources.getString(stringTable[73]));
        auditentry.setTarget(event.getName());
        auditentry.setBytesOut(event.getBytes());
        writeEntry(auditentry);
    }

    /**
     * The recipient is stored as the entry's user name, replacing any user name the base entry
     * already held. The event's own user name is instead formatted into the detail text. The same
     * table key is used for both detail and summary.
     */
    public void handle(EmailFileRetrievedEvent event) {
        LogEntry auditentry = buildBaseEntry(event);
        auditentry.setUsername(event.getRecipient());
        auditentry.setDetail(resources.getString(stringTable[56], event.getUsername()));
        auditentry.setSummary(resources.getString(stringTable[56]));
        auditentry.setTarget(event.getName());
        auditentry.setBytesOut(event.getBytes());
        writeEntry(auditentry);
    }

    /**
     * External uploads are not tied to a client connection, so only server endpoint fields are
     * set. The attachment flag picks between two summary keys.
     */
    public void handleExternalFileUpload(ExternalFileUploadEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setServerIp(event.getServerIP());
        auditentry.setServerPort(event.getServerPort());
        String key = event.isAttachment() ? stringTable[12] : stringTable[11];
        auditentry.setSummary(resources.getString(key));
        // The path is plain concatenation with no separator added, so the local path must end with
        // one. For example, "/in/" and "a.txt" give "/in/a.txt", but "/in" and "a.txt" give
        // "/ina.txt". getAbsolutePath then resolves a relative result against the process's
        // working directory.
        auditentry.setTarget(new File(event.getLocalPath() + "" + event.getName())
                .getAbsolutePath());
        auditentry.setBytesIn(event.getBytes());
        writeEntry(auditentry);
    }

    /**
     * Mirror of the external upload handler for the outbound direction. It uses its own pair of
     * attachment keys and stores the size in bytesOut.
     */
    public void onExternalFileDownload(ExternalFileDownloadEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setServerIp(event.getServerIP());
        auditentry.setServerPort(event.getServerPort());
        String key = event.isAttachment() ? stringTable[72] : stringTable[71];
        auditentry.setSummary(resources.getString(key));
        // Same concatenation rule as the upload target: the local path needs its own trailing
        // separator.
        auditentry.setTarget(new File(event.getLocalPath() + "" + event.getName())
                .getAbsolutePath());
        auditentry.setBytesOut(event.getBytes());
        writeEntry(auditentry);
    }

    /**
     * Action entries carry no endpoint data. The target combines the action class and its message
     * through one formatted bundle text, for both the success and the failure case.
     */
    public void handleActionExecuted(ActionExecutedEvent event) {
        LogEntry auditentry = new LogEntry();
        String key = event.isSuccess() ? stringTable[2] : stringTable[4];
        auditentry.setSummary(resources.getString(key));
        auditentry.setTarget(resources.getString(stringTable[3], event.getActionClass(), event.getMessage()));
        writeEntry(auditentry);
    }

    /**
     * The target is filled with both the account's username and its login, so the entry identifies
     * the account either way.
     */
    public void onAccountUpdated(AccountUpdatedEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setSummary(resources.getString(stringTable[62]));
        auditentry.setTarget(resources.getString(stringTable[63],event.getAccount().getUsername(), event.getAccount().getLogin()));
        writeEntry(auditentry);
    }

    /**
     * Same formatting as the account-update handler, with its own summary and target keys.
     */
    public void onAccountDeleted(AccountDeletedEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setSummary(resources.getString(stringTable[88]));
        auditentry.setTarget(resources.getString(stringTable[87],event.getAccount().getUsername(), event.getAccount().getLogin()));
        writeEntry(auditentry);
    }

    /**
     * Only the disabled user's name is recorded, as the target.
     */
    public void onAccountDisabled(AccountDisabledEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setSummary(resources.getString(stringTable[58]));
        auditentry.setTarget(event.getUsername());
        writeEntry(auditentry);
    }

    /**
     * Only the first resource of the group is described. A group with no resources throws
     * ArrayIndexOutOfBoundsException here and nothing is written.
     */
    public void onGroupUpdated(GroupUpdatedEvent event) {
        LogEntry auditentry = new LogEntry();
        Group group = event.getGroup();
        // This local array shadows the resources field, which is why the bundle is reached through
        // this.resources in the lines below.
        VirtualFileDescriptor[] resources = group.getResources();
        auditentry.setSummary(this.resources.getString(stringTable[14]));
        // An empty virtual path is shown as the path separator, so a root mount is readable in the
        // log.
        String resourcePath = resources[0].getPath().equals(PathUtils.emptyPath()) ? PathUtils.separator() : resources[0].getPath();
        // A real path exists only for descriptors backed by the local file system. Any other
        // descriptor type gets an empty string in that position.
        String realPath = resources[0] instanceof VirtualLocalFileDescriptor ? ((VirtualLocalFileDescriptor) resources[0]).getRealPath() : "";
        auditentry.setTarget(this.resources.getString(stringTable[15], group.getName(),
                resourcePath, realPath));
        writeEntry(auditentry);

    }

    /**
     * Same first-resource logic and the same need for a non-empty resource array as
     * onGroupUpdated, with delete-specific keys. The local resources variable again shadows the
     * field.
     */
    public void onGroupDeleted(GroupDeletedEvent event) {
        LogEntry auditentry = new LogEntry();
        Group group = event.getGroup();
        VirtualFileDescriptor[] resources = group.getResources();
        auditentry.setSummary(this.resources.getString(stringTable[67]));
        String resourcePath = resources[0].getPath().equals(PathUtils.emptyPath()) ? PathUtils.separator() : resources[0].getPath();
        String realPath = resources[0] instanceof VirtualLocalFileDescriptor ? ((VirtualLocalFileDescriptor) resources[0]).getRealPath() : "";
        auditentry.setTarget(this.resources.getString(stringTable[68], group.getName(),
                resourcePath, realPath));
        writeEntry(auditentry);
    }

    /**
     * The port is turned into a string so that all three values can be passed as string arguments
     * when the target text is filled.
     */
    public void handle(ReverseProxyUpdatedEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setSummary(resources.getString(stringTable[89]));
        auditentry.setTarget(resources.getString(stringTable[90], event.getReverseProxyName(), event.getHost(), Integer.toString(event.getPort())));
        writeEntry(auditentry);
    }

    /**
     * Same target shape as the proxy update: name, host, and port as a string.
     */
    public void handle(ReverseProxyDeletedEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setSummary(resources.getString(stringTable[1]));
        auditentry.setTarget(resources.getString(stringTable[0], event.getReverseProxyName(), event.getHost(), Integer.toString(event.getPort())));
        writeEntry(auditentry);
    }

    /**
     * Only a summary is written. The event's contents are not copied into the entry.
     */
    public void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setSummary(resources.getString(stringTable[70]));
        writeEntry(auditentry);
    }

    /**
     * The blocked address becomes the target; no endpoint fields are set.
     */
    public void onIPBlocked(IPBlockedEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setSummary(resources.getString(stringTable[78]));
        auditentry.setTarget(event.getIP());
        writeEntry(auditentry);
    }

    /**
     * The manager's host is stored as the client IP, because the manager is the connecting party
     * here. No port is recorded.
     */
    public void handleManagerConnected(ManagerConnectedEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setClientIp(event.getHost());
        auditentry.setSummary(resources.getString(stringTable[79]));
        writeEntry(auditentry);
    }

    /**
     * Mirrors the manager-connect handler, with a different summary key.
     */
    public void handleManagerDisconnected(ManagerDisconnectedEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setClientIp(event.getHost());
        auditentry.setSummary(resources.getString(stringTable[93]));
        writeEntry(auditentry);
    }

    /**
     * The monitor's name is the target for both the update and the delete entries.
     */
    @Override
    public void handleUpdated(DirectoryMonitorUpdatedEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setSummary(resources.getString(stringTable[13]));
        auditentry.setTarget(event.getMonitorName());
        writeEntry(auditentry);
    }

    /**
     * Same shape as the monitor-update handler, with its own summary key.
     */
    @Override
    public void onDirectoryMonitorDeleted(DirectoryMonitorDeletedEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setSummary(resources.getString(stringTable[77]));
        auditentry.setTarget(event.getMonitorName());
        writeEntry(auditentry);
    }


    /**
     * Sole output point for every handler and for restore. Implementations receive a fully
     * populated entry and decide where and how it is stored. Exceptions thrown here propagate to
     * whoever raised the event.
     */
    protected abstract void writeEntry(LogEntry auditentry);


    // Registers this logger for every audited event type; the classes are looked up by name once and cached.
    protected synchronized void bindEvents() {
        int i = AbstractAuditLogger.bindDepth;
        // The superclass binds first, and unbindEvents calls the superclass last, so the two sets
        // of registrations nest symmetrically.
        super.bindEvents();
        // Each line resolves a class name from stringTable through loadClass only while its static
        // cache field is null, then reuses that Class on later calls. If a name cannot be found,
        // the error stops the method part way, leaving earlier bindings in place.
        context.bind(cachedClass1 == null ? (cachedClass1 = AbstractAuditLogger.loadClass(stringTable[43])) : cachedClass1, this);
        context.bind(cachedClass2 == null ? (cachedClass2 = AbstractAuditLogger.loadClass(stringTable[46])) : cachedClass2, this);
        context.bind(cachedClass3 == null ? (cachedClass3 = AbstractAuditLogger.loadClass(stringTable[30])) : cachedClass3, this);
        context.bind(cachedClass4 == null ? (cachedClass4 = AbstractAuditLogger.loadClass(stringTable[48])) : cachedClass4, this);
        context.bind(cachedClass5 == null ? (cachedClass5 = AbstractAuditLogger.loadClass(stringTable[28])) : cachedClass5, this);
        context.bind(cachedClass6 == null ? (cachedClass6 = AbstractAuditLogger.loadClass(stringTable[40])) : cachedClass6, this);
        context.bind(cachedClass7 == null ? (cachedClass7 = AbstractAuditLogger.loadClass(stringTable[19])) : cachedClass7, this);
        context.bind(cachedClass8 == null ? (cachedClass8 = AbstractAuditLogger.loadClass(stringTable[24])) : cachedClass8, this);
        context.bind(cachedClass9 == null ? (cachedClass9 = AbstractAuditLogger.loadClass(stringTable[32])) : cachedClass9, this);
        context.bind(cachedClass10 == null ? (cachedClass10 = AbstractAuditLogger.loadClass(stringTable[50])) : cachedClass10, this);
        context.bind(cachedClass11 == null ? (cachedClass11 = AbstractAuditLogger.loadClass(stringTable[38])) : cachedClass11, this);
        context.bind(cachedClass12 == null ? (cachedClass12 = AbstractAuditLogger.loadClass(stringTable[27])) : cachedClass12, this);
        context.bind(cachedClass13 == null ? (cachedClass13 = AbstractAuditLogger.loadClass(stringTable[47])) : cachedClass13, this);
        context.bind(cachedClass14 == null ? (cachedClass14 = AbstractAuditLogger.loadClass(stringTable[53])) : cachedClass14, this);
        context.bind(cachedClass15 == null ? (cachedClass15 = AbstractAuditLogger.loadClass(stringTable[33])) : cachedClass15, this);
        context.bind(cachedClass16 == null ? (cachedClass16 = AbstractAuditLogger.loadClass(stringTable[35])) : cachedClass16, this);
        context.bind(cachedClass17 == null ? (cachedClass17 = AbstractAuditLogger.loadClass(stringTable[36])) : cachedClass17, this);
        context.bind(cachedClass18 == null ? (cachedClass18 = AbstractAuditLogger.loadClass(stringTable[26])) : cachedClass18, this);
        context.bind(cachedClass19 == null ? (cachedClass19 = AbstractAuditLogger.loadClass(stringTable[52])) : cachedClass19, this);
        context.bind(cachedClass20 == null ? (cachedClass20 = AbstractAuditLogger.loadClass(stringTable[25])) : cachedClass20, this);
        context.bind(cachedClass21 == null ? (cachedClass21 = AbstractAuditLogger.loadClass(stringTable[42])) : cachedClass21, this);
        context.bind(cachedClass22 == null ? (cachedClass22 = AbstractAuditLogger.loadClass(stringTable[37])) : cachedClass22, this);
        context.bind(cachedClass23 == null ? (cachedClass23 = AbstractAuditLogger.loadClass(stringTable[49])) : cachedClass23, this);
        context.bind(cachedClass24 == null ? (cachedClass24 = AbstractAuditLogger.loadClass(stringTable[18])) : cachedClass24, this);
        context.bind(cachedClass25 == null ? (cachedClass25 = AbstractAuditLogger.loadClass(stringTable[55])) : cachedClass25, this);
        context.bind(cachedClass26 == null ? (cachedClass26 = AbstractAuditLogger.loadClass(stringTable[39])) : cachedClass26, this);
        context.bind(cachedClass27 == null ? (cachedClass27 = AbstractAuditLogger.loadClass(stringTable[44])) : cachedClass27, this);
        context.bind(cachedClass28 == null ? (cachedClass28 = AbstractAuditLogger.loadClass(stringTable[20])) : cachedClass28, this);
        context.bind(cachedClass29 == null ? (cachedClass29 = AbstractAuditLogger.loadClass(stringTable[23])) : cachedClass29, this);
        context.bind(cachedClass30 == null ? (cachedClass30 = AbstractAuditLogger.loadClass(stringTable[31])) : cachedClass30, this);
        context.bind(cachedClass31 == null ? (cachedClass31 = AbstractAuditLogger.loadClass(stringTable[29])) : cachedClass31, this);
        context.bind(cachedClass32 == null ? (cachedClass32 = AbstractAuditLogger.loadClass(stringTable[51])) : cachedClass32, this);
        context.bind(cachedClass33 == null ? (cachedClass33 = AbstractAuditLogger.loadClass(stringTable[21])) : cachedClass33, this);
        context.bind(cachedClass31 == null ? (cachedClass31 = AbstractAuditLogger.loadClass(stringTable[29])) : cachedClass31, this);
        context.bind(cachedClass34 == null ? (cachedClass34 = AbstractAuditLogger.loadClass(stringTable[41])) : cachedClass34, this);
        context.bind(cachedClass35 == null ? (cachedClass35 = AbstractAuditLogger.loadClass(stringTable[17])) : cachedClass35, this);
        context.bind(cachedClass36 == null ? (cachedClass36 = AbstractAuditLogger.loadClass(stringTable[45])) : cachedClass36, this);
        context.bind(cachedClass37 == null ? (cachedClass37 = AbstractAuditLogger.loadClass(stringTable[34])) : cachedClass37, this);
        context.bind(cachedClass38 == null ? (cachedClass38 = AbstractAuditLogger.loadClass(stringTable[22])) : cachedClass38, this);
        context.bind(cachedClass39 == null ? (cachedClass39 = AbstractAuditLogger.loadClass(stringTable[54])) : cachedClass39, this);
        if (Event.flag) {
            i++;
            AbstractAuditLogger.bindDepth = i;
        }
    }

    // Removes this logger from every event type registered in bindEvents().
    protected synchronized void unbindEvents() {
        int i = AbstractAuditLogger.bindDepth;
        // Resolves the same classes through the same shared cache fields as bindEvents. A logger
        // that is unbound without ever being bound still loads each class here.
        context.unbind(cachedClass1 == null ? (cachedClass1 = AbstractAuditLogger.loadClass(stringTable[43])) : cachedClass1, this);
        context.unbind(cachedClass2 == null ? (cachedClass2 = AbstractAuditLogger.loadClass(stringTable[46])) : cachedClass2, this);
        context.unbind(cachedClass3 == null ? (cachedClass3 = AbstractAuditLogger.loadClass(stringTable[30])) : cachedClass3, this);
        context.unbind(cachedClass4 == null ? (cachedClass4 = AbstractAuditLogger.loadClass(stringTable[48])) : cachedClass4, this);
        context.unbind(cachedClass5 == null ? (cachedClass5 = AbstractAuditLogger.loadClass(stringTable[28])) : cachedClass5, this);
        context.unbind(cachedClass6 == null ? (cachedClass6 = AbstractAuditLogger.loadClass(stringTable[40])) : cachedClass6, this);
        context.unbind(cachedClass7 == null ? (cachedClass7 = AbstractAuditLogger.loadClass(stringTable[19])) : cachedClass7, this);
        context.unbind(cachedClass8 == null ? (cachedClass8 = AbstractAuditLogger.loadClass(stringTable[24])) : cachedClass8, this);
        context.unbind(cachedClass9 == null ? (cachedClass9 = AbstractAuditLogger.loadClass(stringTable[32])) : cachedClass9, this);
        context.unbind(cachedClass10 == null ? (cachedClass10 = AbstractAuditLogger.loadClass(stringTable[50])) : cachedClass10, this);
        context.unbind(cachedClass11 == null ? (cachedClass11 = AbstractAuditLogger.loadClass(stringTable[38])) : cachedClass11, this);
        context.unbind(cachedClass12 == null ? (cachedClass12 = AbstractAuditLogger.loadClass(stringTable[27])) : cachedClass12, this);
        context.unbind(cachedClass13 == null ? (cachedClass13 = AbstractAuditLogger.loadClass(stringTable[47])) : cachedClass13, this);
        context.unbind(cachedClass14 == null ? (cachedClass14 = AbstractAuditLogger.loadClass(stringTable[53])) : cachedClass14, this);
        context.unbind(cachedClass15 == null ? (cachedClass15 = AbstractAuditLogger.loadClass(stringTable[33])) : cachedClass15, this);
        context.unbind(cachedClass16 == null ? (cachedClass16 = AbstractAuditLogger.loadClass(stringTable[35])) : cachedClass16, this);
        context.unbind(cachedClass19 == null ? (cachedClass19 = AbstractAuditLogger.loadClass(stringTable[52])) : cachedClass19, this);
        context.unbind(cachedClass20 == null ? (cachedClass20 = AbstractAuditLogger.loadClass(stringTable[25])) : cachedClass20, this);
        context.unbind(cachedClass17 == null ? (cachedClass17 = AbstractAuditLogger.loadClass(stringTable[36])) : cachedClass17, this);
        context.unbind(cachedClass18 == null ? (cachedClass18 = AbstractAuditLogger.loadClass(stringTable[26])) : cachedClass18, this);
        context.unbind(cachedClass21 == null ? (cachedClass21 = AbstractAuditLogger.loadClass(stringTable[42])) : cachedClass21, this);
        context.unbind(cachedClass22 == null ? (cachedClass22 = AbstractAuditLogger.loadClass(stringTable[37])) : cachedClass22, this);
        context.unbind(cachedClass23 == null ? (cachedClass23 = AbstractAuditLogger.loadClass(stringTable[49])) : cachedClass23, this);
        context.unbind(cachedClass24 == null ? (cachedClass24 = AbstractAuditLogger.loadClass(stringTable[18])) : cachedClass24, this);
        context.unbind(cachedClass25 == null ? (cachedClass25 = AbstractAuditLogger.loadClass(stringTable[55])) : cachedClass25, this);
        context.unbind(cachedClass26 == null ? (cachedClass26 = AbstractAuditLogger.loadClass(stringTable[39])) : cachedClass26, this);
        context.unbind(cachedClass27 == null ? (cachedClass27 = AbstractAuditLogger.loadClass(stringTable[44])) : cachedClass27, this);
        context.unbind(cachedClass28 == null ? (cachedClass28 = AbstractAuditLogger.loadClass(stringTable[20])) : cachedClass28, this);
        context.unbind(cachedClass29 == null ? (cachedClass29 = AbstractAuditLogger.loadClass(stringTable[23])) : cachedClass29, this);
        context.unbind(cachedClass30 == null ? (cachedClass30 = AbstractAuditLogger.loadClass(stringTable[31])) : cachedClass30, this);
        context.unbind(cachedClass31 == null ? (cachedClass31 = AbstractAuditLogger.loadClass(stringTable[29])) : cachedClass31, this);
        context.unbind(cachedClass32 == null ? (cachedClass32 = AbstractAuditLogger.loadClass(stringTable[51])) : cachedClass32, this);
        context.unbind(cachedClass33 == null ? (cachedClass33 = AbstractAuditLogger.loadClass(stringTable[21])) : cachedClass33, this);
        context.unbind(cachedClass31 == null ? (cachedClass31 = AbstractAuditLogger.loadClass(stringTable[29])) : cachedClass31, this);
        context.unbind(cachedClass34 == null ? (cachedClass34 = AbstractAuditLogger.loadClass(stringTable[41])) : cachedClass34, this);
        context.unbind(cachedClass35 == null ? (cachedClass35 = AbstractAuditLogger.loadClass(stringTable[17])) : cachedClass35, this);
        context.unbind(cachedClass36 == null ? (cachedClass36 = AbstractAuditLogger.loadClass(stringTable[45])) : cachedClass36, this);
        context.unbind(cachedClass37 == null ? (cachedClass37 = AbstractAuditLogger.loadClass(stringTable[34])) : cachedClass37, this);
        context.unbind(cachedClass38 == null ? (cachedClass38 = AbstractAuditLogger.loadClass(stringTable[22])) : cachedClass38, this);
        context.unbind(cachedClass39 == null ? (cachedClass39 = AbstractAuditLogger.loadClass(stringTable[54])) : cachedClass39, this);
        // The superclass is unbound only after this class's own registrations are removed,
        // reversing the order used when binding.
        super.unbindEvents();
        if (i != 0) {
            Event.flag = Event.flag ? false : true;
        }
    }

    /**
     * Copies the four endpoint values that every transport event carries. Callers then add the
     * user name, summary and target that their event kind needs.
     */
    private LogEntry buildBaseEntry(AbstractTransportEvent event) {
        LogEntry auditentry = new LogEntry();
        auditentry.setServerIp(event.getServerIP());
        auditentry.setServerPort(event.getServerPort());
        auditentry.setClientIp(event.getClientIP());
        auditentry.setClientPort(event.getClientPort());
        return auditentry;
    }

    // File system events additionally carry the user name.
    private LogEntry buildBaseEntry(AbstractFileSystemEvent event) {
        // The cast selects the transport overload explicitly. Without it the call would resolve to
        // this same method and recurse without end.
        LogEntry auditentry = buildBaseEntry((AbstractTransportEvent) event);
        auditentry.setUsername(event.getUsername());
        return auditentry;
    }

        /**
         * Holds 95 entries. Indexes 17 through 55 are the class names used by bindEvents and
         * unbindEvents. The remaining indexes are bundle keys, plus the raw target prefix at index
         * 5 used by the domain handlers.
         */
        private static final String stringTable[];
        /**
         * One cache slot per bound event class, shared by all instances, because the fields are
         * static. Each is filled the first time bindEvents or unbindEvents needs that class.
         */
        static Class cachedClass1;
        static Class cachedClass2;
        static Class cachedClass3;
        static Class cachedClass4;
        static Class cachedClass5;
        static Class cachedClass6;
        static Class cachedClass7;
        static Class cachedClass8;
        static Class cachedClass9;
        static Class cachedClass10;
        static Class cachedClass11;
        static Class cachedClass12;
        static Class cachedClass13;
        static Class cachedClass14;
        static Class cachedClass15;
        static Class cachedClass16;
        static Class cachedClass17;
        static Class cachedClass18;
        static Class cachedClass19;
        static Class cachedClass20;
        static Class cachedClass21;
        static Class cachedClass22;
        static Class cachedClass23;
        static Class cachedClass24;
        static Class cachedClass25;
        static Class cachedClass26;
        static Class cachedClass27;
        static Class cachedClass28;
        static Class cachedClass29;
        static Class cachedClass30;
        static Class cachedClass31;
        static Class cachedClass32;
        static Class cachedClass33;
        static Class cachedClass34;
        static Class cachedClass35;
        static Class cachedClass36;
        static Class cachedClass37;
        static Class cachedClass38;
        static Class cachedClass39;
        public static int bindDepth;

    static {
        // Every entry is produced by passing a literal through encode and then decode, and the
        // result is interned, so equal entries share one String instance.
        String stringTable1[] = new String[95];
        stringTable1[0] = new String(decode(encode(""))).intern();
        stringTable1[1] = new String(decode(encode(""))).intern();
        stringTable1[2] = new String(decode(encode(""))).intern();
        stringTable1[3] = new String(decode(encode(""))).intern();
        stringTable1[4] = new String(decode(encode(""))).intern();
        stringTable1[5] = new String(decode(encode(""))).intern();
        stringTable1[6] = new String(decode(encode(""))).intern();
        stringTable1[7] = new String(decode(encode(""))).intern();
        stringTable1[8] = new String(decode(encode(""))).intern();
        stringTable1[9] = new String(decode(encode(""))).intern();
        stringTable1[10] = new String(decode(encode(""))).intern();
        stringTable1[11] = new String(decode(encode(""))).intern();
        stringTable1[12] = new String(decode(encode(""))).intern();
        stringTable1[13] = new String(decode(encode(""))).intern();
        stringTable1[14] = new String(decode(encode(""))).intern();
        stringTable1[15] = new String(decode(encode(""))).intern();
        stringTable1[16] = new String(decode(encode(""))).intern();
        stringTable1[17] = new String(decode(encode(""))).intern();
        stringTable1[18] = new String(decode(encode(""))).intern();
        stringTable1[19] = new String(decode(encode(""))).intern();
        stringTable1[20] = new String(decode(encode(""))).intern();
        stringTable1[21] = new String(decode(encode(""))).intern();
        stringTable1[22] = new String(decode(encode(""))).intern();
        stringTable1[23] = new String(decode(encode(""))).intern();
        stringTable1[24] = new String(decode(encode(""))).intern();
        stringTable1[25] = new String(decode(encode(""))).intern();
        stringTable1[26] = new String(decode(encode(""))).intern();
        stringTable1[27] = new String(decode(encode(""))).intern();
        stringTable1[28] = new String(decode(encode(""))).intern();
        stringTable1[29] = new String(decode(encode(""))).intern();
        stringTable1[30] = new String(decode(encode(""))).intern();
        stringTable1[31] = new String(decode(encode(""))).intern();
        stringTable1[32] = new String(decode(encode(""))).intern();
        stringTable1[33] = new String(decode(encode(""))).intern();
        stringTable1[34] = new String(decode(encode(""))).intern();
        stringTable1[35] = new String(decode(encode(""))).intern();
        stringTable1[36] = new String(decode(encode(""))).intern();
        stringTable1[37] = new String(decode(encode(""))).intern();
        stringTable1[38] = new String(decode(encode(""))).intern();
        stringTable1[39] = new String(decode(encode(""))).intern();
        stringTable1[40] = new String(decode(encode(""))).intern();
        stringTable1[41] = new String(decode(encode(""))).intern();
        stringTable1[42] = new String(decode(encode(""))).intern();
        stringTable1[43] = new String(decode(encode(""))).intern();
        stringTable1[44] = new String(decode(encode(""))).intern();
        stringTable1[45] = new String(decode(encode(""))).intern();
        stringTable1[46] = new String(decode(encode(""))).intern();
        stringTable1[47] = new String(decode(encode(""))).intern();
        stringTable1[48] = new String(decode(encode(""))).intern();
        stringTable1[49] = new String(decode(encode(""))).intern();
        stringTable1[50] = new String(decode(encode(""))).intern();
        stringTable1[51] = new String(decode(encode(""))).intern();
        stringTable1[52] = new String(decode(encode(""))).intern();
        stringTable1[53] = new String(decode(encode(""))).intern();
        stringTable1[54] = new String(decode(encode(""))).intern();
        stringTable1[55] = new String(decode(encode(""))).intern();
        stringTable1[56] = new String(decode(encode(""))).intern();
        stringTable1[57] = new String(decode(encode(""))).intern();
        stringTable1[58] = new String(decode(encode(""))).intern();
        stringTable1[59] = new String(decode(encode(""))).intern();
        stringTable1[60] = new String(decode(encode(""))).intern();
        stringTable1[61] = new String(decode(encode(""))).intern();
        stringTable1[62] = new String(decode(encode(""))).intern();
        stringTable1[63] = new String(decode(encode(""))).intern();
        stringTable1[64] = new String(decode(encode(""))).intern();
        stringTable1[65] = new String(decode(encode(""))).intern();
        stringTable1[66] = new String(decode(encode(""))).intern();
        stringTable1[67] = new String(decode(encode(""))).intern();
        stringTable1[68] = new String(decode(encode(""))).intern();
        stringTable1[69] = new String(decode(encode(""))).intern();
        stringTable1[70] = new String(decode(encode(""))).intern();
        stringTable1[71] = new String(decode(encode(""))).intern();
        stringTable1[72] = new String(decode(encode(""))).intern();
        stringTable1[73] = new String(decode(encode(""))).intern();
        stringTable1[74] = new String(decode(encode(""))).intern();
        stringTable1[75] = new String(decode(encode(""))).intern();
        stringTable1[76] = new String(decode(encode(""))).intern();
        stringTable1[77] = new String(decode(encode(""))).intern();
        stringTable1[78] = new String(decode(encode(""))).intern();
        stringTable1[79] = new String(decode(encode(""))).intern();
        stringTable1[80] = new String(decode(encode(""))).intern();
        stringTable1[81] = new String(decode(encode(""))).intern();
        stringTable1[82] = new String(decode(encode(""))).intern();
        stringTable1[83] = new String(decode(encode(""))).intern();
        stringTable1[84] = new String(decode(encode(""))).intern();
        stringTable1[85] = new String(decode(encode(""))).intern();
        stringTable1[86] = new String(decode(encode(""))).intern();
        stringTable1[87] = new String(decode(encode(""))).intern();
        stringTable1[88] = new String(decode(encode(""))).intern();
        stringTable1[89] = new String(decode(encode(""))).intern();
        stringTable1[90] = new String(decode(encode(""))).intern();
        stringTable1[91] = new String(decode(encode(""))).intern();
        stringTable1[92] = new String(decode(encode(""))).intern();
        stringTable1[93] = new String(decode(encode(""))).intern();
        stringTable1[94] = new String(decode(encode(""))).intern();
        // Assigned after the table entries and before stringTable is published. This must complete
        // before any constructor runs, because the resources field reads this value.
        resourceBundleName = new String(decode(encode(""))).intern();
        // The table is built in a local array and stored in the final field only once it is fully
        // populated.
        stringTable = stringTable1;
    }

    /**
     * Loads a class by name, wrapping a ClassNotFoundException in a NoClassDefFoundError.
     *
     * @param className The name of the class to find.
     * @return The class.
     */
    static Class loadClass(String className)
    {
        // Class.forName also initializes the class it loads, so any static setup in an event class
        // runs the first time that class is bound.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cause) {
            // The checked exception becomes an Error, so bindEvents and unbindEvents need no
            // throws clause. The original exception is kept as the cause for diagnosis.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cause);
        }
    }

    /**
     * First step of the string table decoding: converts the String to a character array.
     *
     * @param s The String to be converted.
     * @return The characters of the String.
     */
    private static char[] encode(String s)
    {
        // toCharArray returns a new array, so the in-place XOR in decode never changes the literal
        // itself.
        char[] c = s.toCharArray();

        // Strings shorter than two characters get an extra mask on their first character.
        if (c.length == 1)
            c[0] ^= 0x55;

        // Arrays of any other length are returned untouched, and decode alone does the work on
        // them.
        return c;
    }

    /**
     * XORs every character with a key chosen by its position and returns the interned result.
     *
     * @param c The character array to be decoded.
     * @return The decoded String.
     */
    private static String decode(char[] c)
    {
        // Five keys, applied in rotation by character position.
        final int S0 = 0x1D;
        final int S1 = 0x0B;
        final int S2 = 0x71;
        final int S3 = 0x4C;
        final int S4 = 0x55;

        // The key cycles with the character's index modulo five.
        for (int x = 0; x < c.length; x++)
        {
            // For example, the character at index 7 has 7 % 5 = 2 and gets S2. The character at
            // index 5 wraps back to S0. A one-character input, already masked with 0x55 in encode,
            // ends up XORed with 0x55 ^ 0x1D = 0x48 overall. Because XOR with the same key undoes
            // itself, running this loop twice on one array restores the original.
            switch (x % 5)
            {
                case 0:
                    c[x] ^= S0;
                    break;

                case 1:
                    c[x] ^= S1;
                    break;

                case 2:
                    c[x] ^= S2;
                    break;

                case 3:
                    c[x] ^= S3;
                    break;

                default:
                    c[x] ^= S4;
                    break;
            }
        }

        // The result is interned here, and the static initializer wraps and interns it again.
        return new String(c).intern();
    }

}
