/*
 * Serves the database-backed log service: it creates the service on request, reports the
 * descriptor of a running one and rejects a second service with the same descriptor.
 * handleStartRequest checks permission first, then resolves a LogConfiguration with
 * defaultLogConfiguration as fallback, builds a DBLogService and returns it wrapped in a
 * DBAuditEntry. handleStatusRequest and handlePermission recover descriptors by copying an entry
 * into an empty DBLogService. The descriptor, entry and configuration classes are resolved lazily
 * from names in messages, and every handler method is synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.DBAuditEntry;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

/**
 * Handles requests to start DB service.
 */
public class DBLogServiceHandler extends AbstractLogManager implements PermissionRequestHandler {

    /**
     * Passed unchanged to DBLogService.create for every service this handler starts.
     */
    private final boolean remoteAuditing;                                 // whether remote auditing events are handled

    /**
     * Resolved by name on first use through loadClass and cached; auditRecordClass is shared by
     * four methods.
     */
    static Class auditRecordClass, logConfigClass,                       // lazy service classes
                 dbServiceDescriptorClass;

    /**
     * Index 0 names the descriptor class, 1 the audit entry class and 3 the configuration class.
     * Index 2 is the warning text and 4 is the text inside a denial message.
     */
    private static final String[] messages = {unscramble(scramble("")),  // encoded messages
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))};

    public DBLogServiceHandler(EventContext context, String mask, DataFileFactory factory,
                               boolean remoteAuditing) {
        super(context, mask, factory);
        this.remoteAuditing = remoteAuditing;
        // Called last in the constructor, once remoteAuditing is assigned.
        registerListeners();
    }

    public synchronized void handleStartRequest(ServiceRequestEvent request) {
        // Any other descriptor type is ignored and left for other handlers.
        if (!isSupported(request.getDescriptor()))
            return;

        try {
            // The permission check runs before anything is built, so a denied request creates no
            // service.
            checkPermission(request, auditRecordClass == null ? (auditRecordClass = DBLogServiceHandler.loadClass(messages[1])) : auditRecordClass);
            DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) request.getDescriptor();
            LogConfiguration config = (LogConfiguration) resolveConfiguration(
                    request, logConfigClass == null ? (logConfigClass = DBLogServiceHandler.loadClass(messages[3])) : logConfigClass, defaultLogConfiguration);
            // resolveConfiguration supplies the configuration, with defaultLogConfiguration as
            // fallback.
            DBLogService service = DBLogService.create(config, descriptor, remoteAuditing);
            DBAuditEntry entry = new DBAuditEntry(request.getDomain(), service);

            request.setResult(entry);

        // permission denied
        } catch (PermissionException pe) {
            // reply with a permission denied response
            request.setResult(new PermissionDeniedResponse());

        // handle all other errors and warnings as well
        } catch (Throwable e) {
            // Any other failure, including errors, is logged with messages[2] and returned as an
            // ErrorResponse, so the caller always gets a result.
            logger.log(Level.WARNING, messages[2], e);
            request.setResult(new ErrorResponse(e));
        }
    }

    public synchronized void handleStatusRequest(DescriptorResponse response) {
        // Only responses whose service has exactly the audit entry class are answered; subclasses
        // do not match.
        if (!isAuditRecord(response.getService()))
            return;

        DBAuditEntry auditEntry = (DBAuditEntry) response.getService();
        // The entry exposes no descriptor directly, so it copies its state into a fresh empty
        // service, and the descriptor is read from that copy.
        DBLogService service = DBLogService.createEmpty();
        auditEntry.copyTo(service);
        response.setDescriptor(service.getDescriptor());
    }

    /**
     * Checks the requested descriptor against the entries of every domain, gathered by the
     * request. Each entry is copied into an empty service and compared with equals, and every
     * match calls setDenied with a message naming the entry and its domain.
     */
    public synchronized void handlePermission(ServicePermissionRequest req) {
        int state = ServiceHandler.state;
        if (!isSupported(req.getServiceDescriptor()))
            return;

        // obtain requested service descriptor
        DBLogServiceDescriptor requestedDescriptor = (DBLogServiceDescriptor) req.getServiceDescriptor();

        // iterate existing audit records
        List recordHandlers = req.findAllHandlers(auditRecordClass == null ? (auditRecordClass = DBLogServiceHandler.loadClass(messages[1])) : auditRecordClass);
        for (int i = 0, j = recordHandlers.size(); i < j; i++) {
            DBAuditEntry auditEntry = (DBAuditEntry) recordHandlers.get(i);
            DBLogService existingService = DBLogService.createEmpty();
            auditEntry.copyTo(existingService);

            // deny request, if an existing service uses the same descriptor
            if (requestedDescriptor.equals(existingService.getDescriptor()))
                req.setDenied(new PermissionException(auditEntry + messages[4] + auditEntry.getDomain() + ""));
            if (state != 0)
                break;
        }
    }

    public synchronized void handleLogQuery(LogServiceLoader loader) {
        // Adds the audit entry class to the loader's set of service classes.
        loader.addServiceClass(auditRecordClass == null ? (auditRecordClass = DBLogServiceHandler.loadClass(messages[1])) : auditRecordClass);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Compares classes with equals, so only the exact descriptor class counts as supported.
        return (dbServiceDescriptorClass == null ? (dbServiceDescriptorClass = DBLogServiceHandler.loadClass(messages[0])) : dbServiceDescriptorClass).equals(descriptor.getClass());
    }

    private boolean isAuditRecord(AbstractMftComponent handler) {
        return (auditRecordClass == null ? (auditRecordClass = DBLogServiceHandler.loadClass(messages[1])) : auditRecordClass).equals(handler.getClass());
    }

    /**
     * Only a one-character input is changed, by XOR with 25.
     */
    private static char[] scramble(String cry) {
        char[] ac = cry.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 25;
        }
        return ac;
    }

    private static String unscramble(char[] ac) {
        for (int i = 0; i < ac.length; i++) {
            // Keys cycle by position modulo 5: '7', '8', '~', 'k', 25.
            ac[i] ^= (i % 5 == 0 ? '7' : i % 5 == 1 ? '8' : i % 5 == 2 ? '~' : i % 5 == 3 ? 'k' : (25));
        }
        return new String(ac).intern();
    }

    /**
     * Like the loader in AuditLogStore, this wraps ClassNotFoundException in a
     * NoClassDefFoundError carrying the original cause.
     */
    static Class loadClass(String qualifiedName) {
        try {
            return Class.forName(qualifiedName);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
