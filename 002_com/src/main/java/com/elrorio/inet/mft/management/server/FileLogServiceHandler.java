package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.DefaultAuditLogSink;
import com.elrorio.inet.mft.audit.logging.FileAuditEntry;
import com.elrorio.inet.mft.common.FilePathTransform;

import com.elrorio.inet.mft.audit.logging.AuditSink;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

/**
 * Handles requests to start file-based logging service.
 */
public class FileLogServiceHandler extends AbstractLogManager implements PermissionRequestHandler {

    private static final AuditSink defaultAuditTarget;          // default audit data store instance

    private final AuditSink auditTarget;                         // audit data store instance

    static Class fileAuditClass, logConfigClass,                 // lazy service classes
                 fileServiceDescriptorClass;

    private static final String[] messages = {unscramble(scramble("")),  // encoded messages
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))};

    static {
        defaultAuditTarget = new DefaultAuditLogSink();             // default audit data store instance
    }

    public FileLogServiceHandler(EventContext context, String mask,
                                 AuditSink auditTarget, DataFileFactory factory) {
        super(context, mask, factory);
        Assert.notNull(auditTarget);
        this.auditTarget = auditTarget;
        registerListeners();
    }

    public FileLogServiceHandler(EventContext context, String mask,
                                 DataFileFactory factory) {
        this(context, mask, defaultAuditTarget, factory);
    }

    public synchronized void handleStartRequest(ServiceRequestEvent request) {
        if (!isSupported(request.getDescriptor()))
            return;

        try {
            FileLogServiceDescriptor descriptor = (FileLogServiceDescriptor) request.getDescriptor();
            FilePathTransform transform = new FilePathTransform(request.getDomain().getName(), "");
            descriptor.setDirectory(transform.apply(descriptor.getDirectory()));
            checkPermission(request, fileAuditClass == null ? (fileAuditClass = FileLogServiceHandler.loadClass(messages[0])) : fileAuditClass);
            LogConfiguration config = (LogConfiguration) resolveConfiguration(
                    request, logConfigClass == null ? (logConfigClass = FileLogServiceHandler.loadClass(messages[2])) : logConfigClass, defaultLogConfiguration);
            FileLogService service = FileLogService.create(config, auditTarget, descriptor);
            FileAuditEntry entry = new FileAuditEntry(request.getDomain(), service);

            request.setResult(entry);

        // permission denied
        } catch (PermissionException pe) {
            // reply with a permission denied response
            request.setResult(new PermissionDeniedResponse());

        // handle all other errors and warnings as well
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[1], e);
            request.setResult(new ErrorResponse(e));
        }
    }

    public synchronized void handleStatusRequest(DescriptorResponse response) {
        if (!isAuditRecord(response.getService()))
            return;

        FileAuditEntry auditEntry = (FileAuditEntry) response.getService();
        FileLogService service = FileLogService.createEmpty();
        auditEntry.copyTo(service);
        response.setDescriptor(service.getDescriptor());
    }

    public synchronized void handlePermission(ServicePermissionRequest req) {
        int state = ServiceHandler.state;
        if (!isSupported(req.getServiceDescriptor()))
            return;

        // obtain requested service descriptor
        FileLogServiceDescriptor requestedDescriptor = (FileLogServiceDescriptor) req.getServiceDescriptor();

        // iterate existing audit records
        List recordHandlers = req.findAllHandlers(fileAuditClass == null ? (fileAuditClass = FileLogServiceHandler.loadClass(messages[0])) : fileAuditClass);
        for (int i = 0, j = recordHandlers.size(); i < j; i++) {
            FileAuditEntry auditEntry = (FileAuditEntry) recordHandlers.get(i);
            FileLogService existingService = FileLogService.createEmpty();
            auditEntry.copyTo(existingService);

            // deny request, if an existing service uses the same descriptor
            if (requestedDescriptor.equals(existingService.getDescriptor()))
                req.setDenied(new PermissionException(auditEntry + messages[4] + auditEntry.getDomain() + ""));
            if (state != 0)
                break;
        }
    }

    public synchronized void handleLogQuery(LogServiceLoader loader) {
        loader.addServiceClass(fileAuditClass == null ? (fileAuditClass = FileLogServiceHandler.loadClass(messages[0])) : fileAuditClass);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (fileServiceDescriptorClass == null ? (fileServiceDescriptorClass = FileLogServiceHandler.loadClass(messages[3])) : fileServiceDescriptorClass).equals(descriptor.getClass());
    }

    private boolean isAuditRecord(AbstractMftComponent handler) {
        return (fileAuditClass == null ? (fileAuditClass = FileLogServiceHandler.loadClass(messages[0])) : fileAuditClass).equals(handler.getClass());
    }

    private static char[] scramble(String cry) {
        char[] ac = cry.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 46;
        }
        return ac;
    }

    private static String unscramble(char[] ac) {
        for (int i = 0; i < ac.length; i++) {
            ac[i] ^= ((i % 5 == 0 ? 'C' : i % 5 == 1 ? 2 : i % 5 == 2 ? '+' : i % 5 == 3 ? '\u001A' : 46));
        }
        return new String(ac).intern();
    }

    static Class loadClass(String qualifiedName) {
        try {
            return Class.forName(qualifiedName);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
