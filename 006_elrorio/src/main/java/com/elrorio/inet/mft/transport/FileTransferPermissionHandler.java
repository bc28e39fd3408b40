/*
 * Enforces per-session transfer permissions for the MftDomain. handle(RequestEvent) binds this
 * object on the session under four classes loaded by name, and the callbacks then vet downloads,
 * deletes, uploads and writes. Each callback builds a fresh check of the same type from the
 * request's account and file, then calls check(). A PermissionException is stored on the original
 * request through setDenied rather than thrown. Downloads and uploads are refused at once when the
 * file's access permissions forbid them. Each upload or download that passes bumps a Counter kept
 * in the request's EventContext, and that Counter's value is handed to the next check.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.AccessCheckHandler;
import com.elrorio.inet.vfs.ServiceRequestHandler;
import com.elrorio.inet.vfs.DeletePermissionCheck;
import com.elrorio.inet.vfs.DownloadPermissionCheck;
import com.elrorio.inet.vfs.FileCreateHandler;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileTransferException;
import com.elrorio.inet.vfs.ListingAccessException;
import com.elrorio.inet.vfs.FileReadHandler;
import com.elrorio.inet.vfs.WriteEvent;
import com.elrorio.inet.vfs.UploadPermissionCheck;
import com.elrorio.util.Assert;
import com.elrorio.util.Counter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class FileTransferPermissionHandler implements ConnectionHandler2, FileCreateHandler, FileReadHandler, AccessCheckHandler, ServiceRequestHandler {

    /**
     * Keys under which the upload and download Counters live in a request's EventContext.
     */
    protected static final String uploadOption = decode(toChars(""));
    protected static final String downloadOption = decode(toChars(""));
    protected final MftDomain server;

    /**
     * Cached per class after the first session loads them.
     */
    static Class eventClass1;
    static Class eventClass2;
    static Class eventClass3;
    static Class eventClass4;
    /**
     * Four class names. The mapping to fields is not in array order: handle(RequestEvent) loads
     * strings[3], [2], [0] and [1] into eventClass1 to 4.
     */
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };
    
    public FileTransferPermissionHandler(MftDomain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(RequestEvent re) {
        Session s = re.getSession();
        s.bind((eventClass1 == null) ? (eventClass1 = loadClass(strings[3])) : eventClass1, this);
        s.bind((eventClass2 == null) ? (eventClass2 = loadClass(strings[2])) : eventClass2, this);
        s.bind((eventClass3 == null) ? (eventClass3 = loadClass(strings[0])) : eventClass3, this);
        s.bind((eventClass4 == null) ? (eventClass4 = loadClass(strings[1])) : eventClass4, this);
    }

    /**
     * Denies with FileTransferException when the file forbids downloading. Otherwise it passes the
     * count of earlier passed downloads (0 while no Counter exists) to a new
     * DownloadPermissionCheck. For example, a context whose Counter reads 3 hands 3 to the check
     * and increments it only if check() returns normally.
     */
    public void process(DownloadPermissionCheck permissionCheck) {
        FileEntry fileEntry = permissionCheck.getFile();
        if (!fileEntry.getAccessPermissions().isFileDownloadingAllowed()) {
            permissionCheck.setDenied(new FileTransferException());
        } else {
            EventContext context = permissionCheck.getContext();
            Counter downloadSizeLimit = (Counter) context.getOption(downloadOption);
            long downloadSize = (downloadSizeLimit != null) ? downloadSizeLimit.getValue() : 0;
            DownloadPermissionCheck check = new DownloadPermissionCheck(server, permissionCheck.getAccount(), fileEntry, downloadSize);
            try {
                check.check();
                // This runs after check() succeeds, so a denied download never raises the count.
                incrementCounter(context, downloadOption);
            } catch (PermissionException e) {
                permissionCheck.setDenied(e);
            }
        }
    }

    public void process(DeletePermissionCheck request) {
        // No file-permission pre-check happens here; the new check gets the account, the file and
        // its target, and it alone decides.
        DeletePermissionCheck check = new DeletePermissionCheck(server, request.getAccount(), request.getFile(), request.getTarget());
        try {
            check.check();
        } catch (PermissionException e) {
            request.setDenied(e);
        }
    }

    /**
     * Mirrors the download path with the upload Counter. It denies with ListingAccessException
     * when the file forbids uploading. A passed check, and only a passed check, increments the
     * upload count.
     */
    public void handle(UploadPermissionCheck request) {
        FileEntry fileEntry = request.getFile();
        if (!fileEntry.getAccessPermissions().isFileUploadingAllowed()) {
            request.setDenied(new ListingAccessException());
        } else {
            EventContext context = request.getContext();
            Counter uploadSizeLimit = (Counter) context.getOption(uploadOption);
            long uploadSize = (uploadSizeLimit != null) ? uploadSizeLimit.getValue() : 0;
            UploadPermissionCheck check = new UploadPermissionCheck(server, request.getAccount(), fileEntry, uploadSize);
            try {
                check.check();
                incrementCounter(context, uploadOption);
            } catch (PermissionException e) {
                request.setDenied(e);
            }
        }
    }

    public void handle(WriteEvent request) {
        // Copies the account, file and offset into a fresh WriteEvent and runs its check. The
        // incoming request changes only on denial.
        WriteEvent check = new WriteEvent(server, request.getAccount(), request.getFile(), request.getOffset());
        try {
            check.check();
        } catch (PermissionException e) {
            request.setDenied(e);
        }
    }

    /**
     * Creates the Counter on first use with the arguments 0, Integer.MAX_VALUE and false. It
     * stores the Counter in the context before incrementing, so later calls with the same context
     * and key find and increment the same object.
     */
    private void incrementCounter(EventContext eventContext, String option) {
        Counter counter = (Counter) eventContext.getOption(option);
        if (counter == null) {
            counter = new Counter(0, Integer.MAX_VALUE, false);
            eventContext.setOption(option, counter);
        }
        counter.increment();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Converts the checked lookup failure into an unchecked NoClassDefFoundError that
            // keeps the cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * A single char is XORed with the fifth key and then again with the first in decode; other
     * lengths are untouched.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ '&');
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, so index 8 takes the
     * fourth key. The result is then interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
            case 0:
                chars[i] = (char)(chars[i] ^ 'N');
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ '{');
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 'y');
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 'x');
                break;
            default:
                chars[i] = (char)(chars[i] ^ '&');
                break;
            }
        }
        return new String(chars).intern();
    }
}
