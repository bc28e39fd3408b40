package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.QuotaVisitor;
import com.elrorio.inet.vfs.AccessRequestHandler;
import com.elrorio.inet.vfs.WritableFileRequestHandler;
import com.elrorio.inet.vfs.DirectoryAccessException;
import com.elrorio.inet.vfs.DownloadPermissionCheck;
import com.elrorio.inet.vfs.FileAccessException;
import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.FileCreateHandler;
import com.elrorio.inet.vfs.PathAccessException;
import com.elrorio.inet.vfs.WriteEvent;
import com.elrorio.inet.vfs.ServiceRequestHandler;
import com.elrorio.inet.vfs.TransferOffsetEvent;
import com.elrorio.inet.vfs.TransferOffsetHandler;
import com.elrorio.inet.vfs.TransferSizeEvent;
import com.elrorio.inet.vfs.TransferSizeHandler;
import com.elrorio.inet.vfs.WritableFileRequest;
import com.elrorio.inet.vfs.WriteAccessException;
import com.elrorio.util.event.Event;

import java.util.logging.Level;

/**
 * Transfer quota monitor. Instances count the bytes transferred and deny further transfer related
 * requests once the quota is exceeded.
 *
 * @see FileTransferQuotaExceededEvent
 */
public class TransferQuotaMonitor extends AbstractQuotaMonitor implements TransferOffsetHandler, TransferSizeHandler, ServiceRequestHandler, WritableFileRequestHandler, FileCreateHandler, AccessRequestHandler {
    /**
     * Creates a new instance of the class.
     *
     * @param domain the component's domain.
     */
    public TransferQuotaMonitor(MftDomain domain, long availableHits, long period, long coolDown, long quotaId) {
        super(domain, availableHits, period, coolDown, quotaId);
        logger.log(Level.INFO, encryptedStrings[7] + context);
        bindEvents();
    }

    /**
     * Passes this quota's settings to the given visitor.
     *
     * @param visitor the visitor.
     */
    public void visit(QuotaVisitor visitor) {
        visitor.visitTransferQuota(getLimit(), getResetPeriod());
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
                new FileTransferQuotaExceededEvent(context, quota.getValue(), encryptedStrings[6], offsetEvent.getAccount().getLogin()).fire();
            }
        }
    }

    /**
     * Increments the number of bytes transferred and fires an event when the quota is exceeded.
     *
     * @param transferSizeEvent the transfer size event.
     */
    public void process(TransferSizeEvent transferSizeEvent) {
        synchronized (quota) {
            quota.onBytesTransferred(transferSizeEvent.getSize());
            if (quota.isExceeded()) {
                new FileTransferQuotaExceededEvent(context, quota.getValue(), encryptedStrings[6], transferSizeEvent.getAccount().getLogin()).fire();
            }
        }
    }

    /**
     * Denies the given service context if the quota is exceeded.
     *
     * @param context the service context.
     */
    public void handle(WriteEvent context) {
        if (quota.isExceeded()) {
            context.setDenied(new DirectoryAccessException());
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
     * Denies the download permission check if the quota is exceeded.
     *
     * @param check the download permission check.
     */
    public void process(DownloadPermissionCheck check) {
        if (quota.isExceeded()) {
            check.setDenied(new PathAccessException());
        }
    }

    /**
     * Denies the file access request if the quota is exceeded.
     *
     * @param request the file access request.
     */
    public void denyFileAccess(ReadEvent request) {
        if (quota.isExceeded()) {
            request.setDenied(new FileAccessException());
        }
    }

    /**
     * Registers the quota monitor for all file transfer and service related events.
     */
    protected void bindEvents() {
        super.bindEvents();

        context.bind(bytesTransferredEventClass == null ? (bytesTransferredEventClass = loadClass(encryptedStrings[2])) : bytesTransferredEventClass, this);
        context.bind(transferStartEventClass == null ? (transferStartEventClass = loadClass(encryptedStrings[4])) : transferStartEventClass, this);
        context.bind(transferEndEventClass == null ? (transferEndEventClass = loadClass(encryptedStrings[5])) : transferEndEventClass, this);
        context.bind(downloadEventClass == null ? (downloadEventClass = loadClass(encryptedStrings[1])) : downloadEventClass, this);
        context.bind(uploadEventClass == null ? (uploadEventClass = loadClass(encryptedStrings[0])) : uploadEventClass, this);
        context.bind(quotaEventClass == null ? (quotaEventClass = loadClass(encryptedStrings[3])) : quotaEventClass, this);
    }

    /**
     * Removes the quota monitor's file transfer and service related events.
     */
    protected void unbindEvents() {
        int counter = IPAccessRule.counter;
        context.unbind(bytesTransferredEventClass == null ? (bytesTransferredEventClass = loadClass(encryptedStrings[2])) : bytesTransferredEventClass, this);
        context.unbind(transferStartEventClass == null ? (transferStartEventClass = loadClass(encryptedStrings[4])) : transferStartEventClass, this);
        context.unbind(transferEndEventClass == null ? (transferEndEventClass = loadClass(encryptedStrings[5])) : transferEndEventClass, this);
        context.unbind(downloadEventClass == null ? (downloadEventClass = loadClass(encryptedStrings[1])) : downloadEventClass, this);
        context.unbind(uploadEventClass == null ? (uploadEventClass = loadClass(encryptedStrings[0])) : uploadEventClass, this);
        context.unbind(quotaEventClass == null ? (quotaEventClass = loadClass(encryptedStrings[3])) : quotaEventClass, this);
        super.unbindEvents();
        if (Event.flag) {
            IPAccessRule.counter = counter + 1;
        }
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
            target[0] ^= 108;
        }

        return target;
    }

    private static String decryptString(char[] intArr) {
        char[] arr = intArr;

        for (int i = 0, key; (key = arr.length) > i; i++) {
            char c = arr[i];
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;

                case 1:
                    key = 106;
                    break;

                case 2:
                    key = 103;
                    break;

                case 3:
                    key = 21;
                    break;

                default:
                    key = 108;
                    break;
            }

            arr[i] = (char) (c ^ key);
        }

        return new String(arr).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    static Class bytesTransferredEventClass, transferStartEventClass, transferEndEventClass, downloadEventClass, uploadEventClass, quotaEventClass;

    private static final String[] encryptedStrings = new String[]{
            decryptString(toCipherChars("")),
            decryptString(toCipherChars("")),
            decryptString(toCipherChars("")),
            decryptString(toCipherChars("")),
            decryptString(toCipherChars("")),
            decryptString(toCipherChars("")),
            decryptString(toCipherChars("")),
            decryptString(toCipherChars(""))
    };
}
