/*
 * Serves the file-based log service, much like the database handler, but writes through a
 * LogFileParser and a rotating writer. On a service request it first maps the descriptor's
 * directory through a LocalPathFilter for the requesting domain. It then checks permission,
 * resolves a LogConfiguration, builds a FileLogSink and returns it wrapped in a RotatingLogWriter.
 * Descriptor events and bind requests recover a running writer's descriptor by letting it fill an
 * empty FileLogSink. Bind requests are denied when an existing writer already uses an equal
 * descriptor. The classes involved are resolved lazily from names in messages.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.LogFileParser;
import com.elrorio.inet.mft.audit.logging.RotatingLogWriter;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.LocalPathFilter;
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
public class FileLogServiceHandler extends AbstractLogService
        implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ServiceClassRequest.Handler {

    /**
     * One parser shared by every instance built with the three-argument constructor.
     */
    private static final LogFileParser defaultAuditTarget;          // default audit file format

    /**
     * Passed to FileLogSink.create for each service this handler builds; it is never null.
     */
    private final LogFileParser auditTarget;                         // audit file format

    /**
     * Resolved by name on first use through loadClass and cached; fileAuditClass is used by four
     * methods.
     */
    static Class fileAuditClass, logConfigClass,                 // lazy service classes
                 fileServiceDescriptorClass;

    /**
     * Index 0 names the writer class, 2 the configuration class and 3 the descriptor class. Index
     * 1 is the warning text and 4 is the text inside a denial message.
     */
    private static final String[] messages = {unscramble(scramble("")),  // encoded messages
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))};

    static {
        // Assigned in the static block, so it is set before either constructor can pass it to the
        // notNull check.
        defaultAuditTarget = new LogFileParser();             // default audit file format
    }

    public FileLogServiceHandler(EventContext context, String mask,
                                 LogFileParser auditTarget, DataFileFactory factory) {
        super(context, mask, factory);
        Assert.notNull(auditTarget);
        this.auditTarget = auditTarget;
        // Called last in the constructor, after auditTarget is assigned.
        bindEvents();
    }

    public FileLogServiceHandler(EventContext context, String mask,
                                 DataFileFactory factory) {
        // Delegates to the full constructor with the shared default parser.
        this(context, mask, defaultAuditTarget, factory);
    }

    public synchronized void handleServiceRequest(ServiceRequest request) {
        // Requests for any other descriptor type are ignored.
        if (!isHandled(request.getDescriptor()))
            return;

        try {
            FileLogServiceDescriptor descriptor = (FileLogServiceDescriptor) request.getDescriptor();
            LocalPathFilter transform = new LocalPathFilter(request.getDomain().getName(), "");
            // Rewrites the descriptor's directory in place before the permission check, so the
            // checks and the stored service see the mapped path. The descriptor stays changed even
            // if the request is later denied.
            descriptor.setDirectory(transform.apply(descriptor.getDirectory()));
            checkPermission(request, fileAuditClass == null ? (fileAuditClass = FileLogServiceHandler.loadClass(messages[0])) : fileAuditClass);
            LogConfiguration config = (LogConfiguration) resolveConfiguration(
                    request, logConfigClass == null ? (logConfigClass = FileLogServiceHandler.loadClass(messages[2])) : logConfigClass, defaultConfiguration);
            // Configuration comes from resolveConfiguration with defaultConfiguration as fallback,
            // and the file format comes from auditTarget.
            FileLogSink service = FileLogSink.create(config, auditTarget, descriptor);
            RotatingLogWriter entry = new RotatingLogWriter(request.getDomain(), service);

            request.setComponent(entry);

        // permission denied
        } catch (PermissionException pe) {
            // reply with a permission denied response
            request.setError(new PermissionDeniedResult());

        // handle all other errors and warnings as well
        } catch (Throwable e) {
            // Any other Throwable is logged with messages[1] and returned as an ErrorResult, so
            // the request always ends with a component or an error.
            logger2.log(Level.WARNING, messages[1], e);
            request.setError(new ErrorResult(e));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 response) {
        // Only commands whose class is exactly the writer class are answered.
        if (!isAuditRecord(response.getCommand()))
            return;

        RotatingLogWriter auditEntry = (RotatingLogWriter) response.getCommand();
        FileLogSink service = FileLogSink.createEmpty();
        // The writer copies its state into the empty sink, and the descriptor is read from that
        // sink.
        auditEntry.accept(service);
        response.setDescriptor(service.getDescriptor());
    }

    /**
     * Compares the requested descriptor with that of each existing writer the request returns for
     * the writer class. Every equal descriptor calls setDenied with a message naming the writer
     * and its context.
     */
    public synchronized void onEvent(BindRequest req) {
        boolean state = AbstractServiceHandler.singleEntryFlag;
        if (!isHandled(req.getDescriptor()))
            return;

        // obtain requested service descriptor
        FileLogServiceDescriptor requestedDescriptor = (FileLogServiceDescriptor) req.getDescriptor();

        // iterate existing audit records
        List recordHandlers = req.getComponents(fileAuditClass == null ? (fileAuditClass = FileLogServiceHandler.loadClass(messages[0])) : fileAuditClass);
        for (int i = 0, j = recordHandlers.size(); i < j; i++) {
            RotatingLogWriter auditEntry = (RotatingLogWriter) recordHandlers.get(i);
            FileLogSink existingService = FileLogSink.createEmpty();
            auditEntry.accept(existingService);

            // deny request, if an existing service uses the same descriptor
            if (requestedDescriptor.equals(existingService.getDescriptor()))
                req.setDenied(new PermissionException(auditEntry + messages[4] + auditEntry.getContext() + ""));
            if (state)
                break;
        }
    }

    public synchronized void handle(ServiceClassRequest loader) {
        // Registers the writer class with the request.
        loader.addClass(fileAuditClass == null ? (fileAuditClass = FileLogServiceHandler.loadClass(messages[0])) : fileAuditClass);
    }

    protected boolean isHandled(ServiceDescriptor descriptor) {
        // Matches by exact class equality, so subclasses of the descriptor are not handled.
        return (fileServiceDescriptorClass == null ? (fileServiceDescriptorClass = FileLogServiceHandler.loadClass(messages[3])) : fileServiceDescriptorClass).equals(descriptor.getClass());
    }

    private boolean isAuditRecord(AbstractMftComponent handler) {
        return (fileAuditClass == null ? (fileAuditClass = FileLogServiceHandler.loadClass(messages[0])) : fileAuditClass).equals(handler.getClass());
    }

    /**
     * Only a one-character input is changed, by XOR with 46.
     */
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

    /**
     * Converts a missing class into a NoClassDefFoundError that keeps the ClassNotFoundException
     * as its cause.
     */
    static Class loadClass(String qualifiedName) {
        try {
            return Class.forName(qualifiedName);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
