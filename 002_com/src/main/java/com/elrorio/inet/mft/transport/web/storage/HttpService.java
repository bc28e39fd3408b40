/*
 * Serves the HTML web interface of one MFT domain. The constructor copies settings from an
 * Importer, binds domain events, and registers with the front-controller and image-controller
 * event contexts. Web requests for its own domain are routed by command name to login, email-file
 * download, email generation, or a command for an already logged-in session. Login builds a
 * connection session, checks permissions, authenticates, sets up the virtual filesystem and stores
 * tokens in the HTTP session. Failures become ProcessExceptions that re-render the login view or
 * send an HTTP error. destroy and unbindEvents undo the registrations, and the EventContext
 * methods delegate to an inner CommonEventContext.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.transport.web.common.WebMsg;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.ConnectionPermissionChecker;
import com.elrorio.inet.DomainStopper;
import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.LoginRecorder;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.ProtocolException;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ServerBusyException;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.SessionInitializer;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DestroyableListener;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DomainStartListener;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.server.ServerConfigReader;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainResourcesRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileGenerateMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.inet.vfs.VfsLogger;
import com.elrorio.inet.vfs.FilesystemSetup;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Acts both as an EventContext that forwards every call to impl and as the handler for the domain
 * lifecycle events and web requests listed below.
 */
public class HttpService extends AbstractMftComponent implements
        EventContext,
        DomainStartListener,
        DomainStopListener,
        DestroyableListener,
        WebRequest.Handler,
        GetAllowedWebUiRequest.Handler,
        GetDomainResourcesRequest.Handler,
        GetDomainImageRequest.Handler
{

    /**
     * Decoded once during class initialization. Command names are compared case-sensitively in
     * handle(WebRequest), while the method and scheme constants are compared ignoring case.
     */
    private static final String LOGIN_CMD = xorDecode(xorChars(""));
    private static final String GENERATE_EMAIL_CMD = xorDecode(xorChars(""));
    private static final String DOWNLOAD_CMD = xorDecode(xorChars(""));
    private static final String HTTPS_SCHEME = xorDecode(xorChars(""));
    private static final String POST_METHOD = xorDecode(xorChars(""));
    private static final String HTTP_SCHEME = xorDecode(xorChars(""));
    private static final String GET_METHOD = xorDecode(xorChars(""));

    /**
     * Redirect target used by getUrl when the request carries no valid URL of its own.
     */
    private static final String DEFAULT_URL = "";

    /**
     * The field initializer runs after super(domain) returns, so the inherited domain field is
     * already set when the delegate is built.
     */
    private final EventContext impl = new CommonEventContext(domain);
    /**
     * Checked at login by verifyCircumstances, reported to the UI through isAllowedScheme, and
     * written out by export.
     */
    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    private final String redirectionUrl;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final boolean showButtonsShortcuts;
    private final boolean showTransferType;
    /**
     * Stored in each new session as a Long option by createSession.
     */
    private final long connectionTimeout;
    /**
     * Maps a locale language code to its TaggedProperties. handle(GetDomainResourcesRequest) falls
     * back to the entry under the empty-string key when the code has no entry.
     */
    private final Map languages;
    /**
     * Maps an image name to raw image bytes served by handle(GetDomainImageRequest).
     */
    private final Map icons;
    /**
     * May be null, in which case setupHttpSession stores no AutoLogoutToken.
     */
    private final AutoLogoutTimeout autoLogoutTimeout;

    /**
     * Class caches filled lazily at each use site through loadClass. Concurrent first use may
     * assign the same field twice, but both calls resolve the same name, so the cached value is
     * the same either way.
     */
    static Class webRequestClass;
    static Class domainResourcesRequestClass;
    static Class domainImageRequestClass;
    static Class domainStartedEventClass;
    static Class domainStoppedEventClass;
    static Class allowedWebUiRequestClass;
    static Class domainDestroyedEventClass;
    static Class uiTokenClass;
    static Class autoLogoutTokenClass;
    static Class requestContextClass;
    static Class responseContextClass;
    /**
     * Settings are copied before any binding happens, so a handler called right after registration
     * already sees the final configuration.
     */
    public HttpService(MftDomain domain, HttpService.Importer buffer) {
        super(domain);
    boolean b = WebDavService.bailOutFlag;
        this.httpAllowed = buffer.getHttpAllowed();
        this.httpsAllowed = buffer.getHttpsAllowed();
        this.redirectionUrl = buffer.getRedirectionUrl();
        this.showLoginInfo = buffer.getShowLoginInfo();
        this.showAccountLink = buffer.getShowAccountLink();
        this.showButtonsShortcuts = buffer.getShowButtonsShortcuts();
        this.showTransferType = buffer.getShowTransferType();
        this.connectionTimeout = buffer.getConnectionTimeout();
        this.languages = buffer.getLanguages();
        this.icons = buffer.getIcons();
        this.autoLogoutTimeout = buffer.getAutoLogoutTimeout();

        logger.log(Level.INFO, strings[26] + this.domain);

        // Domain lifecycle bindings come first; the controller registrations below are static
        // contexts shared across domains, which is why each handler re-checks the domain name.
        bindEvents();

        // These bindings on the static controller contexts must be undone in destroy. Otherwise
        // the shared contexts keep calling, and holding, this service after its domain is gone.
        FrontController.EVENT_CONTEXT.bind(webRequestClass == null ? (webRequestClass = loadClass(strings[4])) : webRequestClass, this);
        FrontController.EVENT_CONTEXT.bind(domainResourcesRequestClass == null ? (domainResourcesRequestClass = loadClass(strings[5])) : domainResourcesRequestClass, this);
        DomainImageController.EVENT_CONTEXT.bind(domainImageRequestClass == null ? (domainImageRequestClass = loadClass(strings[6])) : domainImageRequestClass, this);
        if (Event.controlFlag) {
            WebDavService.bailOutFlag = !b;
        }
    }

    /**
     * Writes out only the two scheme flags; the other settings are not exported.
     */
    public void export(HttpService.Exporter writer) {
        writer.setHttpAllowed(this.httpAllowed);
        writer.setHttpsAllowed(this.httpsAllowed);
    }

    /**
     * This and the following EventContext methods are pure delegations to impl.
     */
    public String getName() {
        return impl.getName();
    }

    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }

    public void setEnclosedContext(EventContext context) {
        impl.setEnclosedContext(context);
    }

    public void bind(Class eventClass, Object owner, EventHandler handler) {
        impl.bind(eventClass, owner, handler);
    }

    public void bind(Class eventClass, EventHandler handler) {
        impl.bind(eventClass, handler);
    }

    public void unbind(Class eventClass, Object owner, EventHandler handler) {
        impl.unbind(eventClass, owner, handler);
    }

    public void unbind(Class eventClass, EventHandler handler) {
        impl.unbind(eventClass, handler);
    }

    public List getHandlers(Class eventClass, Object owner) {
        return impl.getHandlers(eventClass, owner);
    }

    public List getHandlers(Class eventClass) {
        return impl.getHandlers(eventClass);
    }

    public Map getOptions() {
        return impl.getOptions();
    }

    public Object getOption(Object key) {
        return impl.getOption(key);
    }

    public void setOption(Object key, Object value) {
        impl.setOption(key, value);
    }

    public void removeOption(Object key) {
        impl.removeOption(key);
    }

    /**
     * Announces the service under the name returned by toString.
     */
    public void handle(DomainStartedEvent event) {
        new ServiceStartEvent(domain, toString(), null, 0, true).fire();
    }

    /**
     * Runs the DomainStopper first, then fires the stop event, so listeners see the stop after the
     * domain's connections have been handled.
     */
    public void handle(DomainStoppedEvent event) {
        new DomainStopper(this).execute();

        new ServiceStopEvent(domain, toString(), null, 0).fire();
    }

    /**
     * The destroyed event is bound on the enclosing context and can be about another domain. The
     * identity check ensures only this service's own domain tears it down.
     */
    public void handle(DomainDestroyedEvent event) {
        if (domain == event.getDomain())
            this.destroy();
    }

    /**
     * Ignores applet-UI requests and requests aimed at another domain, since every domain's
     * service is registered on the same FrontController context.
     */
    public void handle(WebRequest request) {
    boolean b = WebDavService.bailOutFlag;
        if (request.isAppletUi() || !domain.getName().equals(request.getDomain()))
            return;

        String cmd = request.getRequestContext().getCommandName();
        if (LOGIN_CMD.equals(cmd)) {
            processLoginRequest(request);
            if (!b)
                return;
        }
        if (DOWNLOAD_CMD.equals(cmd)) {
            proccessDownloadRequest(request);
            if (!b)
                return;
        }
        if (GENERATE_EMAIL_CMD.equals(cmd)) {
            proccessGenerateEmailRequest(request);
            if (!b)
                return;
        }
        // Reached for commands other than the three fixed ones. It proceeds only when the HTTP
        // session carries the marker set by setupHttpSession and the attached session is still
        // open.
        if (this.isCommandRequest(request)) {
            proccessSessionRequest(cmd, request);
        }
    }

    /**
     * Reports whether the HTML UI may be used over the requesting scheme, following the same flags
     * that login enforces.
     */
    public void handle(GetAllowedWebUiRequest request) {
        request.setHtmlUiAllowed(this.isAllowedScheme(request.getScheme()));
    }

    /**
     * Applies the same domain and applet filter as handle(WebRequest). If neither the language
     * entry nor the fallback exists, the resources are set to null.
     */
    public void handle(GetDomainResourcesRequest request) {
        if (request.isAppletUi() || !domain.getName().equals(request.getDomain()))
            return;
        TaggedProperties tp = (TaggedProperties) languages.get(request.getLocale().getLanguage());
        if (tp == null) {
            tp = (TaggedProperties) languages.get("");
        }
        request.setResources(tp);
    }

    /**
     * An unknown image name leaves the request untouched, so the controller receives no data.
     */
    public void handle(GetDomainImageRequest request) {
        if (domain.getName().equals(request.getDomainName())) {
            byte[] bytes = (byte[]) icons.get(request.getImageName());
            if (bytes != null)
                request.setImageData(bytes);
        }
    }

    /**
     * Removes the controller registrations made in the constructor before the inherited teardown
     * runs.
     */
    public void destroy() {

        FrontController.EVENT_CONTEXT.unbind(webRequestClass == null ? (webRequestClass = loadClass(strings[4])) : webRequestClass, this);
        FrontController.EVENT_CONTEXT.unbind(domainResourcesRequestClass == null ? (domainResourcesRequestClass = loadClass(strings[5])) : domainResourcesRequestClass, this);
        DomainImageController.EVENT_CONTEXT.unbind(domainImageRequestClass == null ? (domainImageRequestClass = loadClass(strings[6])) : domainImageRequestClass, this);

        super.destroy();
    }

    /**
     * This value is also the service name passed to ServiceStartEvent and ServiceStopEvent.
     */
    public String toString() {
        return strings[3];
    }

    /**
     * Binds the domain-destroyed handler on the domain's enclosing context, and only when one
     * exists. A domain without an enclosing context never delivers that event here.
     */
    protected void bindEvents() {
        super.bindEvents();

        domain.bind(domainStartedEventClass == null ? (domainStartedEventClass = loadClass(strings[9])) : domainStartedEventClass, this);
        domain.bind(domainStoppedEventClass == null ? (domainStoppedEventClass = loadClass(strings[8])) : domainStoppedEventClass, this);
        domain.bind(allowedWebUiRequestClass == null ? (allowedWebUiRequestClass = loadClass(strings[11])) : allowedWebUiRequestClass, this);
        EventContext context = domain.getEnclosedContext();
        if (context != null)
            context.bind(domainDestroyedEventClass == null ? (domainDestroyedEventClass = loadClass(strings[10])) : domainDestroyedEventClass, this);
    }

    /**
     * Mirrors bindEvents exactly; the two must stay in step so no binding outlives the service.
     */
    protected synchronized void unbindEvents() {

        domain.unbind(domainStartedEventClass == null ? (domainStartedEventClass = loadClass(strings[9])) : domainStartedEventClass, this);
        domain.unbind(domainStoppedEventClass == null ? (domainStoppedEventClass = loadClass(strings[8])) : domainStoppedEventClass, this);
        domain.unbind(allowedWebUiRequestClass == null ? (allowedWebUiRequestClass = loadClass(strings[11])) : allowedWebUiRequestClass, this);
        EventContext context = domain.getEnclosedContext();
        if (context != null)
            context.unbind(domainDestroyedEventClass == null ? (domainDestroyedEventClass = loadClass(strings[10])) : domainDestroyedEventClass, this);

        super.unbindEvents();
    }


    /**
     * errorKey may be null, as verifyRequestMethod passes, leaving the result without a specific
     * key.
     */
    private void assertIsTrue(boolean b, String msg, String errorKey) throws ProcessException {
        if (!b)
            throw new ProcessException(msg, errorKey);
    }

    /**
     * The started check applies only when domain is an MftDomain. For any other domain type the
     * assertion passes silently.
     */
    private void assertDomainStarted() throws ProcessException {
        if (domain instanceof MftDomain) {
            assertIsTrue(((MftDomain) domain).isStarted(), strings[33], strings[34]);
        }
    }

    /**
     * Closes any session already attached to the HTTP request first, so a new login never reuses a
     * previous user's session. setHandled runs in finally, so the request counts as handled
     * whether it redirects, renders the login view, or throws.
     */
    private void processLoginRequest(WebRequest request) {
        try {
            assertDomainStarted();
            RequestContext requestContext = new RequestContext(request.getRequest());
            requestContext.closeSession();

            verifyRequestMethod(request, requestContext);

            this.login(request, requestContext);
            new RedirectView(getUrl(request)).render(request.getRequest(), request.getResponse());
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[58], e);
            e.setupResult(request.getResponseResult());
            // The login page is re-rendered with the error message and key copied into the
            // response result by setupResult.
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    /**
     * Rejects GET unless it is an auto-login. For example, POST passes, GET with both domain and
     * login passes, and GET without a login fails.
     */
    private void verifyRequestMethod(WebRequest request, RequestContext requestContext) throws ProcessException {
        assertIsTrue(!(isGetMethod(requestContext) && !isAutoLogin(request)), strings[17], null);
    }

    /**
     * Schemes other than the two known ones pass both scheme checks; only an empty login or a
     * disabled known scheme is rejected.
     */
    private void verifyCircumstances(WebRequest request, RequestContext requestContext) throws ProcessException {
        assertIsTrue(StringTools.isValidString(request.getLogin()), strings[31], strings[27]);
        assertIsTrue(!(isHttpScheme(requestContext) && !httpAllowed), strings[32], strings[29]);
        assertIsTrue(!(isHttpsScheme(requestContext) && !httpsAllowed), strings[30], strings[28]);
    }

    /**
     * Redirect target after a successful login.
     */
    private String getUrl(WebRequest request) {
        String url = request.getUrl();
        if (StringTools.isValidString(url))
            return url;
        else
            return DEFAULT_URL;
    }

    /**
     * A GET counts as auto-login only when both the domain and the login parameters are non-empty.
     */
    private boolean isAutoLogin(WebRequest request) {
        return isGetMethod(request.getRequestContext())
                && StringTools.isValidString(request.getDomain())
                && StringTools.isValidString(request.getLogin());
    }

    /**
     * Re-reads the server configuration on each call, so changes to lost-password,
     * domain-visibility or default-domain settings show up on the next render without a restart.
     */
    private View createLoginView(WebRequest request) {
        WebConfiguration wc = new ServerConfigReader(domain.getEnclosedContext()).read().getWebConfiguration();
        View view = new JstlView(strings[15]).addObject(request.getResponseResult());
        view.addObject(strings[13], Boolean.valueOf(new UiSelectionRequest(FrontController.EVENT_CONTEXT).fire().isDenied()));
        view.addObject(strings[14], Boolean.valueOf(wc.getLostPasswordEnabled()));
        view.addObject(strings[12], Boolean.valueOf(wc.getDomainVisible()));
        view.addObject(strings[16], wc.getDefaultDomain());
        return view;
    }

    /**
     * Circumstances are checked before any session exists, so a rejected request allocates
     * nothing. Once the session is created, every failure closes it and is mapped to a
     * ProcessException with its own message and error key. The catch order matters: the final
     * Exception clause takes any other checked failure, such as a PermissionException from the
     * connection check.
     */
    private void login(WebRequest request, RequestContext requestContext) throws ProcessException {
        this.verifyCircumstances(request, requestContext);

        Session s = createSession(request.getRequest());
        try {
            verifyConnectionPermissions(s);

            this.authenticate(s, request.getLogin(), request.getPassword());

            setupFilesystem(s, request);

            setupHttpSession(request, s);

        } catch (InvalidCredentialsException e) {
            s.close();
            throw new ProcessException(strings[49], strings[42]);
        } catch (SessionExpiredException e) {
            s.close();
            throw new ProcessException(strings[47], strings[50]);
        } catch (ProtocolException e) {
            s.close();
            throw new ProcessException(strings[38], strings[41]);
        } catch (ConnectionLimitException e) {
            s.close();
            throw new ProcessException(strings[51], strings[44]);
        } catch (ServerBusyException e) {
            s.close();
            throw new ProcessException(strings[48], strings[35]);
        } catch (VfsLogger e) {
            s.close();
            throw new ProcessException(strings[40], strings[36]);
        } catch (FileSystemException e) {
            s.close();
            throw new ProcessException(strings[39], strings[46]);
        } catch (SecurityException e) {
            s.close();
            throw new ProcessException(strings[45], strings[37]);
        } catch (Exception e) {
            s.close();
            throw new ProcessException(strings[43] + e, strings[19]);
        }
    }

    /**
     * Every option is set before MessageEvent and SessionInitializer execute on the session. The
     * boolean flags are autoboxed, while the timeout is boxed explicitly as a Long.
     */
    private Session createSession(HttpServletRequest request) {
        Session s = new ConnectionContext(this, new WebConnection(request, null, null), true);

        s.setOption(strings[24], this.redirectionUrl);
        s.setOption(strings[25], this.showLoginInfo);
        s.setOption(strings[23], this.showAccountLink);
        s.setOption(strings[22], this.showButtonsShortcuts);

        s.setOption(strings[20], new Long(this.connectionTimeout));

        s.setOption(strings[21], this.showTransferType);

        new MessageEvent(this, s).execute();
        new SessionInitializer(s).execute();
        return s;
    }

    /**
     * Checks the client's remote address and port against the connection rules; a refusal is
     * thrown as PermissionException.
     */
    private void verifyConnectionPermissions(Session s) throws PermissionException {
        new ConnectionPermissionChecker(s, s.getConnection().getRemoteAddress(), s.getConnection().getRemotePort(), true).check();
    }

    /**
     * Records the outcome of every attempt, success or failure, then rethrows the original
     * exception unchanged so that login's catch clauses can map its type.
     */
    private void authenticate(Session s, String login, String password) throws Exception {
        try {
            new RequestEvent(s, login, password).throwIfUnhandled();
            new LoginRecorder(s, login, true).record();
        } catch (Exception e) {
            new LoginRecorder(s, login, false).record();
            throw e;
        }
    }

    /**
     * A secured virtual filesystem reached over plain HTTP is refused with a SecurityException,
     * which login maps to its error key. The check precedes the setOption calls, so a refused
     * session never gets the filesystem objects.
     */
    private void setupFilesystem(Session s, WebRequest request) throws Exception {
        FilesystemSetup fs = new FilesystemSetup(s, request.getLogin(), request.getPassword()).setup();
        if (fs.getVirtualFilesystem().isSecured() && isHttpScheme(request.getRequestContext())) {
            throw new SecurityException();
        }
        s.setOption(strings[54], fs.getVirtualFilesystem());
        s.setOption(strings[53], fs.getFilesystem());
        s.setOption(strings[55], fs.getFilesystemSession());
    }

    /**
     * The attribute keyed by this class's name is the marker isCommandRequest later checks to
     * decide whether a request belongs to a logged-in HTML session.
     */
    private void setupHttpSession(WebRequest request, Session s) {
        RequestContext ctx = request.getRequestContext();
        ctx.setSession(s);
        ctx.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        ctx.setHttpSessionAttribute((uiTokenClass == null ? (uiTokenClass = loadClass(strings[56])) : uiTokenClass).getName(), new UiToken(request.getUiType()));
        ctx.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));
        // The token is created only when an auto-logout timeout was configured.
        if (this.autoLogoutTimeout != null) {
            AutoLogoutToken alt = new AutoLogoutToken(this.autoLogoutTimeout.getValue(), this.autoLogoutTimeout.getCancelTimeout());
            ctx.setHttpSessionAttribute((autoLogoutTokenClass == null ? (autoLogoutTokenClass = loadClass(strings[57])) : autoLogoutTokenClass).getName(), alt);
        }
    }

    /**
     * Needs no login; a fresh session is built only to serve the message and is always closed in
     * finally. A ProcessException becomes 403 and any other exception becomes 500. If
     * createSession itself throws, session stays null and the close is skipped.
     */
    private void proccessDownloadRequest(WebRequest request) {

        Session session = null;
        try {
            assertDomainStarted();
            RequestContext requestContext = new RequestContext(request.getRequest());
            ResponseContext responseContext = new ResponseContext(request.getResponse());

            session = createSession(request.getRequest());

            new EmailFileDownloadMsg(session, requestContext, responseContext, domain).process();
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[7], e);
            sendError(request.getResponse(), HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[7], e);
            sendError(request.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            if (session != null)
                session.close();

            request.setHandled();
        }
    }

    /**
     * Accepts POST only and performs a full login before generating. The session is closed through
     * rc in finally whether processing succeeded or failed. Errors map to 403 or 500 as in the
     * download path.
     */
    private void proccessGenerateEmailRequest(WebRequest request) {

        RequestContext rc = new RequestContext(request.getRequest());
        ResponseContext res = new ResponseContext(request.getResponse());

        try {
            assertDomainStarted();
            assertIsTrue(isPostMethod(rc), strings[17], null);

            this.login(request, rc);
            new EmailFileGenerateMsg(rc, res, (MftDomain) domain).process();
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[52], e);
            sendError(request.getResponse(), HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[52], e);
            sendError(request.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            rc.closeSession();
            request.setHandled();
        }
    }

    /**
     * Carries over a ResponseResult already stored on the servlet request so the message can add
     * to it. A ProcessException re-renders the login view with its own result. Any other
     * Throwable, including a missing message class, sets the generic error key and also shows the
     * login view.
     */
    private void proccessSessionRequest(String cmd, WebRequest request) {
        try {
            assertDomainStarted();
            RequestContext ctx = new RequestContext(request.getRequest());
            ResponseContext res = new ResponseContext(request.getResponse());
            ResponseResult result = WebTools.getResponseResult(request.getRequest());
            if (result != null)
                res.setResult(result);

            this.createMessage(cmd, ctx, res).process();

        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[18] + cmd, e);
            e.setupResult(request.getResponseResult());
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[18] + cmd, t);
            request.getResponseResult().setErrorKey(strings[19]);
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    // The session option keyed by the command name holds the message class to instantiate
    private WebMsg createMessage(String cmd, RequestContext ctx, ResponseContext res
    ) throws Exception {
        // A command with no matching option yields null here, and the call below then throws
        // NullPointerException. The class needs a public constructor taking exactly
        // (RequestContext, ResponseContext). An exception from that constructor arrives wrapped in
        // InvocationTargetException.
        Class msgClass = (Class) ctx.getSession().getOption(cmd);
        return (WebMsg) msgClass.getConstructor(requestContextClass == null ? (requestContextClass = loadClass(strings[2])) : requestContextClass,
                responseContextClass == null ? (responseContextClass = loadClass(strings[1])) : responseContextClass).newInstance(
                new Object[]{ctx, res});
    }

    /**
     * All three conditions are required: an HTTP session, the marker attribute written by
     * setupHttpSession, and an attached session not yet closed.
     */
    private boolean isCommandRequest(WebRequest request) {
        return request.getRequest().getSession() != null
                && request.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null
                && !request.getRequestContext().getSession().isClosed();
    }

    private boolean isGetMethod(RequestContext requestContext) {
        return GET_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }


    private boolean isPostMethod(RequestContext requestContext) {
        return POST_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }

    private boolean isHttpScheme(RequestContext requestContext) {
        return isHttpScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpScheme(String scheme) {
        return HTTP_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isHttpsScheme(RequestContext requestContext) {
        return isHttpsScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return HTTPS_SCHEME.equalsIgnoreCase(scheme);
    }

    /**
     * The && operators bind tighter than ||. For example, scheme "https" with httpsAllowed true
     * yields true whatever httpAllowed is, and an unknown scheme always yields false.
     */
    private boolean isAllowedScheme(String scheme) {
        return isHttpScheme(scheme) && httpAllowed || isHttpsScheme(scheme) && httpsAllowed;
    }

    /**
     * If sendError fails with an IOException, the status is still set so the client receives the
     * intended code without the error page.
     */
    private void sendError(HttpServletResponse response, int statusCode) {
        try {
            response.sendError(statusCode);
        } catch (IOException e) {
            logger.log(Level.WARNING, strings[0] + statusCode, e);
            response.setStatus(statusCode);
        }
    }
    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError so the inline cache
     * expressions need no checked-exception handling.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }


    // Encoded string constants are XOR-decoded with a repeating five-value key
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // A single-character input gets one extra XOR before xorDecode applies its positional key.
        if (chars.length == 1) chars[0] ^= 36;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each character is combined with the key value chosen by its position modulo five, so
            // positions 0 and 5 use the same value. The array is changed in place.
            chars[i] ^= ((i % 5) == 0) ? 88 : ((i % 5) == 1) ? 49 : ((i % 5) == 2) ? 75 : ((i % 5) == 3) ? 52 : 36;
        }
        // Interning makes equal decoded constants share a single String instance.
        return new String(chars).intern();
    }

    /**
     * A fixed-index table used for class names passed to loadClass, session option keys, view and
     * attribute names, log messages and error keys. Reordering entries silently changes behaviour
     * everywhere they are indexed.
     */
    private static final String[] strings;

    static {
        // Filled in a static block that follows the static fields in textual order. Any static
        // initializer placed above this block that reads strings would see null.
        String[] ss = new String[59];
        ss[0] = xorDecode(xorChars(""));
        ss[1] = xorDecode(xorChars(""));
        ss[2] = xorDecode(xorChars(""));
        ss[3] = xorDecode(xorChars(""));
        ss[4] = xorDecode(xorChars(""));
        ss[5] = xorDecode(xorChars(""));
        ss[6] = xorDecode(xorChars(""));
        ss[7] = xorDecode(xorChars(""));
        ss[8] = xorDecode(xorChars(""));
        ss[9] = xorDecode(xorChars(""));
        ss[10] = xorDecode(xorChars(""));
        ss[11] = xorDecode(xorChars(""));
        ss[12] = xorDecode(xorChars(""));
        ss[13] = xorDecode(xorChars(""));
        ss[14] = xorDecode(xorChars(""));
        ss[15] = xorDecode(xorChars(""));
        ss[16] = xorDecode(xorChars(""));
        ss[17] = xorDecode(xorChars(""));
        ss[18] = xorDecode(xorChars(""));
        ss[19] = xorDecode(xorChars(""));
        ss[20] = xorDecode(xorChars(""));
        ss[21] = xorDecode(xorChars(""));
        ss[22] = xorDecode(xorChars(""));
        ss[23] = xorDecode(xorChars(""));
        ss[24] = xorDecode(xorChars(""));
        ss[25] = xorDecode(xorChars(""));
        ss[26] = xorDecode(xorChars(""));
        ss[27] = xorDecode(xorChars(""));
        ss[28] = xorDecode(xorChars(""));
        ss[29] = xorDecode(xorChars(""));
        ss[30] = xorDecode(xorChars(""));
        ss[31] = xorDecode(xorChars(""));
        ss[32] = xorDecode(xorChars(""));
        ss[33] = xorDecode(xorChars(""));
        ss[34] = xorDecode(xorChars(""));
        ss[35] = xorDecode(xorChars(""));
        ss[36] = xorDecode(xorChars(""));
        ss[37] = xorDecode(xorChars(""));
        ss[38] = xorDecode(xorChars(""));
        ss[39] = xorDecode(xorChars(""));
        ss[40] = xorDecode(xorChars(""));
        ss[41] = xorDecode(xorChars(""));
        ss[42] = xorDecode(xorChars(""));
        ss[43] = xorDecode(xorChars(""));
        ss[44] = xorDecode(xorChars(""));
        ss[45] = xorDecode(xorChars(""));
        ss[46] = xorDecode(xorChars(""));
        ss[47] = xorDecode(xorChars(""));
        ss[48] = xorDecode(xorChars(""));
        ss[49] = xorDecode(xorChars(""));
        ss[50] = xorDecode(xorChars(""));
        ss[51] = xorDecode(xorChars(""));
        ss[52] = xorDecode(xorChars(""));
        ss[53] = xorDecode(xorChars(""));
        ss[54] = xorDecode(xorChars(""));
        ss[55] = xorDecode(xorChars(""));
        ss[56] = xorDecode(xorChars(""));
        ss[57] = xorDecode(xorChars(""));
        ss[58] = xorDecode(xorChars(""));
        strings = ss;
    }


}
