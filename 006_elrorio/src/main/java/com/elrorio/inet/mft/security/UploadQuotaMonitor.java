package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.QuotaVisitor;
import com.elrorio.inet.vfs.WritableFileRequestHandler;
import com.elrorio.inet.vfs.DirectoryAccessException;
import com.elrorio.inet.vfs.WriteEvent;
import com.elrorio.inet.vfs.ServiceRequestHandler;
import com.elrorio.inet.vfs.TransferOffsetEvent;
import com.elrorio.inet.vfs.TransferOffsetHandler;
import com.elrorio.inet.vfs.WritableFileRequest;
import com.elrorio.inet.vfs.WriteAccessException;

import java.util.logging.Level;

/**
 * Upload quota monitor. Instances listen for file upload related events, count the bytes uploaded
 * and deny further upload related requests once the quota is exceeded.
 *
 * @see FileUploadQuotaExceededEvent
 */
public class UploadQuotaMonitor extends AbstractQuotaMonitor implements TransferOffsetHandler, ServiceRequestHandler, WritableFileRequestHandler {
    /**
     * Creates a new instance of the class.
     *
     * @param domain the component's domain.
     */
    public UploadQuotaMonitor(MftDomain domain, long availableHits, long period, long coolDown, long quotaId) {
        super(domain, availableHits, period, coolDown, quotaId);
        logger.log(Level.INFO, encryptedStrings[4] + context);
        bindEvents();
    }

    /**
     * Passes this quota's settings to the given visitor.
     *
     * @param visitor the visitor.
     */
    public void visit(QuotaVisitor visitor) {
        visitor.visitUploadQuota(getLimit(), getResetPeriod());
    }

    /**
     * Increments the number of bytes transferred and fires an event when the quota is exceeded.
     *
     * @param offsetEvent the transfer offset event.
     */
    public void handle(TransferOffsetEvent offsetEvent) {
        synchronized (quota) {
            quota.onBytesTransferred(offsetEvent.getOffset());
            if (quota.isExceeded()) {
                new FileUploadQuotaExceededEvent(context, quota.getValue(), encryptedStrings[3], offsetEvent.getAccount().getLogin()).fire();
            }
        }
    }

    /**
     * Denies the given request if the quota is exceeded.
     *
     * @param request the request.
     */
    public void handle(WriteEvent request) {
        if (quota.isExceeded()) {
            request.setDenied(new DirectoryAccessException());
        }
    }

    /**
     * Denies the given writable file request if the quota is exceeded.
     *
     * @param request the writable file request.
     */
    public void handle(WritableFileRequest request) {
        if (quota.isExceeded()) {
            request.setDenied(new WriteAccessException());
        }
    }

    /**
     * Registers the upload quota monitor for all file upload related events.
     */
    protected void bindEvents() {
        super.bindEvents();

        context.bind(bytesTransferredEventClass == null ? (bytesTransferredEventClass = loadClass(encryptedStrings[1])) : bytesTransferredEventClass, this);
        context.bind(transferStartEventClass == null ? (transferStartEventClass = loadClass(encryptedStrings[0])) : transferStartEventClass, this);
        context.bind(transferEndEventClass == null ? (transferEndEventClass = loadClass(encryptedStrings[2])) : transferEndEventClass, this);
    }

    /**
     * Removes the upload quota monitor's file upload related event listeners.
     */
    protected void unbindEvents() {
        context.unbind(bytesTransferredEventClass == null ? (bytesTransferredEventClass = loadClass(encryptedStrings[1])) : bytesTransferredEventClass, this);
        context.unbind(transferStartEventClass == null ? (transferStartEventClass = loadClass(encryptedStrings[0])) : transferStartEventClass, this);
        context.unbind(transferEndEventClass == null ? (transferEndEventClass = loadClass(encryptedStrings[2])) : transferEndEventClass, this);
        super.unbindEvents();
    }

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    private static char[] toCipherChars(String source) {
        char[] target = source.toCharArray();

        if (target.length == 1) {
            target[0] ^= 91;
        }

        return target;
    }

    private static String decryptString(char[] intArr) {
        char[] arr = intArr;

        for (int i = 0, key; (key = arr.length) > i; i++) {
            char c = arr[i];
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;

                case 1:
                    key = 98;
                    break;

                case 2:
                    key = 98;
                    break;

                case 3:
                    key = 86;
                    break;

                default:
                    key = 91;
                    break;
            }

            arr[i] = (char) (c ^ key);
        }

        return new String(arr).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    static Class bytesTransferredEventClass, transferStartEventClass, transferEndEventClass;

    private static final String[] encryptedStrings = new String[]{
            decryptString(toCipherChars("")),
            decryptString(toCipherChars("")),
            decryptString(toCipherChars("")),
            decryptString(toCipherChars("")),
            decryptString(toCipherChars(""))
    };
}
