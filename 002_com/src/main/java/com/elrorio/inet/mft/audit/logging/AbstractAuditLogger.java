/*
 * Turns server, transport, security, account and configuration events into LogRecord entries and
 * hands each one to the subclass's writeEntry, which decides where records go. Most handlers build
 * a fresh LogRecord, fill server and client addresses through createEntry or createFileEntry when
 * the event is a transport event, set a localized response text looked up in resources by a key
 * from the strings table, and add details. Many handlers choose between two keys by the event's
 * success flag. bindEvents and unbindEvents register and unregister this instance on the
 * component's eventBus for a fixed list of event classes, resolved by name and cached in static
 * fields. The static initializer must fill strings and resourceBundleName before any instance
 * exists, because the resources field and every handler read them.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.LogRecord;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.mft.transport.events.AbstractTransportEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VfsFactory;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.ActionExecutedListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainStartListener;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.common.ExternalFileDownloadListener;
import com.elrorio.inet.mft.common.ExternalFileUploadListener;
import com.elrorio.inet.mft.common.ManagerConnectedListener;
import com.elrorio.inet.mft.common.ManagerDisconnectedListener;
import com.elrorio.inet.mft.datastore.AccountDeletedListener;
import com.elrorio.inet.mft.datastore.AccountUpdatedListener;
import com.elrorio.inet.mft.datastore.GroupDeletedListener;
import com.elrorio.inet.mft.datastore.GroupUpdatedListener;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedListener;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedListener;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.IpAccessRulesUpdatedListener;
import com.elrorio.inet.mft.security.IpBlockedListener;
import com.elrorio.inet.mft.security.SecurityListener;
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
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;

import java.io.File;

/**
 * Subclasses supply only writeEntry; every handler for the listener and handler interfaces listed
 * here is implemented in this class and ends by passing one record to writeEntry.
 */
public abstract class AbstractAuditLogger
    extends AbstractMftComponent
    implements DomainStartListener,
               DomainStopListener,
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
               ExternalFileDownloadListener,
               ExternalFileUploadListener,
               SecurityListener,
               IpBlockedListener,
               ActionExecutedListener,
               LogRecordListener,
               AccountUpdatedListener,
               AccountDeletedListener,
               GroupUpdatedListener,
               GroupDeletedListener,
               ReverseProxyUpdatedEvent.Handler,
               ReverseProxyDeletedEvent.Handler,
               IpAccessRulesUpdatedListener,
               ManagerConnectedListener,
               ManagerDisconnectedListener,
               DirectoryMonitorUpdatedListener,
               DirectoryMonitorDeletedListener {

    // Assigned in the static initializer, which runs before any instance field initializer, so the
    // resources field below always sees it set.
    protected static final String resourceBundleName;

    // Fixed per instance at construction; only the CommandReceivedEvent and ReplySentEvent
    // handlers consult it, so every other event is logged regardless.
    protected final boolean logCommands;
    // One lookup object per instance; handlers call getString with a key alone for response texts,
    // or with extra arguments to fill formatted details, such as a path and a new path for a
    // directory change.
    protected final Resources resources = new Resources(resourceBundleName);

    // Lazily resolved event classes bound to the event dispatcher
    static Class cachedClassH2;
    static Class cachedClassI;
    static Class cachedClassJ;
    static Class cachedClassK;
    static Class cachedClassL;
    static Class cachedClassM;
    static Class cachedClassN;
    static Class cachedClassO2;
    static Class cachedClassP;
    static Class cachedClassQ;
    static Class cachedClassR;
    static Class cachedClassS;
    static Class cachedClassT;
    static Class cachedClassU;
    static Class cachedClassV;
    static Class cachedClassW;
    static Class cachedClassX;
    static Class cachedClassY;
    static Class cachedClassZ;
    static Class cachedClassA;
    static Class cachedClassB;
    static Class cachedClassC;
    static Class cachedClassD;
    static Class cachedClassE;
    static Class cachedClassF;
    static Class cachedClassG;
    static Class cachedClassH;
    static Class cachedClassII;
    static Class cachedClassJJ;
    static Class cachedClassKK;
    static Class cachedClassLL;
    static Class cachedClassMM;
    static Class cachedClassNN;
    static Class cachedClassOO;
    static Class cachedClassPP;
    static Class cachedClassQQ;
    static Class cachedClassRR;
    static Class cachedClassSS;
    static Class cachedClassTT;
    // Static, so it is shared by every instance. bindEvents and unbindEvents each read it once at
    // entry, and only bindEvents writes it back.
    public static int bindCounter;
    // Holds 95 entries filled once at class initialization. Indexes 29 to 67 hold class names
    // passed to loadClass in bindEvents and unbindEvents. Entry 21 is appended directly as a
    // literal prefix. Every other index used in this class serves as a resource key.
    private static final String[] strings;

    static {
        // The length must exceed the highest index read anywhere in the class, which is 94; adding
        // an entry means enlarging this array as well.
        String[] values = new String[95];
        // Set inside the same static block as the table, so both are ready before the first
        // constructor call reads resourceBundleName through the resources field.
        resourceBundleName = decode(unmask(""));
        values[0] = decode(unmask(""));
        values[1] = decode(unmask(""));
        values[2] = decode(unmask(""));
        values[3] = decode(unmask(""));
        values[4] = decode(unmask(""));
        values[5] = decode(unmask(""));
        values[6] = decode(unmask(""));
        values[7] = decode(unmask(""));
        values[8] = decode(unmask(""));
        values[9] = decode(unmask(""));
        values[10] = decode(unmask(""));
        values[11] = decode(unmask(""));
        values[12] = decode(unmask(""));
        values[13] = decode(unmask(""));
        values[14] = decode(unmask(""));
        values[15] = decode(unmask(""));
        values[16] = decode(unmask(""));
        values[17] = decode(unmask(""));
        values[18] = decode(unmask(""));
        values[19] = decode(unmask(""));
        values[20] = decode(unmask(""));
        values[21] = decode(unmask(""));
        values[22] = decode(unmask(""));
        values[23] = decode(unmask(""));
        values[24] = decode(unmask(""));
        values[25] = decode(unmask(""));
        values[26] = decode(unmask(""));
        values[27] = decode(unmask(""));
        values[28] = decode(unmask(""));
        values[29] = decode(unmask(""));
        values[30] = decode(unmask(""));
        values[31] = decode(unmask(""));
        values[32] = decode(unmask(""));
        values[33] = decode(unmask(""));
        values[34] = decode(unmask(""));
        values[35] = decode(unmask(""));
        values[36] = decode(unmask(""));
        values[37] = decode(unmask(""));
        values[38] = decode(unmask(""));
        values[39] = decode(unmask(""));
        values[40] = decode(unmask(""));
        values[41] = decode(unmask(""));
        values[42] = decode(unmask(""));
        values[43] = decode(unmask(""));
        values[44] = decode(unmask(""));
        values[45] = decode(unmask(""));
        values[46] = decode(unmask(""));
        values[47] = decode(unmask(""));
        values[48] = decode(unmask(""));
        values[49] = decode(unmask(""));
        values[50] = decode(unmask(""));
        values[51] = decode(unmask(""));
        values[52] = decode(unmask(""));
        values[53] = decode(unmask(""));
        values[54] = decode(unmask(""));
        values[55] = decode(unmask(""));
        values[56] = decode(unmask(""));
        values[57] = decode(unmask(""));
        values[58] = decode(unmask(""));
        values[59] = decode(unmask(""));
        values[60] = decode(unmask(""));
        values[61] = decode(unmask(""));
        values[62] = decode(unmask(""));
        values[63] = decode(unmask(""));
        values[64] = decode(unmask(""));
        values[65] = decode(unmask(""));
        values[66] = decode(unmask(""));
        values[67] = decode(unmask(""));
        values[68] = decode(unmask(""));
        values[69] = decode(unmask(""));
        values[70] = decode(unmask(""));
        values[71] = decode(unmask(""));
        values[72] = decode(unmask(""));
        values[73] = decode(unmask(""));
        values[74] = decode(unmask(""));
        values[75] = decode(unmask(""));
        values[76] = decode(unmask(""));
        values[77] = decode(unmask(""));
        values[78] = decode(unmask(""));
        values[79] = decode(unmask(""));
        values[80] = decode(unmask(""));
        values[81] = decode(unmask(""));
        values[82] = decode(unmask(""));
        values[83] = decode(unmask(""));
        values[84] = decode(unmask(""));
        values[85] = decode(unmask(""));
        values[86] = decode(unmask(""));
        values[87] = decode(unmask(""));
        values[88] = decode(unmask(""));
        values[89] = decode(unmask(""));
        values[90] = decode(unmask(""));
        values[91] = decode(unmask(""));
        values[92] = decode(unmask(""));
        values[93] = decode(unmask(""));
        values[94] = decode(unmask(""));
        // The static field is assigned only after all 95 slots are filled, so no reader can see a
        // partly filled table.
        strings = values;
    }

    // Stores the command-logging switch; no event registration happens in the constructor itself,
    // which is left to bindEvents.
    public AbstractAuditLogger(MftDomain domain, boolean logCommands) {
        super(domain);
        this.logCommands = logCommands;
    }

    // The record arrives already built and is written as is. setHandled runs only after writeEntry
    // returns, so if writing throws, the event is left unhandled.
    public void handleEvent(LogRecordEvent event) {
        writeEntry(event.getRecord());
        event.setHandled();
    }

    // Domain events carry no addresses, so only response fields are set. The details are the
    // literal prefix in strings[21] followed by the domain name, the same prefix the stop handler
    // uses.
    public void handle(DomainStartedEvent event) {
        LogRecord logRecord = new LogRecord();
        logRecord.setResponse(resources.getString(strings[20]));
        logRecord.setResponseDetails(new StringBuffer().append(strings[21]).append(event.getDomainName()).toString());

        writeEntry(logRecord);
    }

    // Mirrors the start handler, but uses the stop response key strings[80]; the details are built
    // the same way.
    public void handle(DomainStoppedEvent event) {
        LogRecord logRecord = new LogRecord();
        logRecord.setResponse(resources.getString(strings[80]));
        logRecord.setResponseDetails(new StringBuffer().append(strings[21]).append(event.getDomainName()).toString());

        writeEntry(logRecord);
    }

    // Sets only server IP and port, since a service event has no client side. Success selects key
    // strings[27] and failure selects strings[26]. The service name becomes the details.
    public void handle(ServiceStartEvent event) {
        LogRecord logRecord = new LogRecord();
        logRecord.setServerIp(event.getServerIP());
        logRecord.setServerPort(event.getServerPort());

        String key = event.isSuccess() ? strings[27] : strings[26];
        logRecord.setResponse(resources.getString(key));

        logRecord.setResponseDetails(event.getService());

        writeEntry(logRecord);
    }

    // Has no success check; the response key is always strings[25].
    public void handle(ServiceStopEvent event) {
        LogRecord logRecord = new LogRecord();
        logRecord.setServerIp(event.getServerIP());
        logRecord.setServerPort(event.getServerPort());

        logRecord.setResponse(resources.getString(strings[25]));

        logRecord.setResponseDetails(event.getService());

        writeEntry(logRecord);
    }

    // createEntry fills the four server and client address fields. No username is set, unlike the
    // login and logout handlers.
    public void handle(UserConnectEvent event) {
        LogRecord logRecord = createEntry(event);

        logRecord.setResponse(resources.getString(strings[28]));

        writeEntry(logRecord);
    }

    public void handle(UserDisconnectEvent event) {
        LogRecord logRecord = createEntry(event);

        logRecord.setResponse(resources.getString(strings[9]));

        writeEntry(logRecord);
    }

    // The username is recorded whether or not the login succeeded. For example, a failed attempt
    // gets key strings[78] with the attempted name, and a success gets strings[79].
    public void handle(UserLoginEvent event) {
        LogRecord logRecord = createEntry(event);

        logRecord.setUsername(event.getUsername());

        String key = event.isSuccess() ? strings[79] :
                strings[78];
        logRecord.setResponse(resources.getString(key));

        writeEntry(logRecord);
    }

    public void handle(UserLogoutEvent event) {
        LogRecord logRecord = createEntry(event);

        logRecord.setUsername(event.getUsername());

        logRecord.setResponse(resources.getString(strings[89]));

        writeEntry(logRecord);
    }

    public void handle(CommandReceivedEvent event) {
        // The return comes before any record is built, so with logCommands false nothing is
        // written and no LogRecord is allocated.
        if (!logCommands) return;

        LogRecord logRecord = createEntry(event);

        logRecord.setUsername(event.getUsername());

        // Command and parameters go into their own fields. The response is left unset, because the
        // reply arrives as a separate ReplySentEvent.
        logRecord.setCommand(event.getCommand());

        logRecord.setParameters(event.getParameters());

        writeEntry(logRecord);
    }

    public void handle(ReplySentEvent event) {
        // Uses the same guard as command events, so commands and replies are either both logged or
        // both skipped.
        if (!logCommands) return;

        LogRecord logRecord = createEntry(event);

        logRecord.setUsername(event.getUsername());

        // The raw reply text is stored as the response, with no resource lookup, unlike every
        // other handler in this class.
        logRecord.setResponse(event.getReply());

        logRecord.setResponseDetails(event.getParameters());

        writeEntry(logRecord);
    }

    // createFileEntry adds the username on top of the addresses. The details hold the directory
    // name; success selects strings[73] and failure strings[72].
    public void handle(DirectoryCreateEvent event) {
        LogRecord logRecord = createFileEntry(event);

        String key = event.isSuccess() ? strings[73] :
                strings[72];
        logRecord.setResponse(resources.getString(key));

        logRecord.setResponseDetails(event.getName());

        writeEntry(logRecord);
    }

    // Same shape as directory creation, with key strings[86] on success and strings[85] on
    // failure.
    public void handle(DirectoryDeleteEvent event) {
        LogRecord logRecord = createFileEntry(event);

        String key = event.isSuccess() ? strings[86] :
                strings[85];
        logRecord.setResponse(resources.getString(key));

        logRecord.setResponseDetails(event.getName());

        writeEntry(logRecord);
    }

    // Builds the record with createEntry and sets the username explicitly. The details come from
    // formatting strings[6] with the old path and the new path.
    public void handle(DirectoryChangeEvent event) {
        LogRecord logRecord = createEntry(event);

        logRecord.setUsername(event.getUsername());

        String key = event.isSuccess() ? strings[5] :
                strings[4];
        logRecord.setResponse(resources.getString(key));

        logRecord.setResponseDetails(resources.getString(strings[6], event.getPath(), event.getNewPath()));

        writeEntry(logRecord);
    }

    // The byte count goes to bytesUploaded even when the upload failed, so a partial transfer
    // still records its size. Success selects strings[84] and failure strings[83].
    public void handle(FileUploadEvent event) {
        LogRecord logRecord = createFileEntry(event);

        String key = event.isSuccess() ? strings[84] :
                strings[83];
        logRecord.setResponse(resources.getString(key));

        logRecord.setResponseDetails(event.getName());

        logRecord.setBytesUploaded(event.getBytes());

        writeEntry(logRecord);
    }

    // The key order is reversed relative to upload: success selects strings[74] and failure
    // strings[75]. Bytes are stored as downloaded.
    public void handle(FileDownloadEvent event) {
        LogRecord logRecord = createFileEntry(event);

        String key = event.isSuccess() ? strings[74] :
                strings[75];
        logRecord.setResponse(resources.getString(key));

        logRecord.setResponseDetails(event.getName());

        logRecord.setBytesDownloaded(event.getBytes());

        writeEntry(logRecord);
    }

    // Success selects strings[16] and failure strings[17]. The details come from formatting
    // strings[18] with the old name and the new name.
    public void handle(FileRenameEvent event) {
        LogRecord logRecord = createFileEntry(event);

        String key = event.isSuccess() ? strings[16] :
                strings[17];
        logRecord.setResponse(resources.getString(key));

        logRecord.setResponseDetails(resources.getString(strings[18],
                event.getName(),
                event.getNewName()));

        writeEntry(logRecord);
    }

    public void handle(FileDeleteEvent event) {
        LogRecord logRecord = createFileEntry(event);

        String key = event.isSuccess() ? strings[14] :
                strings[15];
        logRecord.setResponse(resources.getString(key));

        logRecord.setResponseDetails(event.getName());

        writeEntry(logRecord);
    }

    // The recipient is placed in the parameters through the format key strings[94]. The bytes sent
    // are counted as downloaded, not uploaded.
    public void handle(EmailFileSentEvent event) {
        LogRecord logRecord = createFileEntry(event);

        logRecord.setParameters(resources.getString(strings[94], event.getRecipient()));

        logRecord.setResponse(resources.getString(strings[93]));

        logRecord.setResponseDetails(event.getName());

        logRecord.setBytesDownloaded(event.getBytes());
        
        writeEntry(logRecord);
    }

    // The username field holds the recipient, while the event's own username is placed in the
    // parameters text.
    public void handle(EmailFileRetrievedEvent event) {
        LogRecord logRecord = createEntry(event);

        logRecord.setUsername(event.getRecipient());

        logRecord.setParameters(resources.getString(strings[90], event.getUsername()));

        logRecord.setResponse(resources.getString(strings[90]));

        logRecord.setResponseDetails(event.getName());

        logRecord.setBytesDownloaded(event.getBytes());

        writeEntry(logRecord);
    }

    // External transfers carry server fields only. isAttachment selects strings[88], otherwise
    // strings[87]. The details are the absolute path of localPath joined with the name.
    public void logExternalUpload(ExternalFileUploadEvent event) {
        LogRecord logRecord = new LogRecord();
        logRecord.setServerIp(event.getServerIP());
        logRecord.setServerPort(event.getServerPort());

        String key = event.isAttachment() ?
                strings[88] :
                strings[87];
        logRecord.setResponse(resources.getString(key));

        // getAbsolutePath resolves a relative result against the process's working directory. For
        // example, with a working directory of /srv and the joined text in/a.txt, the stored
        // details are /srv/in/a.txt.
        logRecord.setResponseDetails(new File(new StringBuffer().append(event.getLocalPath())
                .append("").append(event.getName()).toString())
                .getAbsolutePath());

        logRecord.setBytesUploaded(event.getBytes());

        writeEntry(logRecord);
    }

    // Mirrors logExternalUpload, but isAttachment selects strings[11] rather than strings[10], and
    // the size goes to bytesDownloaded.
    public void logExternalDownload(ExternalFileDownloadEvent event) {
        LogRecord logRecord = new LogRecord();
        logRecord.setServerIp(event.getServerIP());
        logRecord.setServerPort(event.getServerPort());

        String key = event.isAttachment() ?
                strings[11] :
                strings[10];
        logRecord.setResponse(resources.getString(key));

        logRecord.setResponseDetails(new File(new StringBuffer().append(event.getLocalPath())
                .append("").append(event.getName()).toString())
                .getAbsolutePath());

        logRecord.setBytesDownloaded(event.getBytes());

        writeEntry(logRecord);
    }

    // No addresses are set. Success picks strings[23] and failure strings[22]. The details come
    // from formatting strings[24] with the action class and the message.
    public void logActionExecuted(ActionExecutedEvent event) {
        LogRecord logRecord = new LogRecord();

        String key = event.isSuccess() ? strings[23] :
                strings[22];
        logRecord.setResponse(resources.getString(key));

        logRecord.setResponseDetails(resources.getString(strings[24],
                event.getActionClass(),
                event.getMessage()));

        writeEntry(logRecord);
    }

    // Calls getAccount twice to fill both format arguments, the username and the login, into the
    // strings[92] template.
    public void logAccountUpdated(AccountUpdatedEvent event) {
        LogRecord logRecord = new LogRecord();

        logRecord.setResponse(resources.getString(strings[91]));

        logRecord.setResponseDetails(resources.getString(strings[92], event.getAccount().getUsername(), event.getAccount().getLogin()));

        writeEntry(logRecord);
    }

    // Same layout as an account update, with response key strings[0] and detail template
    // strings[1].
    public void logAccountDeleted(AccountDeletedEvent event) {
        LogRecord logRecord = new LogRecord();

        logRecord.setResponse(resources.getString(strings[0]));

        logRecord.setResponseDetails(resources.getString(strings[1], event.getAccount().getUsername(), event.getAccount().getLogin()));

        writeEntry(logRecord);
    }

    // The details hold only the username taken directly from the event; no account object is read.
    public void logAccountDisabled(AccountDisabledEvent event) {
        LogRecord logRecord = new LogRecord();

        logRecord.setResponse(resources.getString(strings[8]));

        logRecord.setResponseDetails(event.getUsername());

        writeEntry(logRecord);
    }

    // Only the first resource descriptor of the group is reported, so any further descriptors in
    // the array are not logged.
    public void logGroupUpdated(GroupUpdatedEvent event) {
         LogRecord logRecord = new LogRecord();

         Group g = event.getGroup();
         VirtualFileDescriptor[] deskTops = g.getResources();

         logRecord.setResponse(resources.getString(strings[68]));

         // When the descriptor's path equals VfsFactory.getRootPath(), the root display path is
         // shown instead. Any other path is logged unchanged.
         String deskTop = deskTops[0].getPath().equals(VfsFactory.getRootPath()) ? VfsFactory.getRootDisplayPath() : deskTops[0].getPath();
         // The link is filled only for local descriptors, which expose a real path. Other
         // descriptor types give an empty third argument.
         String link = deskTops[0] instanceof VirtualLocalFileDescriptor ?
             ((VirtualLocalFileDescriptor)deskTops[0]).getRealPath() : "";
         logRecord.setResponseDetails(resources.getString(strings[69], g.getName(), deskTop, link));
         writeEntry(logRecord);
    }

    // Same descriptor handling as group updates, with response key strings[70] and detail template
    // strings[71].
    public void logGroupDeleted(GroupDeletedEvent event) {
         LogRecord logRecord = new LogRecord();

         Group g = event.getGroup();
         VirtualFileDescriptor[] deskTops = g.getResources();

         logRecord.setResponse(resources.getString(strings[70]));
         String deskTop = deskTops[0].getPath().equals(VfsFactory.getRootPath()) ? VfsFactory.getRootDisplayPath() : deskTops[0].getPath();
         String link = deskTops[0] instanceof VirtualLocalFileDescriptor ?
             ((VirtualLocalFileDescriptor)deskTops[0]).getRealPath() :  "";
         logRecord.setResponseDetails(resources.getString(strings[71], g.getName(), deskTop, link));
         writeEntry(logRecord);
    }

    // The port is turned into text with Integer.toString, so all three format arguments are
    // strings; for example, port 8443 becomes "8443".
    public void handle(ReverseProxyUpdatedEvent event) {
         LogRecord logRecord = new LogRecord();

         logRecord.setResponse(resources.getString(strings[12]));

         logRecord.setResponseDetails(resources.getString(strings[13],
             event.getReverseProxyName(),
             event.getHost(),
             Integer.toString(event.getPort())));

         writeEntry(logRecord);
    }

    // Note the key order: strings[77] is the response and strings[76] is the detail template, the
    // reverse of the numeric order used for the update handler.
    public void handle(ReverseProxyDeletedEvent event) {
         LogRecord logRecord = new LogRecord();

         logRecord.setResponse(resources.getString(strings[77]));

         logRecord.setResponseDetails(resources.getString(strings[76],
             event.getReverseProxyName(),
             event.getHost(),
             Integer.toString(event.getPort())));

         writeEntry(logRecord);
    }

    // Only a fixed response is written; the event supplies no details.
    public void logIpAccessRulesUpdated(IPAccessRulesUpdatedEvent event) {
        LogRecord logRecord = new LogRecord();

        logRecord.setResponse(resources.getString(strings[19]));

        writeEntry(logRecord);
    }

    // The blocked address is placed in the details, not in the clientIp field.
    public void logIpBlocked(IPBlockedEvent event) {
        LogRecord logRecord = new LogRecord();

        logRecord.setResponse(resources.getString(strings[7]));

        logRecord.setResponseDetails(event.getIP());

        writeEntry(logRecord);
    }

    // The manager's host is stored as the client IP. No server fields are set.
    public void logManagerConnected(ManagerConnectedEvent event) {
        LogRecord logRecord = new LogRecord();
        logRecord.setClientIp(event.getHost());
        logRecord.setResponse(resources.getString(strings[81]));

        writeEntry(logRecord);
    }

    // Same as the connect handler, but with response key strings[3].
    public void logManagerDisconnected(ManagerDisconnectedEvent event) {
        LogRecord logRecord = new LogRecord();
        logRecord.setClientIp(event.getHost());
        logRecord.setResponse(resources.getString(strings[3]));

        writeEntry(logRecord);
    }

    // The monitor name is the only detail recorded.
    public void logDirectoryMonitorUpdated(DirectoryMonitorUpdatedEvent event) {
        LogRecord logRecord = new LogRecord();

        logRecord.setResponse(resources.getString(strings[82]));

        logRecord.setResponseDetails(event.getMonitorName());

        writeEntry(logRecord);
    }

    // Mirrors the update handler, with response key strings[2].
    public void logDirectoryMonitorDeleted(DirectoryMonitorDeletedEvent event) {
        LogRecord logRecord = new LogRecord();

        logRecord.setResponse(resources.getString(strings[2]));

        logRecord.setResponseDetails(event.getMonitorName());

        writeEntry(logRecord);
    }


    // The only output path for this class. Each handler calls it at most once per event, with
    // whatever fields that handler set; other fields are left at LogRecord's defaults. Handlers
    // are not synchronized, so it runs on whichever thread delivers the event.
    protected abstract void writeEntry(LogRecord entry);


    // Calls super.bindEvents first, then binds this instance to each event class. A failed class
    // lookup throws NoClassDefFoundError and leaves every later class in the list unbound.
    // bindCounter is read before the super call, so only that value is used afterwards.
    protected synchronized void bindEvents() {
        int counter = bindCounter;
        super.bindEvents();

        // The first bind or unbind that reaches each field loads its class through loadClass and
        // caches it. Later calls, including those from unbindEvents, reuse the cached Class.
        eventBus.bind(cachedClassH2 == null ? (cachedClassH2 = loadClass(strings[44])) : cachedClassH2, this);
        eventBus.bind(cachedClassI == null ? (cachedClassI = loadClass(strings[57])) : cachedClassI, this);
        eventBus.bind(cachedClassJ == null ? (cachedClassJ = loadClass(strings[54])) : cachedClassJ, this);
        eventBus.bind(cachedClassK == null ? (cachedClassK = loadClass(strings[41])) : cachedClassK, this);
        eventBus.bind(cachedClassL == null ? (cachedClassL = loadClass(strings[60])) : cachedClassL, this);
        eventBus.bind(cachedClassM == null ? (cachedClassM = loadClass(strings[45])) : cachedClassM, this);
        eventBus.bind(cachedClassN == null ? (cachedClassN = loadClass(strings[56])) : cachedClassN, this);         
        eventBus.bind(cachedClassO2 == null ? (cachedClassO2 = loadClass(strings[42])) : cachedClassO2, this);
        eventBus.bind(cachedClassP == null ? (cachedClassP = loadClass(strings[64])) : cachedClassP, this);
        eventBus.bind(cachedClassQ == null ? (cachedClassQ = loadClass(strings[59])) : cachedClassQ, this);
        eventBus.bind(cachedClassR == null ? (cachedClassR = loadClass(strings[47])) : cachedClassR, this);
        eventBus.bind(cachedClassS == null ? (cachedClassS = loadClass(strings[55])) : cachedClassS, this);
        eventBus.bind(cachedClassT == null ? (cachedClassT = loadClass(strings[38])) : cachedClassT, this);
        eventBus.bind(cachedClassU == null ? (cachedClassU = loadClass(strings[63])) : cachedClassU, this);
        eventBus.bind(cachedClassV == null ? (cachedClassV = loadClass(strings[51])) : cachedClassV, this);
        eventBus.bind(cachedClassW == null ? (cachedClassW = loadClass(strings[36])) : cachedClassW, this);
        eventBus.bind(cachedClassX == null ? (cachedClassX = loadClass(strings[31])) : cachedClassX, this);
        eventBus.bind(cachedClassY == null ? (cachedClassY = loadClass(strings[52])) : cachedClassY, this);
        eventBus.bind(cachedClassZ == null ? (cachedClassZ = loadClass(strings[53])) : cachedClassZ, this);
        eventBus.bind(cachedClassA == null ? (cachedClassA = loadClass(strings[49])) : cachedClassA, this);
        eventBus.bind(cachedClassB == null ? (cachedClassB = loadClass(strings[32])) : cachedClassB, this);
        eventBus.bind(cachedClassC == null ? (cachedClassC = loadClass(strings[30])) : cachedClassC, this);
        eventBus.bind(cachedClassD == null ? (cachedClassD = loadClass(strings[46])) : cachedClassD, this);
        eventBus.bind(cachedClassE == null ? (cachedClassE = loadClass(strings[40])) : cachedClassE, this);
        eventBus.bind(cachedClassF == null ? (cachedClassF = loadClass(strings[34])) : cachedClassF, this);
        eventBus.bind(cachedClassG == null ? (cachedClassG = loadClass(strings[65])) : cachedClassG, this);
        eventBus.bind(cachedClassH == null ? (cachedClassH = loadClass(strings[37])) : cachedClassH, this);
        eventBus.bind(cachedClassII == null ? (cachedClassII = loadClass(strings[39])) : cachedClassII, this);
        eventBus.bind(cachedClassJJ == null ? (cachedClassJJ = loadClass(strings[50])) : cachedClassJJ, this);
        eventBus.bind(cachedClassKK == null ? (cachedClassKK = loadClass(strings[67])) : cachedClassKK, this);
        eventBus.bind(cachedClassLL == null ? (cachedClassLL = loadClass(strings[29])) : cachedClassLL, this);
        eventBus.bind(cachedClassMM == null ? (cachedClassMM = loadClass(strings[43])) : cachedClassMM, this);
        eventBus.bind(cachedClassNN == null ? (cachedClassNN = loadClass(strings[66])) : cachedClassNN, this);
        eventBus.bind(cachedClassLL == null ? (cachedClassLL = loadClass(strings[29])) : cachedClassLL, this);
        eventBus.bind(cachedClassOO == null ? (cachedClassOO = loadClass(strings[61])) : cachedClassOO, this);
        eventBus.bind(cachedClassPP == null ? (cachedClassPP = loadClass(strings[35])) : cachedClassPP, this);
        eventBus.bind(cachedClassQQ == null ? (cachedClassQQ = loadClass(strings[62])) : cachedClassQQ, this);
        eventBus.bind(cachedClassRR == null ? (cachedClassRR = loadClass(strings[58])) : cachedClassRR, this);
        eventBus.bind(cachedClassSS == null ? (cachedClassSS = loadClass(strings[33])) : cachedClassSS, this);
        eventBus.bind(cachedClassTT == null ? (cachedClassTT = loadClass(strings[48])) : cachedClassTT, this);

        // Shared flag bookkeeping
        if (Event.flag) {
            // When Event.flag is set, bindCounter becomes the value read at entry plus one; for
            // example, 0 becomes 1. When the flag is clear, bindCounter is left unchanged.
            counter++;
            bindCounter = counter;
        }
    }

    // Unbinds this class's event types first and calls super.unbindEvents last, the reverse of
    // bindEvents, which calls super first. The classes resolve through the same cached fields and
    // name indexes as in bindEvents.
    protected synchronized void unbindEvents() {
        int counter = bindCounter;
        eventBus.unbind(cachedClassH2 == null ? (cachedClassH2 = loadClass(strings[44])) : cachedClassH2, this);
        eventBus.unbind(cachedClassI == null ? (cachedClassI = loadClass(strings[57])) : cachedClassI, this);
        eventBus.unbind(cachedClassJ == null ? (cachedClassJ = loadClass(strings[54])) : cachedClassJ, this);
        eventBus.unbind(cachedClassK == null ? (cachedClassK = loadClass(strings[41])) : cachedClassK, this);
        eventBus.unbind(cachedClassL == null ? (cachedClassL = loadClass(strings[60])) : cachedClassL, this);
        eventBus.unbind(cachedClassM == null ? (cachedClassM = loadClass(strings[45])) : cachedClassM, this);
        eventBus.unbind(cachedClassN == null ? (cachedClassN = loadClass(strings[56])) : cachedClassN, this);
        eventBus.unbind(cachedClassO2 == null ? (cachedClassO2 = loadClass(strings[42])) : cachedClassO2, this);
        eventBus.unbind(cachedClassP == null ? (cachedClassP = loadClass(strings[64])) : cachedClassP, this);
        eventBus.unbind(cachedClassQ == null ? (cachedClassQ = loadClass(strings[59])) : cachedClassQ, this);
        eventBus.unbind(cachedClassR == null ? (cachedClassR = loadClass(strings[47])) : cachedClassR, this);
        eventBus.unbind(cachedClassS == null ? (cachedClassS = loadClass(strings[55])) : cachedClassS, this);
        eventBus.unbind(cachedClassT == null ? (cachedClassT = loadClass(strings[38])) : cachedClassT, this);
        eventBus.unbind(cachedClassU == null ? (cachedClassU = loadClass(strings[63])) : cachedClassU, this);
        eventBus.unbind(cachedClassV == null ? (cachedClassV = loadClass(strings[51])) : cachedClassV, this);
        eventBus.unbind(cachedClassW == null ? (cachedClassW = loadClass(strings[36])) : cachedClassW, this);
        eventBus.unbind(cachedClassZ == null ? (cachedClassZ = loadClass(strings[53])) : cachedClassZ, this);
        eventBus.unbind(cachedClassA == null ? (cachedClassA = loadClass(strings[49])) : cachedClassA, this);
        eventBus.unbind(cachedClassX == null ? (cachedClassX = loadClass(strings[31])) : cachedClassX, this);
        eventBus.unbind(cachedClassY == null ? (cachedClassY = loadClass(strings[52])) : cachedClassY, this);
        eventBus.unbind(cachedClassB == null ? (cachedClassB = loadClass(strings[32])) : cachedClassB, this);
        eventBus.unbind(cachedClassC == null ? (cachedClassC = loadClass(strings[30])) : cachedClassC, this);
        eventBus.unbind(cachedClassD == null ? (cachedClassD = loadClass(strings[46])) : cachedClassD, this);
        eventBus.unbind(cachedClassE == null ? (cachedClassE = loadClass(strings[40])) : cachedClassE, this);
        eventBus.unbind(cachedClassF == null ? (cachedClassF = loadClass(strings[34])) : cachedClassF, this);
        eventBus.unbind(cachedClassG == null ? (cachedClassG = loadClass(strings[65])) : cachedClassG, this);
        eventBus.unbind(cachedClassH == null ? (cachedClassH = loadClass(strings[37])) : cachedClassH, this);
        eventBus.unbind(cachedClassII == null ? (cachedClassII = loadClass(strings[39])) : cachedClassII, this);
        eventBus.unbind(cachedClassJJ == null ? (cachedClassJJ = loadClass(strings[50])) : cachedClassJJ, this);
        eventBus.unbind(cachedClassKK == null ? (cachedClassKK = loadClass(strings[67])) : cachedClassKK, this);
        eventBus.unbind(cachedClassLL == null ? (cachedClassLL = loadClass(strings[29])) : cachedClassLL, this);
        eventBus.unbind(cachedClassMM == null ? (cachedClassMM = loadClass(strings[43])) : cachedClassMM, this);
        eventBus.unbind(cachedClassNN == null ? (cachedClassNN = loadClass(strings[66])) : cachedClassNN, this);
        eventBus.unbind(cachedClassLL == null ? (cachedClassLL = loadClass(strings[29])) : cachedClassLL, this);
        eventBus.unbind(cachedClassOO == null ? (cachedClassOO = loadClass(strings[61])) : cachedClassOO, this);
        eventBus.unbind(cachedClassPP == null ? (cachedClassPP = loadClass(strings[35])) : cachedClassPP, this);
        eventBus.unbind(cachedClassQQ == null ? (cachedClassQQ = loadClass(strings[62])) : cachedClassQQ, this);
        eventBus.unbind(cachedClassRR == null ? (cachedClassRR = loadClass(strings[58])) : cachedClassRR, this);
        eventBus.unbind(cachedClassSS == null ? (cachedClassSS = loadClass(strings[33])) : cachedClassSS, this);
        eventBus.unbind(cachedClassTT == null ? (cachedClassTT = loadClass(strings[48])) : cachedClassTT, this);

        // Runs only after every unbind above has succeeded; a loadClass failure earlier in the
        // list skips it.
        super.unbindEvents();

        // The flag is flipped only when bindCounter was nonzero at entry. For example, after one
        // bindEvents call with Event.flag set, the counter is 1, so this call flips Event.flag.
        if (counter != 0) {
            Event.flag = !Event.flag;
        }
    }

    // Shared by every transport handler. It copies server and client IP and port, and leaves
    // username, response and byte counts for the caller to set.
    private LogRecord createEntry(AbstractTransportEvent event) {
        LogRecord logRecord = new LogRecord();
        logRecord.setServerIp(event.getServerIP());
        logRecord.setServerPort(event.getServerPort());

        logRecord.setClientIp(event.getClientIP());
        logRecord.setClientPort(event.getClientPort());

        return logRecord;
    }

    // Adds the username to the addressed record; file and directory handlers use it so the acting
    // user is always recorded.
    private LogRecord createFileEntry(AbstractFileSystemEvent event) {
        LogRecord logRecord = createEntry(event);

        logRecord.setUsername(event.getUsername());

        return logRecord;
    }

    // Class.forName resolves the name with this class's defining loader and initializes the class.
    // A missing class is rethrown as NoClassDefFoundError, an unchecked Error, with the original
    // exception kept as the cause, so callers need no throws clause.
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // initCause returns Throwable, so the cast restores the NoClassDefFoundError type for
            // the throw.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Applies the single-character mask before decoding
    private static char[] unmask(String value) {
        // toCharArray returns a new array, so the input String is unchanged. Only an array of
        // length one is altered here; any other length is returned as is.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // For a one-character input, this XOR combines with the index-0 key of 14 in decode,
            // so the net effect is XOR with 0x31 ^ 14, which is 63.
            chars[0] ^= 0x31;
        }
        return chars;
    }

    // Decodes an obfuscated string with a repeating five-value XOR key
    private static String decode(char[] chars) {
        // buffer aliases chars, so the array passed in is overwritten in place, and the caller's
        // array holds the result afterwards.
        int length = chars.length;
        char[] buffer = chars;
        for (int index = 0; length > index; index++) {
            char c = buffer[index];
            int key;
            // The key depends only on the index modulo 5. For example, index 0 uses 14, index 6
            // uses 30, and index 9 uses 49. The sequence restarts every five characters.
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 49;
                    break;
            }
            // XOR is its own inverse, so applying the same key sequence twice returns the starting
            // characters.
            buffer[index] = (char) (c ^ key);
        }
        // intern returns the canonical pooled instance, so equal results share one String object.
        return new String(buffer).intern();
    }
}
