/*
 * Serves one domain's applet web UI and WebDAV traffic: it handles login and command requests that
 * arrive from the front controller, WebDAV calls from the WebDAV controller, and lookups for
 * localized resources, icons and allowed UI. Applet logins build a long-lived session that is kept
 * in a shared synchronized list and tied to the HTTP session through marker and token attributes.
 * Each WebDAV request builds a short session that is closed when the request ends. Both paths run
 * the same steps in order: create the session, check connection permission, authenticate, open the
 * file system and record state on the HTTP session. Later requests then create a message object by
 * reflection from a class stored as a session option and execute it.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

import com.elrorio.inet.BindingEvent;
import com.elrorio.inet.ConnectionCleanupTask;
import com.elrorio.inet.SessionInitializer;
import com.elrorio.inet.ApplyTask;
import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.ConnectionDeniedException;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ConfigEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.LoginResultEvent;
import com.elrorio.inet.ConnectionListener;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.ConnectionRequest;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DomainStartable;
import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.mft.management.server.ConfigurationResponder;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainResourcesRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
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
import com.elrorio.util.event.HandleException;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.inet.vfs.LoginEvent;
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

/**
 * Acts as its own event context by forwarding to an inner context, and registers itself as handler
 * for domain lifecycle events and for several web request types.
 */
public class WebDavService extends AbstractMftComponent implements EventContext, DomainStartable, DomainStoppable, DomainListener, WebRequest.Handler, WebDavRequest.Handler, GetAllowedWebUiRequest.Handler, GetDomainResourcesRequest.Handler, GetDomainImageRequest.Handler, ConnectionListener {

    /**
     * Inner context that every EventContext method of this class forwards to.
     */
    private final EventContext impl;
    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    private final boolean appletAllowed;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    /**
     * Stored on each new session as an option, together with the two display flags below.
     */
    private final String redirectionUrl;
    /**
     * Maps a language code to the TaggedProperties returned for resource requests; the entry under
     * the empty key is the fallback.
     */
    private final Map languages;
    /**
     * Maps an image name to raw image bytes.
     */
    private final Map icons;
    /**
     * Parent context for sessions created by applet logins; WebDAV sessions use this service
     * instead.
     */
    private final EventContext appletSessionContext;
    /**
     * Applet sessions that have been created and not yet removed by a BindingEvent; WebDAV uses it
     * to see whether a remote address already has a web session.
     */
    private final List sessions;

    /**
     * All settings are copied from the importer before this instance is bound to the controllers'
     * event contexts, so a request dispatched right after binding finds the final fields set. Each
     * handler bound here is unbound again in destroy.
     */
    public WebDavService(MftDomain context, WebDavService.Importer importer) {
        super(context);
        impl = new CommonEventContext(this.context);
        httpAllowed = importer.getHttpAllowed();
        httpsAllowed = importer.getHttpsAllowed();
        appletAllowed = importer.getAppletAllowed();
        showLoginInfo = importer.getShowLoginInfo();
        showAccountLink = importer.getShowAccountLink();
        redirectionUrl = importer.getRedirectionUrl();
        languages = importer.getLanguages();
        icons = importer.getIcons();
        appletSessionContext = new CommonEventContext(this.context);
        sessions = Collections.synchronizedList(new ArrayList());
        logger.log(Level.INFO, (new StringBuffer()).append(stringTable[33]).append(this.context).toString());
        bindEvents();
        FrontController.EVENT_CONTEXT.bind(webRequestClass == null ? (webRequestClass = classForName(stringTable[5])) : webRequestClass, this);
        WebDavController.EVENT_CONTEXT.bind(webDavRequestClass == null ? (webDavRequestClass = classForName(stringTable[4])) : webDavRequestClass, this);
        FrontController.EVENT_CONTEXT.bind(getDomainResourcesRequestClass == null ? (getDomainResourcesRequestClass = classForName(stringTable[2])) : getDomainResourcesRequestClass, this);
        DomainImageController.EVENT_CONTEXT.bind(getDomainImageRequestClass == null ? (getDomainImageRequestClass = classForName(stringTable[3])) : getDomainImageRequestClass, this);
        // When the flag is set, constructing a service inverts the shared Event.flowFlag, so each
        // new instance flips it again.
        if (earlyExitEnabled) {
            Event.flowFlag = !Event.flowFlag;
        }
    }

    /**
     * Sends back the six scalar settings; languages and icons are not exported.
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
     * These EventContext methods pass straight through to impl, so handlers and options registered
     * on this service live in that inner context.
     */
    public String getName() {
        return impl.getName();
    }

    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }

    public void setEnclosedContext(EventContext enclosedContext) {
        impl.setEnclosedContext(enclosedContext);
    }

    public void bind(Class class1, Object obj, EventHandler eventhandler) {
        impl.bind(class1, obj, eventhandler);
    }

    public void bind(Class class1, EventHandler eventhandler) {
        impl.bind(class1, eventhandler);
    }

    public void unbind(Class class1, Object obj, EventHandler eventhandler) {
        impl.unbind(class1, obj, eventhandler);
    }

    public void unbind(Class class1, EventHandler eventhandler) {
        impl.unbind(class1, eventhandler);
    }

    public List getHandlers(Class class1, Object obj) {
        return impl.getHandlers(class1, obj);
    }

    public List getHandlers(Class class1) {
        return impl.getHandlers(class1);
    }

    public Map getOptions() {
        return impl.getOptions();
    }

    public Object getOption(Object obj) {
        return impl.getOption(obj);
    }

    public void setOption(Object obj, Object obj1) {
        impl.setOption(obj, obj1);
    }

    public void removeOption(Object obj) {
        impl.removeOption(obj);
    }

    /**
     * Announces the service as started once its domain starts.
     */
    public void handle(DomainStartedEvent domainstartedevent) {
        (new ServiceStartEvent(context, toString(), null, 0, true)).fire();
    }

    /**
     * Registers a handler on the context that applet sessions are created under, not on the
     * service's own context.
     */
    public void bindAppletSessionEvent(Class class1, EventHandler eventhandler) {
        appletSessionContext.bind(class1, eventhandler);
    }

    public void unbindAppletSessionEvent(Class class1, EventHandler eventhandler) {
        appletSessionContext.unbind(class1, eventhandler);
    }

    /**
     * Cleans up connections belonging to this service first, then announces the stop.
     */
    public void handle(DomainStoppedEvent domainstoppedevent) {
        (new ConnectionCleanupTask(this)).execute();
        (new ServiceStopEvent(context, toString(), null, 0)).fire();
    }

    /**
     * The destroyed event arrives through the enclosing context, so destruction happens only when
     * the event names this service's own domain.
     */
    public void handle(DomainDestroyedEvent domaindestroyedevent) {
        if (context == domaindestroyedevent.getDomain()) {
            destroy();
        }
    }

    /**
     * Takes only applet UI requests for this domain. A login command is handled and normally ends
     * the call. When earlyExitEnabled is set, the code falls through to the command check, so a
     * just-logged-in request can also run as a command.
     */
    public void handle(WebRequest webrequest) {
        if (webrequest.isAppletUi() && context.getName().equals(webrequest.getDomain())) {
            String s = webrequest.getRequestContext().getCommandName();
            if (LOGIN_CMD.equals(s)) {
                processLoginRequest(webrequest);
                if (!earlyExitEnabled) {
                    return;
                }
            }
            if (isCommandRequest(webrequest)) {
                proccessSessionRequest(s, webrequest);
            }
        }
    }

    /**
     * Runs one WebDAV request end to end for this domain. The HTTP method name is the command used
     * to find the message class. Any failure, including a missing message class, becomes status
     * 503. The finally block closes the per-request session and marks the request handled even
     * after that early return.
     */
    public void handle(WebDavRequest webdavrequest) {
        if (!context.getName().equals(webdavrequest.getDomain())) {
            return;
        }
        Session session = null;
        try {
            assertDomainStarted();
            session = login(webdavrequest);
            WebMsg message = createMessage(webdavrequest.getRequest().getMethod(), new RequestContext(webdavrequest.getRequest()), new ResponseContext(webdavrequest.getResponse()));
            message.execute();
        } catch (Throwable Warning) {
            webdavrequest.getResponse().setStatus(503);
            return;
        } finally {
            if (session != null) {
                session.close();
            }
            webdavrequest.setHandled();
        }
    }

    /**
     * Example: a request over https with httpsAllowed false gets false, even when the applet UI is
     * enabled.
     */
    public void handle(GetAllowedWebUiRequest getallowedwebuirequest) {
        getallowedwebuirequest.setAppletUiAllowed(appletAllowed && isAllowedScheme(getallowedwebuirequest.getScheme()));
    }

    /**
     * Example: locale "fr" with no "fr" entry gets the default entry; if that is also missing,
     * null is set as the resources.
     */
    public void handle(GetDomainResourcesRequest getdomainresourcesrequest) {
        if (getdomainresourcesrequest.isAppletUi() && context.getName().equals(getdomainresourcesrequest.getDomain())) {
            TaggedProperties taggedproperties = (TaggedProperties) languages.get(getdomainresourcesrequest.getLocale().getLanguage());
            if (taggedproperties == null) {
                taggedproperties = (TaggedProperties) languages.get("");
            }
            getdomainresourcesrequest.setResources(taggedproperties);
        }
    }

    /**
     * An unknown image name leaves the request's image data untouched.
     */
    public void handle(GetDomainImageRequest getdomainimagerequest) {
        if (!context.getName().equals(getdomainimagerequest.getDomainName())) {
            return;
        }
        byte Warning[] = (byte[]) icons.get(getdomainimagerequest.getImageName());
        if (Warning != null) {
            getdomainimagerequest.setImageData(Warning);
        }
    }

    /**
     * Undoes the four controller bindings made in the constructor before the base class tears down
     * the rest.
     */
    public void destroy() {
        FrontController.EVENT_CONTEXT.unbind(webRequestClass == null ? (webRequestClass = classForName(stringTable[5])) : webRequestClass, this);
        WebDavController.EVENT_CONTEXT.unbind(webDavRequestClass == null ? (webDavRequestClass = classForName(stringTable[4])) : webDavRequestClass, this);
        FrontController.EVENT_CONTEXT.unbind(getDomainResourcesRequestClass == null ? (getDomainResourcesRequestClass = classForName(stringTable[2])) : getDomainResourcesRequestClass, this);
        DomainImageController.EVENT_CONTEXT.unbind(getDomainImageRequestClass == null ? (getDomainImageRequestClass = classForName(stringTable[3])) : getDomainImageRequestClass, this);
        super.destroy();
    }

    /**
     * Drops the session named by the event from the list of open applet sessions.
     */
    public void handle(BindingEvent bindingevent) {
        sessions.remove(bindingevent.getSession());
    }

    public String toString() {
        return stringTable[49];
    }

    /**
     * The three domain-level events are bound on the domain context. The domain-destroyed event is
     * bound on the enclosing context, and only when one exists.
     */
    protected void bindEvents() {
        super.bindEvents();
        context.bind(domainStartedEventClass == null ? (domainStartedEventClass = classForName(stringTable[48])) : domainStartedEventClass, this);
        context.bind(domainStoppedEventClass == null ? (domainStoppedEventClass = classForName(stringTable[47])) : domainStoppedEventClass, this);
        context.bind(getAllowedWebUiRequestClass == null ? (getAllowedWebUiRequestClass = classForName(stringTable[46])) : getAllowedWebUiRequestClass, this);
        EventContext eventcontext = context.getEnclosedContext();
        if (eventcontext != null) {
            eventcontext.bind(domainDestroyedEventClass == null ? (domainDestroyedEventClass = classForName(stringTable[45])) : domainDestroyedEventClass, this);
        }
    }

    /**
     * Mirrors bindEvents but calls the base class last, reversing the order used when binding.
     */
    protected synchronized void unbindEvents() {
        context.unbind(domainStartedEventClass == null ? (domainStartedEventClass = classForName(stringTable[48])) : domainStartedEventClass, this);
        context.unbind(domainStoppedEventClass == null ? (domainStoppedEventClass = classForName(stringTable[47])) : domainStoppedEventClass, this);
        context.unbind(getAllowedWebUiRequestClass == null ? (getAllowedWebUiRequestClass = classForName(stringTable[46])) : getAllowedWebUiRequestClass, this);
        EventContext eventcontext = context.getEnclosedContext();
        if (eventcontext != null) {
            eventcontext.unbind(domainDestroyedEventClass == null ? (domainDestroyedEventClass = classForName(stringTable[45])) : domainDestroyedEventClass, this);
        }
        super.unbindEvents();
    }

    /**
     * Throws ProcessException carrying the two given message arguments when the condition is
     * false.
     */
    private void assertIsTrue(boolean flag, String s, String s1) throws ProcessException {
        if (!flag) {
            throw new ProcessException(s, s1);
        } else {
            return;
        }
    }

    /**
     * Only checks when the context is an MftDomain; any other context passes without a check.
     */
    private void assertDomainStarted() throws ProcessException {
        if (context instanceof MftDomain) {
            assertIsTrue(((MftDomain) context).isStarted(), stringTable[16], stringTable[15]);
        }
    }

    /**
     * Closes any session already attached to the request before logging in again, then redirects
     * to a checked target URL. Only ProcessException is turned into a rendered login view with its
     * result. The request is marked handled in every case, including an exception that propagates.
     */
    private void processLoginRequest(WebRequest webrequest) {
        try {
            assertDomainStarted();
            RequestContext requestcontext = new RequestContext(webrequest.getRequest());
            requestcontext.closeSession();
            verifyCircumstances(webrequest, requestcontext);
            login(webrequest);
            RedirectView redirectview = new RedirectView(getUrl(webrequest));
            redirectview.render(webrequest.getRequest(), webrequest.getResponse());
        } catch (ProcessException ProcessException) {
            logger.log(Level.INFO, stringTable[8], ProcessException);
            ProcessException.setupResult(webrequest.getResponseResult());
            createLoginView(webrequest).render(webrequest.getRequest(), webrequest.getResponse());
            return;
        } finally {
            webrequest.setHandled();
        }
    }

    /**
     * Rejects the login unless every rule holds: a GET is allowed only as an auto-login, the login
     * is a valid string, plain http and https are each allowed only if enabled, and the applet UI
     * must be enabled. Example: a GET with no domain fails the first check with null message
     * arguments.
     */
    private void verifyCircumstances(WebRequest webrequest, RequestContext requestcontext) throws ProcessException {
        assertIsTrue(!isGetMethod(requestcontext) || isAutoLogin(webrequest), null, null);
        assertIsTrue(StringTools.isValidString(webrequest.getLogin()), stringTable[39], stringTable[41]);
        assertIsTrue(!isHttpScheme(requestcontext) || httpAllowed, stringTable[34], stringTable[40]);
        assertIsTrue(!isHttpsScheme(requestcontext) || httpsAllowed, stringTable[37], stringTable[36]);
        assertIsTrue(appletAllowed, stringTable[35], stringTable[38]);
    }

    /**
     * Falls back to DEFAULT_URL when the requested URL is empty or not local, so a login never
     * redirects off this server.
     */
    private String getUrl(WebRequest webrequest) {
        String s = webrequest.getUrl();
        return StringTools.isValidString(s) && isLocalUrl(s, webrequest.getRequest()) ? s : DEFAULT_URL;
    }

    /**
     * A URI with neither scheme nor authority, such as "/files/a", counts as local. "//host/x" has
     * an authority but no scheme, so it reaches the second test and fails it. An absolute http or
     * https URI is local only if its host matches the server name, ignoring case. An unparsable
     * URI is not local.
     */
    private boolean isLocalUrl(String s, HttpServletRequest httpservletrequest) {
        try {
            URI uri = new URI(s);
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return true;
            }
            return (isHttpScheme(uri.getScheme()) || isHttpsScheme(uri.getScheme())) && uri.getHost() != null && uri.getHost().equalsIgnoreCase(httpservletrequest.getServerName());
        } catch (URISyntaxException urisyntaxexception) {
            return false;
        }
    }

    /**
     * The view gets the response result, a flag saying whether the UI selection request was
     * denied, and whether lost-password support is enabled in the domain settings.
     */
    private View createLoginView(WebRequest webrequest) {
        View jstlview = new JstlView(stringTable[9]);
        jstlview.addObject(webrequest.getResponseResult());
        jstlview.addObject(stringTable[11], Boolean.valueOf((new UiSelectionRequest(FrontController.EVENT_CONTEXT)).fire().isDenied()));
        jstlview.addObject(stringTable[10], Boolean.valueOf((new ConfigurationResponder(context.getEnclosedContext())).fire().getSettings().getLostPasswordEnabled()));
        return jstlview;
    }

    /**
     * Auto-login means a GET that already carries both a domain and a login.
     */
    private boolean isAutoLogin(WebRequest webrequest) {
        return isGetMethod(webrequest.getRequestContext()) && StringTools.isValidString(webrequest.getDomain()) && StringTools.isValidString(webrequest.getLogin());
    }

    /**
     * Adds the session to the shared list before any check, so later WebDAV requests can match it
     * by remote address. Each failure type closes the session and is turned into a
     * ProcessException with its own message pair; the catch order goes from specific types to the
     * final Exception.
     */
    private void login(WebRequest webrequest) throws ProcessException {
        Session session = createSession(webrequest.getRequest(), appletSessionContext);
        session.bind(sessionClosedEventClass == null ? (sessionClosedEventClass = classForName(stringTable[24])) : sessionClosedEventClass, this);
        sessions.add(session);
        try {
            verifyConnectionPermissions(session, true);
            authenticate(session, webrequest.getLogin(), webrequest.getPassword());
            setupFilesystem(session, webrequest.getLogin(), webrequest.getPassword(), webrequest.getRequest().getScheme());
            setupHttpSession(webrequest, session);
        } catch (ConfigEventHandler ConfigEventHandler) {
            session.close();
            throw new ProcessException(stringTable[21], stringTable[31]);
        } catch (ConnectionDeniedException PermissionException) {
            session.close();
            throw new ProcessException(stringTable[25], stringTable[22]);
        } catch (ApplyTask LoginException) {
            session.close();
            throw new ProcessException(stringTable[20], stringTable[23]);
        } catch (HandleException VirtualPrimaryEntry) {
            session.close();
            throw new ProcessException(stringTable[30], stringTable[29]);
        } catch (FileSystemException VirtualSecondaryEntry) {
            session.close();
            throw new ProcessException(stringTable[18], stringTable[28]);
        } catch (SecurityException SecurityException) {
            session.close();
            throw new ProcessException(stringTable[19], stringTable[17]);
        } catch (Exception exception) {
            session.close();
            throw new ProcessException((new StringBuffer()).append(stringTable[26]).append(exception).toString(), stringTable[27]);
        }
    }

    /**
     * The three display options are set before the RequestEvent is dispatched and the initializer
     * runs, so both already find them on the session.
     */
    private Session createSession(HttpServletRequest httpservletrequest, EventContext eventcontext) {
        Session session = new ConnectionEventContext(eventcontext, new WebConnection(httpservletrequest, null, null), true);
        session.setOption(stringTable[43], redirectionUrl);
        session.setOption(stringTable[42], Boolean.valueOf(showLoginInfo));
        session.setOption(stringTable[44], Boolean.valueOf(showAccountLink));
        (new RequestEvent(eventcontext, session)).dispatch();
        (new SessionInitializer(session)).execute();
        return session;
    }

    /**
     * The flag is passed through in the request; applet logins always pass true, while WebDAV
     * passes false when its remote address already has an applet session.
     */
    private void verifyConnectionPermissions(Session session, boolean flag) throws PermissionException {
        (new ConnectionRequest(session, session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort(), flag)).dispatch();
    }

    /**
     * A success result is published only after the exchange dispatch returns normally; any
     * exception publishes a failure result first and is then rethrown unchanged.
     */
    private void authenticate(Session session, String s, String s1) throws Exception {
        try {
            (new ExchangeEvent(session, s, s1)).dispatch();
            (new LoginResultEvent(session, s, true)).publish();
        } catch (Exception exception) {
            (new LoginResultEvent(session, s, false)).publish();
            throw exception;
        }
    }

    /**
     * The parameters are login, password and request scheme. On success the file system session,
     * its current entry and the account are stored as session options.
     */
    private void setupFilesystem(Session session, String s, String s1, String s2) throws Exception {
        LoginEvent licenserequest = (new LoginEvent(session, s, s1, null)).fire();
        // a secured file system must not be exposed over plain http
        if (licenserequest.getAccount().isSecured() && isHttpScheme(s2)) {
            throw new SecurityException();
        } else {
            session.setOption(stringTable[13], licenserequest.getFileSystemSession());
            session.setOption(stringTable[14], licenserequest.getFileSystemSession().getCurrent());
            session.setOption(stringTable[12], licenserequest.getAccount());
            return;
        }
    }

    /**
     * Uses the request's own RequestContext. The marker attribute keyed by this class name is what
     * isCommandRequest later looks for; the UI token records the requested UI type.
     */
    private void setupHttpSession(WebRequest webrequest, Session session) {
        RequestContext requestcontext = webrequest.getRequestContext();
        requestcontext.setSession(session);
        requestcontext.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        requestcontext.setHttpSessionAttribute((uiTokenClass == null ? (uiTokenClass = classForName(stringTable[1])) : uiTokenClass).getName(), new UiToken(webrequest.getUiType()));
        requestcontext.setHttpSessionAttribute((authTokenClass == null ? (authTokenClass = classForName(stringTable[0])) : authTokenClass).getName(), new AuthToken(webrequest.getDomain(), webrequest.getLogin(), webrequest.getPassword()));
    }

    /**
     * A stored response result from an earlier step is copied onto the response before the command
     * runs. A ProcessException keeps its own result; any other Throwable is logged as a warning
     * and gets the same generic error key used for unexpected login failures. Both paths render
     * the login view, and the request is always marked handled.
     */
    private void proccessSessionRequest(String s, WebRequest webrequest) {
        try {
            assertDomainStarted();
            RequestContext requestcontext = new RequestContext(webrequest.getRequest());
            ResponseContext responsecontext = new ResponseContext(webrequest.getResponse());
            ResponseResult responseresult = WebTools.getResponseResult(webrequest.getRequest());
            if (responseresult != null) {
                responsecontext.setResult(responseresult);
            }
            WebMsg message = createMessage(s, requestcontext, responsecontext);
            message.execute();
        } catch (ProcessException ProcessException) {
            logger.log(Level.INFO, (new StringBuffer()).append(stringTable[32]).append(s).toString(), ProcessException);
            ProcessException.setupResult(webrequest.getResponseResult());
            createLoginView(webrequest).render(webrequest.getRequest(), webrequest.getResponse());
            return;
        } catch (Throwable Warning) {
            logger.log(Level.WARNING, (new StringBuffer()).append(stringTable[32]).append(s).toString(), Warning);
            webrequest.getResponseResult().setErrorKey(stringTable[27]);
            createLoginView(webrequest).render(webrequest.getRequest(), webrequest.getResponse());
            return;
        } finally {
            webrequest.setHandled();
        }
    }

    // the session option named by the command holds the message class to instantiate
    private WebMsg createMessage(String s, RequestContext requestcontext, ResponseContext responsecontext) throws Exception {
        // A missing option or a class without a (RequestContext, ResponseContext) constructor
        // makes this throw, which callers turn into the login view or a 503 response.
        Class class1 = (Class) requestcontext.getSession().getOption(s);
        Constructor constructor = class1.getConstructor(new Class[]{requestContextClass == null ? (requestContextClass = classForName(stringTable[7])) : requestContextClass, responseContextClass == null ? (responseContextClass = classForName(stringTable[6])) : responseContextClass});
        return (WebMsg) constructor.newInstance(new Object[]{requestcontext, responsecontext});
    }

    /**
     * Unlike the applet login, the session is not added to the shared list, and any exception
     * propagates unchanged to the caller, which closes the session.
     */
    private Session login(WebDavRequest webdavrequest) throws Exception {
        Session session = createSession(webdavrequest.getRequest(), this);
        verifyConnectionPermissions(session, !hasCorrespondedWebSession(session));
        authenticate(session, webdavrequest.getLogin(), webdavrequest.getPassword());
        setupFilesystem(session, webdavrequest.getLogin(), webdavrequest.getPassword(), webdavrequest.getRequest().getScheme());
        setupHttpSession(webdavrequest, session);
        return session;
    }

    /**
     * Iteration holds the list's own lock, because the synchronized wrapper does not lock
     * iteration by itself. When earlyExitEnabled is set, only the first stored session is
     * compared.
     */
    private boolean hasCorrespondedWebSession(Session session) {
        boolean flag = earlyExitEnabled;
        synchronized (sessions) {
            for (int i = 0; i < sessions.size(); i++) {
                Session session1 = (Session) sessions.get(i);
                if (session1.getConnection().getRemoteAddress().equals(session.getConnection().getRemoteAddress())) {
                    return true;
                }
                if (flag) {
                    break;
                }
            }

        }
        return false;
    }

    /**
     * Works on a fresh RequestContext and always records the applet UI token, whatever UI the
     * request names.
     */
    private void setupHttpSession(WebDavRequest webdavrequest, Session session) {
        RequestContext requestcontext = new RequestContext(webdavrequest.getRequest());
        requestcontext.setSession(session);
        requestcontext.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        requestcontext.setHttpSessionAttribute((uiTokenClass == null ? (uiTokenClass = classForName(stringTable[1])) : uiTokenClass).getName(), UiToken.APPLET);
        requestcontext.setHttpSessionAttribute((authTokenClass == null ? (authTokenClass = classForName(stringTable[0])) : authTokenClass).getName(), new AuthToken(webdavrequest.getDomain(), webdavrequest.getLogin(), webdavrequest.getPassword()));
    }

    /**
     * True only after a completed login has set the marker attribute and while the attached
     * session is still open.
     */
    private boolean isCommandRequest(WebRequest webrequest) {
        return webrequest.getRequest().getSession() != null && webrequest.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null && !webrequest.getRequestContext().getSession().isClosed();
    }

    /**
     * These helpers compare method and scheme names case-insensitively; a null scheme matches
     * neither.
     */
    private boolean isGetMethod(RequestContext requestcontext) {
        return GET_METHOD.equalsIgnoreCase(requestcontext.getRequest().getMethod());
    }

    private boolean isHttpScheme(RequestContext requestcontext) {
        return isHttpScheme(requestcontext.getRequest().getScheme());
    }

    private boolean isHttpScheme(String s) {
        return HTTP_SCHEME.equalsIgnoreCase(s);
    }

    private boolean isHttpsScheme(RequestContext requestcontext) {
        return isHttpsScheme(requestcontext.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String s) {
        return HTTPS_SCHEME.equalsIgnoreCase(s);
    }

    /**
     * Example: scheme "http" with httpAllowed true gives true; any other scheme gives false.
     */
    private boolean isAllowedScheme(String s) {
        return isHttpScheme(s) && httpAllowed || isHttpsScheme(s) && httpsAllowed;
    }

    /**
     * Turns a missing class into NoClassDefFoundError with the original cause. The static Class
     * fields below are filled lazily through it on first use.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    /**
     * Only a one-character array gets this extra xor with 38; longer arrays are returned
     * unchanged.
     */
    private static char[] xorChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 38;
        }
        return ac;
    }

    // decodes a string constant by xor with a repeating five-value key
    private static String decodeString(char[] ac) {
        // Position j uses key slot j % 5, so positions 0, 5, 10 and so on share one key value. The
        // array is changed in place and the result is interned.
        int i = ac.length;
        char ac1[] = ac;
        for (int j = 0; i > j; j++) {
            char c1 = ac1[j];
            int c = j % 5;
            int k = c != 0 ? c != 1 ? c != 2 ? c != 3 ? '&' : 11 : '!' : 'o' : 'd';
            ac1[j] = (char) (c1 ^ k);
        }
        return (new String(ac1)).intern();
    }

    /**
     * Filled once in the static block and compared case-insensitively against the servlet's method
     * and scheme.
     */
    private static final String GET_METHOD;
    private static final String HTTP_SCHEME;
    private static final String HTTPS_SCHEME;
    private static final String LOGIN_CMD;
    private static final String DEFAULT_URL;
    static Class webRequestClass;
    static Class webDavRequestClass;
    static Class getDomainResourcesRequestClass;
    static Class getDomainImageRequestClass;
    static Class domainStartedEventClass;
    static Class domainStoppedEventClass;
    static Class getAllowedWebUiRequestClass;
    static Class domainDestroyedEventClass;
    static Class sessionClosedEventClass;
    static Class uiTokenClass;
    static Class authTokenClass;
    static Class requestContextClass;
    static Class responseContextClass;
    /**
     * Public and mutable; it changes the login fall-through, the session scan and the flowFlag
     * toggle described at those points.
     */
    public static boolean earlyExitEnabled = false;
    private static final String stringTable[];

    static {
        // Builds the 50 entries used as message keys, option names and class names. Every entry
        // and constant goes through xorChars, then decodeString.
        String as[] = new String[50];
        HTTP_SCHEME = decodeString(xorChars(""));
        LOGIN_CMD = decodeString(xorChars(""));
        HTTPS_SCHEME = decodeString(xorChars(""));
        DEFAULT_URL = decodeString(xorChars(""));
        GET_METHOD = decodeString(xorChars(""));
        as[0] = decodeString(xorChars(""));
        as[1] = decodeString(xorChars(""));
        as[2] = decodeString(xorChars(""));
        as[3] = decodeString(xorChars(""));
        as[4] = decodeString(xorChars(""));
        as[5] = decodeString(xorChars(""));
        as[6] = decodeString(xorChars(""));
        as[7] = decodeString(xorChars(""));
        as[8] = decodeString(xorChars(""));
        as[9] = decodeString(xorChars(""));
        as[10] = decodeString(xorChars(""));
        as[11] = decodeString(xorChars(""));
        as[12] = decodeString(xorChars(""));
        as[13] = decodeString(xorChars(""));
        as[14] = decodeString(xorChars(""));
        as[15] = decodeString(xorChars(""));
        as[16] = decodeString(xorChars(""));
        as[17] = decodeString(xorChars(""));
        as[18] = decodeString(xorChars(""));
        as[19] = decodeString(xorChars(""));
        as[20] = decodeString(xorChars(""));
        as[21] = decodeString(xorChars(""));
        as[22] = decodeString(xorChars(""));
        as[23] = decodeString(xorChars(""));
        as[24] = decodeString(xorChars(""));
        as[25] = decodeString(xorChars(""));
        as[26] = decodeString(xorChars(""));
        as[27] = decodeString(xorChars(""));
        as[28] = decodeString(xorChars(""));
        as[29] = decodeString(xorChars(""));
        as[30] = decodeString(xorChars(""));
        as[31] = decodeString(xorChars(""));
        as[32] = decodeString(xorChars(""));
        as[33] = decodeString(xorChars(""));
        as[34] = decodeString(xorChars(""));
        as[35] = decodeString(xorChars(""));
        as[36] = decodeString(xorChars(""));
        as[37] = decodeString(xorChars(""));
        as[38] = decodeString(xorChars(""));
        as[39] = decodeString(xorChars(""));
        as[40] = decodeString(xorChars(""));
        as[41] = decodeString(xorChars(""));
        as[42] = decodeString(xorChars(""));
        as[43] = decodeString(xorChars(""));
        as[44] = decodeString(xorChars(""));
        as[45] = decodeString(xorChars(""));
        as[46] = decodeString(xorChars(""));
        as[47] = decodeString(xorChars(""));
        as[48] = decodeString(xorChars(""));
        as[49] = decodeString(xorChars(""));
        stringTable = as;
    }

    /**
     * Receives the current scalar settings from export.
     */
    public interface Exporter {

        void setHttpAllowed(boolean allowed);

        void setHttpsAllowed(boolean allowed);

        void setAppletAllowed(boolean allowed);

        void setRedirectionUrl(String url);

        void setShowLoginInfo(boolean show);

        void setShowAccountLink(boolean show);
    }

    /**
     * Supplies every setting read once by the constructor; the returned maps are kept as given.
     */
    public interface Importer {

        boolean getHttpAllowed();

        boolean getHttpsAllowed();

        boolean getAppletAllowed();

        String getRedirectionUrl();

        boolean getShowLoginInfo();

        boolean getShowAccountLink();

        Map getLanguages();

        Map getIcons();
    }
}
