/*
 * Serves web traffic for one domain: applet-UI logins and the commands that follow them, WebDAV
 * requests, and lookups for localized resources, icons and whether the applet UI may be offered.
 * The constructor copies settings from an Importer, then registers this service on the domain and
 * on the controllers' static event contexts; destroy removes the controller bindings again. Each
 * login builds a Session, checks connection permissions, authenticates, mounts a filesystem and
 * stores session state in the HTTP session. Commands are run by instantiating the class stored as
 * a session option under the command name. Applet-login sessions are kept in a shared synchronized
 * list, so a WebDAV request from the same remote address is checked as a secondary connection.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.command.Command;

import com.elrorio.inet.ConnectionEvent;
import com.elrorio.inet.DomainStopper;
import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.SessionInitializer;
import com.elrorio.inet.ProtocolException;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServerBusyException;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.Session;
import com.elrorio.inet.LoginRecorder;
import com.elrorio.inet.Bindable;
import com.elrorio.inet.ConnectionPermissionChecker;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DestroyableListener;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DomainStartListener;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.management.common.WebConfiguration;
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
import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.controller.WebDavController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.VfsLogger;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.inet.vfs.FilesystemSetup;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Acts as an EventContext by passing every EventContext method to impl, while also handling domain
 * lifecycle events and the web request events bound in the constructor and bindEvents.
 */
public class WebDavService extends AbstractMftComponent implements EventContext, DomainStartListener, DomainStopListener, DestroyableListener, WebRequest.Handler, WebDavRequest.Handler, GetAllowedWebUiRequest.Handler, GetDomainResourcesRequest.Handler, GetDomainImageRequest.Handler, Bindable {
    /**
     * Target of all the EventContext delegation below. Field initializers run after super(domain),
     * so the inherited domain is already assigned when this line runs.
     */
    private final EventContext impl = new CommonEventContext(domain);

    /**
     * The method, scheme and command constants are assigned once in the static initializer.
     * GET_METHOD and the two scheme names are compared case-insensitively, while LOGIN_CMD is
     * matched with equals.
     */
    private static final String GET_METHOD;

    private static final String HTTP_SCHEME;

    private static final String HTTPS_SCHEME;

    private static final String LOGIN_CMD;

    private static final String DEFAULT_URL;

    /**
     * The scalar settings are copied from the Importer and are final. export writes them back out,
     * but languages and icons are not exported.
     */
    private final boolean httpAllowed;

    private final boolean httpsAllowed;

    private final boolean appletAllowed;

    private final boolean showLoginInfo;

    private final boolean showAccountLink;

    private final String redirectionUrl;

    /**
     * Keyed by language code, with TaggedProperties values. The entry under the empty key serves
     * as the fallback in handle(GetDomainResourcesRequest).
     */
    private final Map languages;

    /**
     * Maps an image name to raw image bytes, served by handle(GetDomainImageRequest).
     */
    private final Map icons;

    /**
     * Event context for sessions created by applet logins. WebDAV sessions use this service itself
     * as their context instead. Outside code binds to it through bindAppletSessionEvent.
     */
    private final EventContext appletSessionContext;

    /**
     * Sessions from applet logins. Entries are added on request threads and removed in
     * handle(ConnectionEvent), hence the synchronized wrapper.
     */
    private final List sessions;

    /**
     * Each class field below is a lazy cache filled by loadClass from a name in strings on first
     * use. The unsynchronized null check may load twice under a race, but Class.forName returns
     * the same Class object for the same loader.
     */
    static Class webRequestClass;

    static Class webDavRequestClass;

    static Class domainResourcesRequestClass;

    static Class domainImageRequestClass;

    static Class domainStartedEventClass;

    static Class domainStoppedEventClass;

    static Class allowedWebUiRequestClass;

    static Class domainDestroyedEventClass;

    static Class sessionClosedEventClass;

    static Class uiTokenClass;

    static Class requestContextClass;

    static Class responseContextClass;

    public static boolean bailOutFlag;

    /**
     * A 55-entry table filled in the static initializer. It supplies log text, error titles and
     * keys, session option keys and the class names passed to loadClass.
     */
    private static final String[] strings;

    public WebDavService(MftDomain domain, WebDavService.Importer importer) {
        super(domain);
        boolean bailOut;
        bailOut = bailOutFlag;
        // All final settings are assigned before any binding below, so a handler invoked on
        // another thread right after registration sees them set.
        httpAllowed = importer.getHttpAllowed();
        httpsAllowed = importer.getHttpsAllowed();
        appletAllowed = importer.getAppletAllowed();
        showLoginInfo = importer.getShowLoginInfo();
        showAccountLink = importer.getShowAccountLink();
        redirectionUrl = importer.getRedirectionUrl();
        languages = importer.getLanguages();
        icons = importer.getIcons();
        // Gives applet sessions a context of their own, separate from impl.
        appletSessionContext = new CommonEventContext(domain);
        sessions = Collections.synchronizedList(new ArrayList());
        VfsLogger.log(Level.INFO, new StringBuffer().append(strings[9]).append(domain).toString());
        // Registers for domain events first. The controller contexts below are static and shared
        // by every domain, which is why each request handler checks the domain name itself.
        bindEvents();
        FrontController.EVENT_CONTEXT.bind(webRequestClass == null ? (webRequestClass = loadClass(strings[8])) : webRequestClass, this);
        WebDavController.EVENT_CONTEXT.bind(webDavRequestClass == null ? (webDavRequestClass = loadClass(strings[11])) : webDavRequestClass, this);
        FrontController.EVENT_CONTEXT.bind(domainResourcesRequestClass == null ? (domainResourcesRequestClass = loadClass(strings[10])) : domainResourcesRequestClass, this);
        DomainImageController.EVENT_CONTEXT.bind(domainImageRequestClass == null ? (domainImageRequestClass = loadClass(strings[12])) : domainImageRequestClass, this);
        if (bailOut)
            Event.bailOutFlag = (!Event.bailOutFlag);
    }

    /**
     * Writes the six scalar settings to the Exporter; no state changes.
     */
    public void export(WebDavService.Exporter exporter) {
        exporter.setHttpAllowed(httpAllowed);
        exporter.setHttpsAllowed(httpsAllowed);
        exporter.setAppletAllowed(appletAllowed);
        exporter.setRedirectionUrl(redirectionUrl);
        exporter.setShowLoginInfo(showLoginInfo);
        exporter.setShowAccountLink(showAccountLink);
    }


    /**
     * This method and those after it up to removeOption forward unchanged to impl, so names,
     * bindings and options live there.
     */
    public String getName() {
        return impl.getName();
    }

    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }

    public void setEnclosedContext(EventContext parent) {
        impl.setEnclosedContext(parent);
    }

    public void bind(Class eventType, Object priorty, EventHandler handler) {
        impl.bind(eventType, priorty, handler);
    }

    public void bind(Class eventType, EventHandler handler) {
        impl.bind(eventType, handler);
    }

    public void unbind(Class eventType, Object priorty, EventHandler handler) {
        impl.unbind(eventType, priorty, handler);
    }

    public void unbind(Class eventType, EventHandler handler) {
        impl.unbind(eventType, handler);
    }

    public List getHandlers(Class eventType, Object priorty) {
        return impl.getHandlers(eventType, priorty);
    }

    public List getHandlers(Class eventType) {
        return impl.getHandlers(eventType);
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
     * Announces the running service, using toString() as the service name.
     */
    public void handle(DomainStartedEvent e) {
        new ServiceStartEvent(domain, toString(), null, 0, true).fire();
    }

    /**
     * Lets outside code listen to events fired on applet-session contexts, such as the
     * MessageEvent fired in createSession.
     */
    public void bindAppletSessionEvent(Class eventType, EventHandler handler) {
        appletSessionContext.bind(eventType, handler);
    }

    public void unbindAppletSessionEvent(Class eventType, EventHandler handler) {
        appletSessionContext.unbind(eventType, handler);
    }

    /**
     * DomainStopper runs to completion before the stop event fires, so listeners hear of the stop
     * only after it has run.
     */
    public void handle(DomainStoppedEvent e) {
        new DomainStopper(this).run();
        new ServiceStopEvent(domain, toString(), null, 0).fire();
    }

    /**
     * This event arrives on the enclosing context, which other domains may share, so only the
     * destruction of this service's own domain triggers destroy.
     */
    public void handle(DomainDestroyedEvent e) {
        if (domain == e.getDomain())
            destroy();
    }

    /**
     * Requests that are not applet-UI, or that name another domain, are left unhandled so another
     * handler can claim them. A login command goes to processLoginRequest. Any other command runs
     * only if isCommandRequest finds an open session from an earlier login here.
     */
    public void handle(WebRequest event) {
        if ((event.isAppletUi()) && (domain.getName().equals(event.getDomain()))) {
            String command = event.getRequestContext().getCommandName();
            if (LOGIN_CMD.equals(command)) {
                processLoginRequest(event);
                if (!bailOutFlag)
                    return;
            }
            if (isCommandRequest(event))
                proccessSessionRequest(command, event);
        }
    }

    /**
     * Each WebDAV request logs in afresh, runs one command and closes the session in finally. Any
     * Throwable, including failed authentication, becomes status 503. The finally block still
     * marks the event handled after the early return in catch.
     */
    public void handle(WebDavRequest e) {
        if (!domain.getName().equals(e.getDomain()))
            return;

        Session session = null;
        try {
            assertDomainStarted();
            session = login(e);
            // The HTTP method name is the command key. For example, a PROPFIND request makes
            // createMessage look up the session option named PROPFIND.
            createMessage(e.getRequest().getMethod(), new RequestContext(e.getRequest()), new ResponseContext(e.getResponse())).execute();
        } catch (Throwable x) {
            e.getResponse().setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return;
        } finally {
            if (session != null)
                session.close();
            e.setHandled();
        }
    }

    /**
     * Offered only when the applet UI is enabled and the scheme is both recognised and allowed.
     * For example, https with httpsAllowed false yields false, and any scheme other than http or
     * https yields false.
     */
    public void handle(GetAllowedWebUiRequest e) {
        e.setAppletUiAllowed(appletAllowed && isAllowedScheme(e.getScheme()));
    }

    public void handle(GetDomainResourcesRequest e) {
        if ((e.isAppletUi()) && (domain.getName().equals(e.getDomain()))) {

            // Looks up by language code, e.g. the code for a German locale. A missing code falls
            // back to the empty-key entry; if that is also absent, null is passed to setResources.
            TaggedProperties resources = (TaggedProperties) languages.get(e.getLocale().getLanguage());
            if (resources == null)
                resources = (TaggedProperties) languages.get("");
            e.setResources(resources);
        }
    }

    /**
     * WebDAV and web requests match on getDomain, but this event matches on getDomainName.
     */
    public void handle(GetDomainImageRequest e) {
        if (!domain.getName().equals(e.getDomainName()))
            return;
        byte[] data = (byte[]) (byte[]) icons.get(e.getImageName());
        // An unknown image name leaves the event's data untouched.
        if (data != null)
            e.setImageData(data);
    }

    /**
     * Removes the four controller bindings made in the constructor, in the same order, before the
     * superclass's own teardown.
     */
    public void destroy() {
        FrontController.EVENT_CONTEXT.unbind(webRequestClass == null ? (webRequestClass = loadClass(strings[8])) : webRequestClass, this);
        WebDavController.EVENT_CONTEXT.unbind(webDavRequestClass == null ? (webDavRequestClass = loadClass(strings[11])) : webDavRequestClass, this);
        FrontController.EVENT_CONTEXT.unbind(domainResourcesRequestClass == null ? (domainResourcesRequestClass = loadClass(strings[10])) : domainResourcesRequestClass, this);
        DomainImageController.EVENT_CONTEXT.unbind(domainImageRequestClass == null ? (domainImageRequestClass = loadClass(strings[12])) : domainImageRequestClass, this);
        super.destroy();
    }

    /**
     * Drops the session that fired the event from the list. A session not in the list makes this a
     * no-op, since List.remove only returns false.
     */
    public void handle(ConnectionEvent e) {
        sessions.remove(e.getSession());
    }

    /**
     * A fixed table entry that serves as the service name in the start and stop events.
     */
    public String toString() {
        return strings[16];
    }

    protected void bindEvents() {
        super.bindEvents();
        // All bindings go on the domain context except the destroyed event, which comes from the
        // enclosing context. If that context is null, no destroyed event is bound.
        domain.bind(domainStartedEventClass == null ? (domainStartedEventClass = loadClass(strings[24])) : domainStartedEventClass, this);
        domain.bind(domainStoppedEventClass == null ? (domainStoppedEventClass = loadClass(strings[23])) : domainStoppedEventClass, this);
        domain.bind(allowedWebUiRequestClass == null ? (allowedWebUiRequestClass = loadClass(strings[25])) : allowedWebUiRequestClass, this);
        EventContext domainContext = domain.getEnclosedContext();
        if (domainContext != null) domainContext.bind(domainDestroyedEventClass == null ? (domainDestroyedEventClass = loadClass(strings[22])) : domainDestroyedEventClass, this);
    }

    /**
     * Mirrors bindEvents in the same order, then lets the superclass unbind its own events last.
     */
    protected synchronized void unbindEvents() {
        domain.unbind(domainStartedEventClass == null ? (domainStartedEventClass = loadClass(strings[24])) : domainStartedEventClass, this);
        domain.unbind(domainStoppedEventClass == null ? (domainStoppedEventClass = loadClass(strings[23])) : domainStoppedEventClass, this);
        domain.unbind(allowedWebUiRequestClass == null ? (allowedWebUiRequestClass = loadClass(strings[25])) : allowedWebUiRequestClass, this);
        EventContext domainContext = domain.getEnclosedContext();
        if (domainContext != null) domainContext.unbind(domainDestroyedEventClass == null ? (domainDestroyedEventClass = loadClass(strings[22])) : domainDestroyedEventClass, this);
        super.unbindEvents();
    }

    /**
     * title and info may be null, as in the first check of verifyCircumstances.
     */
    private void assertIsTrue(boolean condition, String title, String info) throws ProcessException {
        if (!condition)
            throw new ProcessException(title, info);
    }

    /**
     * Applies the started check only when domain is an MftDomain; otherwise it passes.
     */
    private void assertDomainStarted() throws ProcessException {
        if ((domain instanceof MftDomain))
            assertIsTrue(((MftDomain) domain).isStarted(), strings[7], strings[6]);
    }

    /**
     * Any session already bound to the request is closed first, so a new login replaces it. Only
     * ProcessException is turned into a login page with the error result. Other exceptions
     * propagate, though finally still marks the event handled.
     */
    private void processLoginRequest(WebRequest event) {
        try {
            assertDomainStarted();
            RequestContext request = new RequestContext(event.getRequest());
            request.closeSession();
            verifyCircumstances(event, request);
            login(event);
            // On success the browser is redirected, to the requested URL only when getUrl judges
            // it local.
            new RedirectView(getUrl(event)).render(event.getRequest(), event.getResponse());
        } catch (ProcessException x) {
            VfsLogger.log(Level.INFO, strings[53], x);
            x.setupResult(event.getResponseResult());
            createLoginView(event).render(event.getRequest(), event.getResponse());
        } finally {
            event.setHandled();
        }
    }

    /**
     * The checks run in order, and the first failure stops the login. GET is accepted only as an
     * auto-login, the login name must be a valid string, each scheme must be enabled and the
     * applet UI must be allowed. For example, a GET without a domain fails the first check.
     */
    private void verifyCircumstances(WebRequest event, RequestContext stuff) throws ProcessException {
        assertIsTrue((!isGetMethod(stuff)) || (isAutoLogin(event)), null, null);
        assertIsTrue(StringTools.isValidString(event.getLogin()), strings[31], strings[26]);
        assertIsTrue((!isHttpScheme(stuff)) || (httpAllowed), strings[30], strings[33]);
        assertIsTrue((!isHttpsScheme(stuff)) || (httpsAllowed), strings[29], strings[28]);
        assertIsTrue(appletAllowed, strings[32], strings[27]);
    }

    /**
     * Falls back to DEFAULT_URL when the url is absent, invalid or points at another host, so a
     * login cannot redirect off this server.
     */
    private String getUrl(WebRequest event) {
        String url = event.getUrl();
        return StringTools.isValidString(url) && isLocalUrl(url, event.getRequest()) ? url : DEFAULT_URL;
    }

    private boolean isLocalUrl(String url, HttpServletRequest request) {
        try {
            URI uri = new URI(url);
            if (uri.getRawAuthority() == null)
                return uri.getScheme() == null;
            String scheme = uri.getScheme();
            if (scheme != null && !isHttpScheme(scheme) && !isHttpsScheme(scheme))
                return false;
            return request.getServerName().equalsIgnoreCase(uri.getHost());
        } catch (URISyntaxException x) {
            return false;
        }
    }

    private View createLoginView(WebRequest event) {
        // Reads the server configuration on every render, so changes to it show on the next login
        // page.
        WebConfiguration config = new ServerConfigReader(domain.getEnclosedContext()).read().getWebConfiguration();

        View view = new JstlView(strings[21]).addObject(event.getResponseResult());
        // Fires a UiSelectionRequest on the front controller context and passes its denied outcome
        // to the view as a flag.
        view.addObject(strings[20], Boolean.valueOf(new UiSelectionRequest(FrontController.EVENT_CONTEXT).fire().isDenied()));
        view.addObject(strings[19], Boolean.valueOf(config.getLostPasswordEnabled()));
        view.addObject(strings[18], Boolean.valueOf(config.getDomainVisible()));
        view.addObject(strings[17], config.getDefaultDomain());
        return view;
    }

    /**
     * Auto-login means a GET that already carries both a domain and a login name.
     */
    private boolean isAutoLogin(WebRequest event) {
        return (isGetMethod(event.getRequestContext())) && (StringTools.isValidString(event.getDomain())) && (StringTools.isValidString(event.getLogin()));
    }

    /**
     * The session joins the list before any check, and every failure closes it before mapping the
     * exception type to its own title and info pair. An exception of any other type has its
     * toString appended to the title.
     */
    private void login(WebRequest event) throws ProcessException {
        Session session = createSession(event.getRequest(), appletSessionContext);
        // Lets handle(ConnectionEvent) drop this session from the list when the session fires the
        // bound event type.
        session.bind(sessionClosedEventClass == null ? (sessionClosedEventClass = loadClass(strings[51])) : sessionClosedEventClass, this);
        sessions.add(session);
        try {
            // Applet logins are always checked as primary connections.
            verifyConnectionPermissions(session, true);
            authenticate(session, event.getLogin(), event.getPassword());
            setupFilesystem(session, event.getLogin(), event.getPassword(), event.getRequest().getScheme());
            setupHttpSession(event, session);
        } catch (InvalidCredentialsException x) {
            session.close();
            throw new ProcessException(strings[48], strings[46]);
        } catch (SessionExpiredException x) {
            session.close();
            throw new ProcessException(strings[52], strings[44]);
        } catch (ProtocolException x) {
            session.close();
            throw new ProcessException(strings[35], strings[37]);
        } catch (ConnectionLimitException x) {
            session.close();
            throw new ProcessException(strings[38], strings[41]);
        } catch (ServerBusyException x) {
            session.close();
            throw new ProcessException(strings[40], strings[45]);
        } catch (VfsLogger x) {
            session.close();
            throw new ProcessException(strings[39], strings[34]);
        } catch (FileSystemException x) {
            session.close();
            throw new ProcessException(strings[50], strings[43]);
        } catch (SecurityException x) {
            session.close();
            throw new ProcessException(strings[42], strings[36]);
        } catch (Exception x) {
            session.close();
            throw new ProcessException(new StringBuffer().append(strings[49]).append(x).toString(), strings[47]);
        }
    }

    private Session createSession(HttpServletRequest request, EventContext context) {
        // The options are set before MessageEvent fires and before SessionInitializer runs, so
        // listeners and the initializer can read them.
        Session session = new ConnectionContext(context, new WebConnection(request, null, null), true);

        session.setOption(strings[14], redirectionUrl);
        session.setOption(strings[15], Boolean.valueOf(showLoginInfo));
        session.setOption(strings[13], Boolean.valueOf(showAccountLink));

        new MessageEvent(context, session).fire();
        new SessionInitializer(session).run();
        return session;
    }

    /**
     * The permission check receives the remote address and port of the session's connection along
     * with the primary flag.
     */
    private void verifyConnectionPermissions(Session session, boolean primary) throws PermissionException {
        new ConnectionPermissionChecker(session, session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort(), primary).check();
    }

    /**
     * A login is recorded as successful only after the RequestEvent completes without throwing.
     * Any exception is recorded as a failed login and rethrown unchanged.
     */
    private void authenticate(Session session, String username, String password) throws Exception {
        try {
            new RequestEvent(session, username, password).throwIfUnhandled();
            new LoginRecorder(session, username, true).record();
        } catch (Exception x) {
            new LoginRecorder(session, username, false).record();
            throw x;
        }
    }

    private void setupFilesystem(Session session, String username, String password, String scheme) throws Exception {
        FilesystemSetup setup = new FilesystemSetup(session, username, password).perform();
        // A secured filesystem reached over plain http is refused with SecurityException, which
        // login(WebRequest) maps to its own error. The options below are set only after this check
        // passes.
        if ((setup.getFilesystem().isSecured()) && (isHttpScheme(scheme)))
            throw new SecurityException();
        session.setOption(strings[3], setup.getFilesystem());
        session.setOption(strings[5], setup.getHomeDirectory());
        session.setOption(strings[4], setup.getUserPermissions());
    }

    private void setupHttpSession(WebRequest event, Session session) {
        RequestContext request = event.getRequestContext();
        request.setSession(session);
        // The class-name marker is what isCommandRequest looks for on later requests.
        request.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        request.setHttpSessionAttribute((uiTokenClass == null ? (uiTokenClass = loadClass(strings[0])) : uiTokenClass).getName(), new UiToken(event.getUiType()));
        // Stores the credentials with the domain as an AuthToken on the request context.
        request.setAuthentication(new AuthToken(event.getDomain(), event.getLogin(), event.getPassword()));
    }

    /**
     * A ProcessException is logged at INFO and copies its result into the response. Any other
     * Throwable is logged at WARNING and gets a generic error key. Both render the login page
     * instead of the command output.
     */
    private void proccessSessionRequest(String command, WebRequest event) {
        try {
            assertDomainStarted();
            RequestContext request = new RequestContext(event.getRequest());
            ResponseContext response = new ResponseContext(event.getResponse());
            // A result already stored on the request is carried into the response before the
            // command runs.
            ResponseResult result = WebTools.getResponseResult(event.getRequest());
            if (result != null)
                response.setResult(result);
            createMessage(command, request, response).execute();
        } catch (ProcessException x) {
            VfsLogger.log(Level.INFO, new StringBuffer().append(strings[54]).append(command).toString(), x);
            x.setupResult(event.getResponseResult());
            createLoginView(event).render(event.getRequest(), event.getResponse());
        } catch (Throwable x) {
            VfsLogger.log(Level.WARNING, new StringBuffer().append(strings[54]).append(command).toString(), x);
            event.getResponseResult().setErrorKey(strings[47]);
            createLoginView(event).render(event.getRequest(), event.getResponse());
        } finally {
            event.setHandled();
        }
    }

    // The session option stored under the command name holds the message class to instantiate.
    private Command createMessage(String command, RequestContext request, ResponseContext response) throws Exception {
        // Needs a public constructor taking (RequestContext, ResponseContext). A missing option
        // makes clazz null and throws NullPointerException, and a missing constructor throws
        // NoSuchMethodException. Both callers catch every Throwable.
        Class clazz = (Class) request.getSession().getOption(command);
        Class args[] = new Class[2];
        args[0] = (requestContextClass == null ? (requestContextClass = loadClass(strings[2])) : requestContextClass);
        args[1] = (responseContextClass == null ? (responseContextClass = loadClass(strings[1])) : responseContextClass);
        Constructor ctor = clazz.getConstructor(args);
        Command message = (Command) ctor.newInstance(new Object[]{request, response});
        return message;
    }

    /**
     * Exceptions are not caught here; they reach handle(WebDavRequest), which answers with 503.
     */
    private Session login(WebDavRequest event) throws Exception {
        Session session = createSession(event.getRequest(), this);
        // The connection counts as primary only when no applet session from the same remote
        // address is in the list.
        verifyConnectionPermissions(session, !hasCorrespondedWebSession(session));
        authenticate(session, event.getLogin(), event.getPassword());
        setupFilesystem(session, event.getLogin(), event.getPassword(), event.getRequest().getScheme());
        setupHttpSession(event, session);
        return session;
    }

    private boolean hasCorrespondedWebSession(Session session) {
        boolean bailOut = bailOutFlag;
        // Iterating a synchronizedList requires holding its lock by hand, or a concurrent add or
        // remove could break the loop.
        synchronized (sessions) {
            for (int i = 0; i < sessions.size(); i++) {
                if (((Session) sessions.get(i)).getConnection().getRemoteAddress().equals(session.getConnection().getRemoteAddress()))
                    return true;
                if (bailOut)
                    break;
            }
            return false;
        }
    }

    private void setupHttpSession(WebDavRequest event, Session session) {
        // Unlike the applet path, this wraps the raw request in a new RequestContext and always
        // stores UiToken.APPLET as the UI token.
        RequestContext request = new RequestContext(event.getRequest());
        request.setSession(session);
        request.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        request.setHttpSessionAttribute((uiTokenClass == null ? (uiTokenClass = loadClass(strings[0])) : uiTokenClass).getName(), UiToken.APPLET);
        request.setAuthentication(new AuthToken(event.getDomain(), event.getLogin(), event.getPassword()));
    }

    private boolean isCommandRequest(WebRequest event) {
        // Short-circuits in order. The last test reads the session bound by setupHttpSession and
        // rejects it once closed.
        return (event.getRequest().getSession() != null) && (event.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null) && (!event.getRequestContext().getSession().isClosed());
    }

    private boolean isGetMethod(RequestContext request) {
        return GET_METHOD.equalsIgnoreCase(request.getRequest().getMethod());
    }

    private boolean isHttpScheme(RequestContext request) {
        return isHttpScheme(request.getRequest().getScheme());
    }

    private boolean isHttpScheme(String scheme) {
        return HTTP_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isHttpsScheme(RequestContext request) {
        return isHttpsScheme(request.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return HTTPS_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isAllowedScheme(String scheme) {
        // Example: scheme "HTTP" with httpAllowed true passes, since the compare ignores case.
        return ((isHttpScheme(scheme)) && (httpAllowed)) || ((isHttpsScheme(scheme)) && (httpsAllowed));
    }

    /**
     * Turns a missing class into NoClassDefFoundError with the original exception kept as its
     * cause.
     */
    static Class loadClass(String c) {
        try {
            return Class.forName(c);
        } catch (ClassNotFoundException e) {
            throw ((NoClassDefFoundError) new NoClassDefFoundError().initCause(e));
        }
    }

    /**
     * A one-character string has its single char masked before decode; longer strings pass through
     * unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1) {
            buffer[0] = (char) (buffer[0] ^ 0x4D);
        }
        return buffer;
    }

    /**
     * Changes the array in place, XOR-ing each char with one of five fixed values picked by its
     * index mod 5. The result is interned, so equal results share one instance.
     */
    private static String decode(char[] cb) {
        char[] cbuffer = cb;
        int i = 0;
        int l = cbuffer.length;
        while (i < l) {
            int m = 0;
            switch (i % 5) {
                case 0:
                    m = 79;
                    break;
                case 1:
                    m = 9;
                    break;
                case 2:
                    m = 29;
                    break;
                case 3:
                    m = 55;
                    break;
                default:
                    m = 77;
            }
            cbuffer[i] = (char) (cbuffer[i] ^ m);
            i++;
        }
        return new String(cbuffer).intern();
    }

    static {
        // Runs at class initialization, before any constructor, so the constants and the table are
        // ready when the constructor logs and loads classes.
        String[] table = new String[55];
        DEFAULT_URL = decode(toCharBuffer(""));
        HTTP_SCHEME = decode(toCharBuffer(""));
        GET_METHOD = decode(toCharBuffer(""));
        HTTPS_SCHEME = decode(toCharBuffer(""));
        LOGIN_CMD = decode(toCharBuffer(""));
        table[0] = decode(toCharBuffer(""));
        table[1] = decode(toCharBuffer(""));
        table[2] = decode(toCharBuffer(""));
        table[3] = decode(toCharBuffer(""));
        table[4] = decode(toCharBuffer(""));
        table[5] = decode(toCharBuffer(""));
        table[6] = decode(toCharBuffer(""));
        table[7] = decode(toCharBuffer(""));
        table[8] = decode(toCharBuffer(""));
        table[9] = decode(toCharBuffer(""));
        table[10] = decode(toCharBuffer(""));
        table[11] = decode(toCharBuffer(""));
        table[12] = decode(toCharBuffer(""));
        table[13] = decode(toCharBuffer(""));
        table[14] = decode(toCharBuffer(""));
        table[15] = decode(toCharBuffer(""));
        table[16] = decode(toCharBuffer(""));
        table[17] = decode(toCharBuffer(""));
        table[18] = decode(toCharBuffer(""));
        table[19] = decode(toCharBuffer(""));
        table[20] = decode(toCharBuffer(""));
        table[21] = decode(toCharBuffer(""));
        table[22] = decode(toCharBuffer(""));
        table[23] = decode(toCharBuffer(""));
        table[24] = decode(toCharBuffer(""));
        table[25] = decode(toCharBuffer(""));
        table[26] = decode(toCharBuffer(""));
        table[27] = decode(toCharBuffer(""));
        table[28] = decode(toCharBuffer(""));
        table[29] = decode(toCharBuffer(""));
        table[30] = decode(toCharBuffer(""));
        table[31] = decode(toCharBuffer(""));
        table[32] = decode(toCharBuffer(""));
        table[33] = decode(toCharBuffer(""));
        table[34] = decode(toCharBuffer(""));
        table[35] = decode(toCharBuffer(""));
        table[36] = decode(toCharBuffer(""));
        table[37] = decode(toCharBuffer(""));
        table[38] = decode(toCharBuffer(""));
        table[39] = decode(toCharBuffer(""));
        table[40] = decode(toCharBuffer(""));
        table[41] = decode(toCharBuffer(""));
        table[42] = decode(toCharBuffer(""));
        table[43] = decode(toCharBuffer(""));
        table[44] = decode(toCharBuffer(""));
        table[45] = decode(toCharBuffer(""));
        table[46] = decode(toCharBuffer(""));
        table[47] = decode(toCharBuffer(""));
        table[48] = decode(toCharBuffer(""));
        table[49] = decode(toCharBuffer(""));
        table[50] = decode(toCharBuffer(""));
        table[51] = decode(toCharBuffer(""));
        table[52] = decode(toCharBuffer(""));
        table[53] = decode(toCharBuffer(""));
        table[54] = decode(toCharBuffer(""));
        // The table is published only after all 55 entries are filled.
        strings = table;
    }

}
