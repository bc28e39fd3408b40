/*
 * Shared base for WebDAV request handlers: it turns servlet request data into virtual file system
 * paths and entries, runs permission checks and events before listing, reading or writing entries,
 * and builds the applet page view from the session's auth token. The file system session and the
 * account come from Session options, so every helper that touches files needs those options set on
 * the Session first. The static initializer fills the named constants and the strings table before
 * any instance exists. The static allowMutations flag is shared by all handlers and changes which
 * methods are advertised and how directory listings are cut short.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.CompressedStreamTransfer;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLDecoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.TransferStrategy;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadPermissionCheck;
import com.elrorio.inet.vfs.UploadPermissionCheck;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.inet.vfs.UploadAudit;
import com.elrorio.inet.vfs.TransferLengthEvent;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileSystemSession;
import com.elrorio.inet.vfs.FileMoveEvent;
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
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractMessageHandler
implements ConnectionHandler2 {
    protected static final String CONTENT_LENGTH_HEADER;
    protected static final String LAST_MODIFIED_HEADER;
    protected static final String DESTIONATION_HEADER;
    protected static final String OVERWRITE_HEADER;
    /**
     * Safe to index strings here because the static initializer has already assigned the table
     * during class initialization, before any instance field initializer runs.
     */
    protected final Logger logger = Logger.getLogger(strings[15]);
    private static final String WEB_DAV_PATH_PARAM;
    private static final String DEPTH_HEADER;
    private static final String OVERWRITE_TRUE = "";
    private static final String CURRENT_DIR = "";
    private static final String SEPARATOR = "";
    private static final String HTTPS_SCHEME;
    /**
     * Resolved lazily by getAuthToken and setAuthToken on first use and then reused, so both
     * methods key the HTTP session with the same class name.
     */
    static Class authTokenClass;
    /**
     * Public, static and mutable, so one value is seen by every handler instance;
     * getAllowedMethods and getDirListing read it, and setFileContent may flip it.
     */
    public static boolean allowMutations;
    private static final String[] strings;

    protected AbstractMessageHandler() {
    }

    protected void sendError(HttpServletResponse httpServletResponse, int n) {
        this.sendError(httpServletResponse, n, null);
    }

    /**
     * Wraps the checked IOException in a RuntimeException so callers need not declare it; the
     * original exception is kept as the cause.
     */
    protected void sendError(HttpServletResponse httpServletResponse, int n, String string) {
        try {
            httpServletResponse.sendError(n, string);
        }
        catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Builds the list by appending table entries: strings[13] always; existing entries add
     * strings[12]; existing directories also add strings[11], plus strings[14] only while
     * allowMutations is set; missing entries add strings[14] whatever the flag. Example: an
     * existing plain file yields strings[13] followed by strings[12].
     */
    protected String getAllowedMethods(FileEntry fileEntry) {
        StringBuffer stringBuffer = new StringBuffer(strings[13]);
        if (fileEntry.exists()) {
            stringBuffer.append(strings[12]);
            if (fileEntry.isDirectory()) {
                stringBuffer.append(strings[11]);
                if (allowMutations) {
                    stringBuffer.append(strings[14]);
                }
            }
        } else {
            stringBuffer.append(strings[14]);
        }
        return stringBuffer.toString();
    }

    /**
     * A missing header gives null, and equals(null) is false, so absence never counts as
     * overwrite.
     */
    protected boolean isOverwrite(HttpServletRequest httpServletRequest) {
        return "".equals(httpServletRequest.getHeader(OVERWRITE_HEADER));
    }

    /**
     * The raw header text goes unchanged to Depth.valueOf, which alone decides how a missing or
     * unknown value is handled.
     */
    protected Depth getDepth(HttpServletRequest httpServletRequest) {
        return Depth.valueOf(httpServletRequest.getHeader(DEPTH_HEADER));
    }

    /**
     * Cuts at the last occurrence of the separator text and keeps the part before it; when
     * lastIndexOf finds none the result is null rather than the input.
     */
    protected String getParentPath(String string) {
        int n = string.lastIndexOf("");
        return n != -1 ? string.substring(0, n) : null;
    }

    /**
     * Path info is preferred and the servlet path is the fallback when it is null; any value
     * StringTools rejects is replaced by the constant default.
     */
    protected String getRelativePath(HttpServletRequest httpServletRequest) {
        UrlPathHelper urlPathHelper = new UrlPathHelper(httpServletRequest);
        String string = urlPathHelper.getPathInfo();
        if (string == null) {
            string = urlPathHelper.getServletPath();
        }
        return StringTools.isValidString(string) ? string : "";
    }

    protected String getDestinationPath(HttpServletRequest httpServletRequest) {
        String string = httpServletRequest.getHeader(DESTIONATION_HEADER);
        try {
            URI destinationUri = this.createPathURI(string);
            URI requestUri = new URI(httpServletRequest.getRequestURL().toString());
            // Built without a port, matching createPathURI, so the two URIs compare alike in
            // relativize.
            URI baseUri = new URI(requestUri.getScheme(), requestUri.getHost(), new StringBuffer().append(httpServletRequest.getContextPath()).append(httpServletRequest.getServletPath()).toString(), null, null);
            URI relativeUri = baseUri.relativize(destinationUri);
            return new URLDecoder().decode(relativeUri.normalize().toString());
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * The text is parsed as is first; only on a syntax error is it percent-encoded, keeping '/'
     * and ':' so the scheme separator and path segments survive. The rebuilt URI keeps only
     * scheme, host and path, dropping port, user info, query and fragment.
     */
    protected URI createPathURI(String string) throws URISyntaxException, UnsupportedEncodingException {
        URI uri;
        try {
            uri = new URI(string).normalize();
        }
        catch (URISyntaxException exception) {
            URLEncoder encoder = new URLEncoder();
            encoder.addSafeCharacter('/');
            encoder.addSafeCharacter(':');
            uri = new URI(encoder.encode(string)).normalize();
        }
        return new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
    }

    /**
     * Both this lookup and getAccount depend on option keys from the strings table; the casts
     * throw ClassCastException if another type is stored there.
     */
    protected FileSystemSession getVFS(Session session) {
        return (FileSystemSession)session.getOption(strings[1]);
    }

    protected Account getAccount(Session session) {
        return (Account)session.getOption(strings[10]);
    }

    protected FileEntry resolvePath(String string, Session session) throws HandleException, FileSystemException {
        return this.getVFS(session).resolve(string);
    }

    protected FileInfo[] getDirListing(String string, Session session, HttpServletRequest httpServletRequest) throws IOException, HandleException, PermissionException, FileSystemException {
        return this.getDirListing(this.getVFS(session).resolve(string), session, httpServletRequest);
    }

    /**
     * Order matters: the FileMoveEvent check runs first, then the secure-connection check, and
     * only then is the listing fetched, so a denied request never lists anything. Entries whose
     * name equals the constant are skipped. allowMutations is read once at entry; while it is
     * false every entry is visited, while it is true the loop stops after the first entry.
     * Example: three entries with the flag set return at most infos[0].
     */
    protected FileInfo[] getDirListing(FileEntry fileEntry, Session session, HttpServletRequest httpServletRequest) throws IOException, HandleException, PermissionException {
        boolean mutationsAllowed = allowMutations;
        new FileMoveEvent(session, this.getAccount(session), fileEntry).check();
        this.checkSecurity(fileEntry, httpServletRequest);
        ArrayList<FileInfo> arrayList = new ArrayList<>();
        FileInfo[] infos = this.getVFS(session).list(fileEntry);
        for (int i = 0; i < infos.length; ++i) {
            FileInfo fileInfo = infos[i];
            if (!"".equals(fileInfo.getName())) {
                arrayList.add(fileInfo);
            }
            if (!mutationsAllowed) continue;
            break;
        }
        return arrayList.toArray(new FileInfo[arrayList.size()]);
    }

    protected InputStream getFileContent(FileEntry fileEntry, Session session) throws IOException, PermissionException {
        return this.getFileContent(fileEntry, session, 0L);
    }

    /**
     * The download check runs before the stream is opened, so a denied request opens nothing; n is
     * passed as the starting offset to getInputStream.
     */
    protected InputStream getFileContent(FileEntry fileEntry, Session session, long n) throws IOException, PermissionException {
        new DownloadPermissionCheck(session, this.getAccount(session), fileEntry).check();
        return fileEntry.getInputStream(n);
    }

    protected void setFileContent(FileEntry fileEntry, InputStream inputStream, Session session) throws IOException, PermissionException {
        this.setFileContent(fileEntry, inputStream, session, 0L);
    }

    /**
     * The upload check sits outside the try, so when it is denied this method does not close the
     * input stream. Otherwise the output stream is opened, the audit runs, the data is transferred
     * through the listener, and a TransferLengthEvent reports the listener's byte total and
     * success when the listener recorded no error. The input stream is closed on every path past
     * the check; afterwards, if Event.flag is set, allowMutations becomes the opposite of the
     * value read at entry.
     */
    protected void setFileContent(FileEntry fileEntry, InputStream inputStream, Session session, long n) throws IOException, PermissionException {
        boolean mutationsAllowed = allowMutations;
        new UploadPermissionCheck(session, this.getAccount(session), fileEntry).check();
        try {
            TransferStrategy compressedStreamTransfer = new CompressedStreamTransfer();
            UploadListener uploadListener = new UploadListener(session, this.getAccount(session), fileEntry);
            OutputStream outputStream = fileEntry.getOutputStream(n);
            new UploadAudit(session, this.getAccount(session), fileEntry).run();
            compressedStreamTransfer.transfer(inputStream, outputStream, uploadListener);
            new TransferLengthEvent(session, this.getAccount(session), fileEntry, uploadListener.getTotalBytes(), uploadListener.getError() == null).fire();
        }
        finally {
            IOTools.close(inputStream);
        }
        if (Event.flag) {
            allowMutations = !mutationsAllowed;
        }
    }

    /**
     * The view model holds the login-info map, the message result, the WebDAV URL, Base64 of
     * username plus separator plus domain, Base64 of the password, a TRUE flag, the request
     * language and the HTML UI flag. getAuthToken must find a token in the HTTP session, otherwise
     * the first use of authToken throws NullPointerException. Event.flag is flipped only when
     * allowMutations was set at entry.
     */
    protected View createAppletView(String string, WebMsg webMsg) {
        boolean mutationsAllowed = allowMutations;
        Session session = webMsg.getSession();
        HttpServletRequest httpServletRequest = webMsg.getRequest();
        AuthToken authToken = this.getAuthToken(httpServletRequest);
        View jstlView = new JstlView(string);
        jstlView.addModel(this.createLoginInfoModel(webMsg));
        jstlView.addObject(webMsg.getResult());
        jstlView.addObject(strings[9], this.createWebDavUrl(httpServletRequest));
        jstlView.addObject(strings[4], this.encrypt(new StringBuffer().append(authToken.getUsername()).append("").append(authToken.getDomain()).toString()));
        jstlView.addObject(strings[7], this.encrypt(authToken.getPassword()));
        jstlView.addObject(strings[5], Boolean.TRUE);
        jstlView.addObject(strings[6], httpServletRequest.getLocale().getLanguage());
        jstlView.addObject(strings[8], this.isHtmlUiAllowed(session, httpServletRequest));
        if (mutationsAllowed) {
            Event.flag = !Event.flag;
        }
        return jstlView;
    }

    /**
     * strings[18] is always FALSE; the other values come from the auth token and session options,
     * which may be null.
     */
    protected Map createLoginInfoModel(WebMsg webMsg) {
        Session session = webMsg.getSession();
        AuthToken authToken = this.getAuthToken(webMsg.getRequest());
        HashMap<String, Object> model = new HashMap<String, Object>();
        model.put(strings[16], authToken.getDomain());
        model.put(strings[17], authToken.getUsername());
        model.put(strings[19], this.isLoginInfoVisible(session));
        model.put(strings[20], this.isShowAccountLink(session));
        model.put(strings[18], Boolean.FALSE);
        return model;
    }

    /**
     * The scheme comparison ignores case; entries that do not require a secure connection pass on
     * any scheme.
     */
    protected void checkSecurity(FileEntry fileEntry, HttpServletRequest httpServletRequest) {
        if (fileEntry.requiresSecureConnection() && !HTTPS_SCHEME.equalsIgnoreCase(httpServletRequest.getScheme())) {
            throw new SecurityException();
        }
    }

    /**
     * getSession() creates an HTTP session when none exists, so this lookup never fails for lack
     * of one and returns null when no token was stored.
     */
    protected AuthToken getAuthToken(HttpServletRequest httpServletRequest) {
        return (AuthToken)httpServletRequest.getSession().getAttribute((authTokenClass != null ? authTokenClass : (authTokenClass = AbstractMessageHandler.classForName(strings[2]))).getName());
    }

    protected void setAuthToken(HttpServletRequest httpServletRequest, AuthToken authToken) {
        httpServletRequest.getSession().setAttribute((authTokenClass != null ? authTokenClass : (authTokenClass = AbstractMessageHandler.classForName(strings[2]))).getName(), authToken);
    }

    protected Boolean isLoginInfoVisible(Session session) {
        return (Boolean)session.getOption(strings[21]);
    }

    private Boolean isShowAccountLink(Session session) {
        return (Boolean)session.getOption(strings[0]);
    }

    /**
     * The request is built from the context two levels up and the request scheme; its fired reply
     * decides the flag.
     */
    private Boolean isHtmlUiAllowed(Session session, HttpServletRequest httpServletRequest) {
        GetAllowedWebUiRequest getAllowedWebUiRequest = new GetAllowedWebUiRequest(session.getEnclosedContext().getEnclosedContext(), httpServletRequest.getScheme());
        return getAllowedWebUiRequest.fire().isHtmlUiAllowed();
    }

    /**
     * Plain Base64 of the platform-default-charset bytes, so the value is reversible by anyone who
     * reads it.
     */
    private String encrypt(String string) {
        return new String(new Base64().encode(string.getBytes()));
    }

    /**
     * Uses the server name and the local port the connector accepted on, with the path taken from
     * the servlet context init parameter; a URISyntaxException is logged and the fallback text is
     * returned instead of throwing.
     */
    private String createWebDavUrl(HttpServletRequest httpServletRequest) {
        try {
            URI uri = new URI(httpServletRequest.getScheme(), null, httpServletRequest.getServerName(), httpServletRequest.getLocalPort(), httpServletRequest.getSession().getServletContext().getInitParameter(WEB_DAV_PATH_PARAM), null, null);
            return uri.toString();
        }
        catch (URISyntaxException exception) {
            this.logger.log(Level.WARNING, strings[3]);
            return "";
        }
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * as its cause.
     */
    static Class classForName(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    /**
     * Only single-character input gets this extra XOR with 111; longer input passes through
     * untouched before decryptString.
     */
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 111);
        }
        return chars;
    }

    // XORs each character with a five-value rotating key
    private static String decryptString(char[] chars) {
        int n = chars.length;
        for (int n2 = 0; n > n2; ++n2) {
            // Position modulo 5 selects the key: 18, 42, 32, 43, 111 for remainders 0 to 4; for
            // example position 7 gives remainder 2 and key 32. The array is changed in place and
            // the result is interned.
            chars[n2] = (char)(chars[n2] ^ (n2 % 5 != 0 ? (n2 % 5 != 1 ? (n2 % 5 != 2 ? (n2 % 5 != 3 ? 111 : 43) : 32) : 42) : 18));
        }
        return new String(chars).intern();
    }

    // Decodes the header names and the string table
    static {
        // The named constants are filled first and strings is assigned last, after all 22 entries
        // are ready.
        String[] decoded = new String[22];
        WEB_DAV_PATH_PARAM = decryptString(stringToChars(""));
        LAST_MODIFIED_HEADER = decryptString(stringToChars(""));
        DEPTH_HEADER = decryptString(stringToChars(""));
        OVERWRITE_HEADER = decryptString(stringToChars(""));
        HTTPS_SCHEME = decryptString(stringToChars(""));
        CONTENT_LENGTH_HEADER = decryptString(stringToChars(""));
        DESTIONATION_HEADER = decryptString(stringToChars(""));
        decoded[0] = decryptString(stringToChars(""));
        decoded[1] = decryptString(stringToChars(""));
        decoded[2] = decryptString(stringToChars(""));
        decoded[3] = decryptString(stringToChars(""));
        decoded[4] = decryptString(stringToChars(""));
        decoded[5] = decryptString(stringToChars(""));
        decoded[6] = decryptString(stringToChars(""));
        decoded[7] = decryptString(stringToChars(""));
        decoded[8] = decryptString(stringToChars(""));
        decoded[9] = decryptString(stringToChars(""));
        decoded[10] = decryptString(stringToChars(""));
        decoded[11] = decryptString(stringToChars(""));
        decoded[12] = decryptString(stringToChars(""));
        decoded[13] = decryptString(stringToChars(""));
        decoded[14] = decryptString(stringToChars(""));
        decoded[15] = decryptString(stringToChars(""));
        decoded[16] = decryptString(stringToChars(""));
        decoded[17] = decryptString(stringToChars(""));
        decoded[18] = decryptString(stringToChars(""));
        decoded[19] = decryptString(stringToChars(""));
        decoded[20] = decryptString(stringToChars(""));
        decoded[21] = decryptString(stringToChars(""));
        strings = decoded;
    }
}
