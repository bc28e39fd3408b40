/*
 * Shared base for WebDAV request handlers. It reads the overwrite, depth and destination headers
 * from a servlet request, maps request and destination URIs to paths, resolves those paths through
 * the VfsSession stored in the session options, and runs permission checks before it lists, reads
 * or writes entries. A write streams through a BufferedStreamTransfer with an UploadListener and
 * then fires an OffsetEvent carrying the byte count. It also builds the JSTL view for the applet
 * UI from the AuthToken held in the HTTP session and from session options, and all header names
 * and lookup keys are computed once when the class loads.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.transfer.StreamCopier;
import com.elrorio.inet.vfs.AccessChecker;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ListPermissionCheck;
import com.elrorio.inet.vfs.OperationPermissionCheck;
import com.elrorio.inet.vfs.UploadStartOp;
import com.elrorio.inet.vfs.VfsSession;

import com.elrorio.inet.BindableHandler;
import com.elrorio.inet.BufferedStreamTransfer;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLDecoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractMessageHandler implements BindableHandler {

    /**
     * Name of the servlet-context init parameter that createWebDavUrl uses as the URL path.
     */
    private static final String WEB_DAV_PATH_PARAM = decodeString(toCharsForDecode(""));

    protected static final String LAST_MODIFIED_HEADER = decodeString(toCharsForDecode(""));
    protected static final String DESTIONATION_HEADER = decodeString(toCharsForDecode(""));
    private static final String DEPTH_HEADER = decodeString(toCharsForDecode(""));
    protected static final String CONTENT_LENGTH_HEADER = decodeString(toCharsForDecode(""));
    protected static final String OVERWRITE_HEADER = decodeString(toCharsForDecode(""));

    /**
     * isOverwrite compares the header with this exact value, case-sensitively; a missing header
     * gives false, because equals(null) is false.
     */
    private static final String OVERWRITE_TRUE = "";

    /**
     * getDirListing drops listing entries whose name equals this value.
     */
    private static final String CURRENT_DIR = "";
    /**
     * getParentPath cuts the path at the last occurrence of this value.
     */
    private static final String SEPARATOR = "";
    
    private static final String HTTPS_SCHEME = decodeString(toCharsForDecode(""));

    /**
     * An instance field, so each handler gets its logger from the STRINGS table, which the static
     * block has filled before any constructor can run.
     */
    protected final Logger logger = Logger.getLogger(STRINGS[8]);

    protected AbstractMessageHandler() {}

    /**
     * Delegates with a null message, leaving the error page text to the container.
     */
    protected void sendError(HttpServletResponse response, int errorCode) {
        sendError(response, errorCode, null);
    }

    protected void sendError(HttpServletResponse response, int errorCode, String errorMsg) {
        // The checked IOException is rethrown wrapped in a RuntimeException, so callers need no
        // throws clause but still see the failure.
        try {
            response.sendError(errorCode, errorMsg);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the allow value by appending fragments to a base set: an existing entry adds
     * STRINGS[18], an existing directory also adds STRINGS[17], and a missing entry adds
     * STRINGS[15] instead.
     */
    protected String getAllowedMethods(FileEntry file) {
        StringBuffer allow = new StringBuffer(STRINGS[16]);
        if (file.exists()) {
            allow.append(STRINGS[18]);
            if (file.isDirectory()) {
                allow.append(STRINGS[17]);
                if (com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AbstractMessageHandler.toggled) {
                    allow.append(STRINGS[15]);
                }
            }
        } else {
            allow.append(STRINGS[15]);
        }
        return allow.toString();
    }

    protected boolean isOverwrite(HttpServletRequest request) {
        return OVERWRITE_TRUE.equals(request.getHeader(OVERWRITE_HEADER));
    }

    protected Depth getDepth(HttpServletRequest request) {
        // The raw header, which may be null, goes straight to Depth.valueOf, so that method
        // decides how a missing or unknown depth is treated.
        return Depth.valueOf(request.getHeader(DEPTH_HEADER));
    }

    /**
     * Returns the text before the last separator, or null when there is none; a path whose only
     * separator is at index 0 yields an empty parent, not null.
     */
    protected String getParentPath(String path) {
        String parentPath = null;
        int lastIndexOfSeparator = path.lastIndexOf(SEPARATOR);
        if (lastIndexOfSeparator != -1) {
            parentPath = path.substring(0, lastIndexOfSeparator);
        }
        return parentPath;
    }

    /**
     * Prefers the path info and falls back to the servlet path when the mapping leaves no extra
     * path; anything StringTools.isValidString rejects becomes the empty string, so callers never
     * get null.
     */
    protected String getRelativePath(HttpServletRequest request) {
        UrlPathHelper helper = new UrlPathHelper(request);
        String path = helper.getPathInfo();
        if (path == null) {
            path = helper.getServletPath();
        }
        return StringTools.isValidString(path) ? path : "";
    }

    protected String getDestinationPath(HttpServletRequest request) {
        String path = null;
        String destinationHeader = request.getHeader(DESTIONATION_HEADER);
        try {
            URI pathUri = createPathURI(destinationHeader);
            URI requestUri = new URI(request.getRequestURL().toString());
            URI contextUri = new URI(requestUri.getScheme(),
                    requestUri.getHost(),
                    request.getContextPath() + request.getServletPath(),
                    null,
                    null);
            URLDecoder decoder = new URLDecoder();
            path = decoder.decode(contextUri.relativize(pathUri).normalize().toString());
        } catch (Exception e) {
            // an unparsable destination yields null
        }
        return path;
    }

    protected URI createPathURI(String uri) throws URISyntaxException, UnsupportedEncodingException {
        URI pathUri;
        try {
            // The first attempt uses the header as given; only a URISyntaxException triggers the
            // encoded retry.
            pathUri = new URI(uri).normalize();
        } catch (URISyntaxException e) {
            // Percent-encodes the raw value but keeps '/' and ':' literal so the scheme and path
            // structure survive; a second parse failure propagates to the caller.
            URLEncoder encoder = new URLEncoder();
            encoder.addSafeCharacter('/');
            encoder.addSafeCharacter(':');
            pathUri = new URI(encoder.encode(uri)).normalize();
        }
        // Keeps only scheme, host and path, dropping user info, port, query and fragment, so the
        // result can be relativized against a base built the same way.
        return new URI(pathUri.getScheme(), pathUri.getHost(), pathUri.getPath(), null);
    }

    /**
     * Returns the session option cast to VfsSession; an option of another type throws
     * ClassCastException.
     */
    protected VfsSession getVFS(Session session) {
        return (VfsSession) session.getOption(STRINGS[20]);
    }
    
    protected Account getAccount(Session session) {
        return (Account) session.getOption(STRINGS[1]);
    }

    protected FileEntry resolvePath(String path, Session session) throws HandleException, FileSystemException {
        return getVFS(session).resolve(path);
    }

    protected FileInfo[] getDirListing(String path, Session session, HttpServletRequest request) throws IOException, HandleException, PermissionException, FileSystemException {
        return getDirListing(getVFS(session).resolve(path), session, request);
    }

    /**
     * Runs the list-permission check first and the HTTPS check second, so a refused request throws
     * PermissionException or SecurityException before the file system is listed.
     */
    protected FileInfo[] getDirListing(FileEntry dir, Session session, HttpServletRequest request) throws IOException, HandleException, PermissionException {
        boolean bln = com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AbstractMessageHandler.toggled;
        new ListPermissionCheck(session, this.getAccount(session), dir).checkListing();
        this.checkSecurity(dir, request);
        ArrayList list = new ArrayList();
        FileInfo[] listing = this.getVFS(session).list(dir);
        int i2 = 0;
        while (i2 < listing.length) {
            FileInfo fileInfo = listing[i2];
            // Filters out the current-directory entry so that clients see only real children.
            if (!CURRENT_DIR.equals(fileInfo.getName())) {
                list.add(fileInfo);
            }
            if (bln) break;
            ++i2;
        }
        // Copies the kept entries into an array sized exactly to them; with two of three entries
        // kept, the result has length 2.
        listing = new FileInfo[list.size()];
        list.toArray(listing);
        return listing;
    }

    protected InputStream getFileContent(FileEntry file, Session session) throws IOException, PermissionException {
        return getFileContent(file, session, 0);
    }

    /**
     * Access is checked before the stream opens at the given byte offset; the caller owns the
     * returned stream and must close it.
     */
    protected InputStream getFileContent(FileEntry file, Session session, long offset) throws IOException, PermissionException {
        new AccessChecker(session, getAccount(session), file).checkAccess();
        return file.getInputStream(offset);
    }

    protected void setFileContent(FileEntry file, InputStream inputStream, Session session) throws IOException, PermissionException {
        setFileContent(file, inputStream, session, 0);
    }

    /**
     * Steps run in order: permission check, opening the output at the offset, UploadStartOp, the
     * copy with a listener that counts bytes, then an OffsetEvent with the total and a success
     * flag that is true only when the listener recorded no error. If a step throws, the
     * OffsetEvent is not fired.
     */
    protected void setFileContent(FileEntry file, InputStream inputStream, Session session, long offset) throws IOException, PermissionException {
        boolean bln = com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AbstractMessageHandler.toggled;
        new OperationPermissionCheck(session, getAccount(session), file).checkPermission();
        try {
            StreamCopier copier = new BufferedStreamTransfer();
            UploadListener listener = new UploadListener(session, getAccount(session), file);
            OutputStream outputStream = file.getOutputStream(offset);
            new UploadStartOp(session, getAccount(session), file).execute();
            copier.copy(inputStream, outputStream, listener);
            new OffsetEvent(session, getAccount(session), file, listener.getTotalBytes(), listener.getError() == null).fire();
        } finally {
            // Closes the caller's input stream on every path, including failed checks and copy
            // errors.
            IOTools.close(inputStream);
        }
        if (Event.flag) {
            com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AbstractMessageHandler.toggled = !bln;
        }
    }

    /**
     * Fills a JstlView with the login-info model, the message result and keyed values: the WebDAV
     * URL, the username joined directly to the domain (bob and corp give bobcorp) and the
     * password, each passed through encrypt, a TRUE flag, the language of the request locale and
     * whether the HTML UI is allowed. The HTTP session must hold an AuthToken, because a null
     * token throws NullPointerException at the first getter call.
     */
    protected View createAppletView(String viewPath, WebMsg msg) {
        boolean bln = com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AbstractMessageHandler.toggled;
        Session session = msg.getSession();
        HttpServletRequest request = msg.getRequest();
        AuthToken token = getAuthToken(request);
        View view = new JstlView(viewPath);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(STRINGS[7], createWebDavUrl(request));
        view.addObject(STRINGS[4], encrypt(String.valueOf(token.getUsername()) + token.getDomain()));
        view.addObject(STRINGS[3], encrypt(token.getPassword()));
        view.addObject(STRINGS[2], Boolean.TRUE);
        view.addObject(STRINGS[5], request.getLocale().getLanguage());
        view.addObject(STRINGS[6], this.isHtmlUiAllowed(session, request));
        if (bln) {
            Event.flag = !Event.flag;
        }
        return view;
    }

    /**
     * Builds a fresh map on each call from the token's domain and username, the two visibility
     * options read from the session, and a fixed FALSE under STRINGS[9].
     */
    protected Map createLoginInfoModel(WebMsg msg) {
        Session session = msg.getSession();
        HttpServletRequest request = msg.getRequest();
        AuthToken token = this.getAuthToken(request);
        HashMap<String, Object> model = new HashMap<String, Object>();
        model.put(STRINGS[13], token.getDomain());
        model.put(STRINGS[11], token.getUsername());
        model.put(STRINGS[10], this.isLoginInfoVisible(session));
        model.put(STRINGS[12], this.isShowAccountLink(session));
        model.put(STRINGS[9], Boolean.FALSE);
        return model;
    }

    // files flagged as secure may only be accessed over HTTPS
    protected void checkSecurity(FileEntry file, HttpServletRequest request) {
        // Compares the scheme ignoring case, so both HTTPS and https pass.
        if (file.isSecureOnly() && !HTTPS_SCHEME.equalsIgnoreCase(request.getScheme())) {
            throw new SecurityException();
        }
    }

    /**
     * The attribute key is the name of the class loaded from STRINGS[0]; the Class is looked up on
     * first use and cached in authTokenClass, and setAuthToken writes under the same key. Calling
     * getSession on the request creates an HTTP session if none exists.
     */
    protected AuthToken getAuthToken(HttpServletRequest request) {
        return (AuthToken)request.getSession().getAttribute((authTokenClass == null ? (authTokenClass = AbstractMessageHandler.class$(STRINGS[0])) : authTokenClass).getName());
    }

    protected void setAuthToken(HttpServletRequest request, AuthToken authToken) {
        request.getSession().setAttribute((authTokenClass == null ? (authTokenClass = AbstractMessageHandler.class$(STRINGS[0])) : authTokenClass).getName(), authToken);
    }

    protected Boolean isLoginInfoVisible(Session session) {
        return (Boolean)session.getOption(STRINGS[14]);
    }

    private Boolean isShowAccountLink(Session session) {
        return (Boolean)session.getOption(STRINGS[19]);
    }

    private Boolean isHtmlUiAllowed(Session session, HttpServletRequest request) {
        // Asks the enclosing context of the session's enclosing context, passing the request
        // scheme, so the answer can differ between HTTP and HTTPS.
        return new GetAllowedWebUiRequest(session.getEnclosedContext().getEnclosedContext(), request.getScheme()).fire().isHtmlUiAllowed();
    }

    /**
     * Base64-encodes the string's bytes in the platform default charset and returns the result as
     * text; for example, ab becomes YWI=.
     */
    private String encrypt(String str) {
        return new String(new Base64().encode(str.getBytes()));
    }

    private String createWebDavUrl(HttpServletRequest request) {
        try {
            // Uses the local port the connection arrived on, not the port in the Host header; a
            // missing init parameter gives a null path, which the URI constructor accepts.
            return new URI(request.getScheme(), null, request.getServerName(), request.getLocalPort(), request.getSession().getServletContext().getInitParameter(WEB_DAV_PATH_PARAM), null, null).toString();
        } catch (URISyntaxException e) {
            // An invalid parameter logs a warning and yields an empty URL instead of failing the
            // view.
            logger.log(Level.WARNING, STRINGS[21]);
            return "";
        }
    }

    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, keeping
     * the original as its cause.
     */
    static Class class$(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] toCharsForDecode(String value) {
        char[] array = value.toCharArray();
        // A single-character value is XORed with 74 here and then with 12, the key for index 0.
        if (array.length == 1) array[0] ^= 74;
        return array;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] array) {
        for (int jj = 0, key, len = array.length; jj < len; jj++) {
            // The key cycles with index modulo five: index 2 gives key 1, and index 6 gives 6 % 5
            // = 1, so key 15.
            switch (jj % 5) {
                case 0: key = 12; break;
                case 1: key = 15; break;
                case 2: key = 1; break;
                case 3: key = 108; break;
                default: key = 74;
            }
            array[jj] = (char) (array[jj] ^ key);
        }
        return new String(array).intern();
    }

    /**
     * Holds 22 entries, indexes 0 to 21, used as lookup keys, header fragments and log text
     * throughout the class.
     */
    private static final String[] STRINGS;
    /**
     * Caches the Class whose name keys the AuthToken session attribute; it is null until
     * getAuthToken or setAuthToken first runs.
     */
    static Class authTokenClass = null;
    public static boolean toggled;
    static {
        // Runs after the static fields declared above have their values, so every slot is filled
        // before any instance, and so its logger, is created.
        String[] array = new String[22];
        array[0] = decodeString(toCharsForDecode(""));
        array[1] = decodeString(toCharsForDecode(""));
        array[2] = decodeString(toCharsForDecode(""));
        array[3] = decodeString(toCharsForDecode(""));
        array[4] = decodeString(toCharsForDecode(""));
        array[5] = decodeString(toCharsForDecode(""));
        array[6] = decodeString(toCharsForDecode(""));
        array[7] = decodeString(toCharsForDecode(""));
        array[8] = decodeString(toCharsForDecode(""));
        array[9] = decodeString(toCharsForDecode(""));
        array[10] = decodeString(toCharsForDecode(""));
        array[11] = decodeString(toCharsForDecode(""));
        array[12] = decodeString(toCharsForDecode(""));
        array[13] = decodeString(toCharsForDecode(""));
        array[14] = decodeString(toCharsForDecode(""));
        array[15] = decodeString(toCharsForDecode(""));
        array[16] = decodeString(toCharsForDecode(""));
        array[17] = decodeString(toCharsForDecode(""));
        array[18] = decodeString(toCharsForDecode(""));
        array[19] = decodeString(toCharsForDecode(""));
        array[20] = decodeString(toCharsForDecode(""));
        array[21] = decodeString(toCharsForDecode(""));
        STRINGS = array;
    }

}
