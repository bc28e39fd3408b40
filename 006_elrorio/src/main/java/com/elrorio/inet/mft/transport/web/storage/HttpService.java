package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.ConnectionCleanupTask;
import com.elrorio.inet.ConnectionDeniedException;
import com.elrorio.inet.SessionInitializer;
import com.elrorio.inet.CredentialCheckFailure;
import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.ExpiryHandler;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.AuthenticationFailure;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ConfigEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.LoginResultEvent;
import com.elrorio.inet.ConnectionRequest;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DomainStartable;
import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.server.ConfigurationResponder;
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
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * Exports {@link MftDomain} content over HTTP.
 * <p/>
 * Provides authorized access to the Web content, resolving security restrictions and perform
 * filesystem generation and allocation.
 */
public class HttpService extends AbstractMftComponent
        implements EventContext, DomainStartable, DomainStoppable, DomainListener,
        WebRequest.Handler, GetAllowedWebUiRequest.Handler, GetDomainResourcesRequest.Handler,
        GetDomainImageRequest.Handler {
    
    private static final String GET_METHOD;
    private static final String HTTP_SCHEME;
    private static final String HTTPS_SCHEME;
    private static final String LOGIN_CMD;
    private static final String DOWNLOAD_CMD;
    private static final String DEFAULT_URL = "";

    private final EventContext impl = new CommonEventContext(context);

    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    private final String redirectionUrl;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final boolean showButtonsShortcuts;
    private final boolean showTransferType;
    private final long connectionTimeout;
    private final Map languages;
    private final Map icons;
    private final AutoLogoutTimeout autoLogoutTimeout;


    /**
     * Creates an HTTP service.
     * @param domain containing domain
     * @param importer service settings
     */
    public HttpService(MftDomain domain, HttpService.Importer importer) {
        super(domain);
        httpAllowed = importer.getHttpAllowed();
        httpsAllowed = importer.getHttpsAllowed();
        redirectionUrl = importer.getRedirectionUrl();
        showLoginInfo = importer.getShowLoginInfo();
        showAccountLink = importer.getShowAccountLink();
        showButtonsShortcuts = importer.getShowButtonsShortcuts();
        showTransferType = importer.getShowTransferType();
        connectionTimeout = importer.getConnectionTimeout();
        languages = importer.getLanguages();
        icons = importer.getIcons();
        autoLogoutTimeout = importer.getAutoLogoutTimeout();
        
        logger.log(Level.INFO, strings[47] + context);
        bindEvents();

        FrontController.EVENT_CONTEXT.bind(WebRequest.class, this);
        FrontController.EVENT_CONTEXT.bind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.bind(GetDomainImageRequest.class, this);
    }

    /**
     * Exports current service settings.
     * @param exporter service settings exporter
     */
    public void export(HttpService.Exporter exporter) {
        exporter.setHttpAllowed(httpAllowed);
        exporter.setHttpsAllowed(httpsAllowed);
    }

    /**
     * Returns the name of this context.
     * @return the name
     */
    public String getName() {
        return impl.getName();
    }

    /**
     * Returns the nested event context used to provide implicit inheritance.
     * @return the event context
     */
    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }

    /**
     * Sets the nested event context used to provide implicit inheritance.
     * @param eventContext the new event context
     */
    public void setEnclosedContext(EventContext eventContext) {
        impl.setEnclosedContext(eventContext);
    }

    /**
     * Binds the event handler to a specific type of event from a specific source.
     *
     * @param clazz the event class
     * @param source the event source
     * @param handler the handler
     */
    public void bind(Class clazz, Object source, EventHandler handler) {
        impl.bind(clazz, source, handler);
    }

    /**
     * Binds the event handler to a specific type of event from any source.
     *
     * @param clazz the event class
     * @param handler the handler
     */
    public void bind(Class clazz, EventHandler handler) {
        impl.bind(clazz, handler);
    }

    /**
     * Unbinds the event handler from a specific type of event from a specific source.
     *
     * @param clazz the event class
     * @param source the event source
     * @param handler the handler
     */
    public void unbind(Class clazz, Object source, EventHandler handler) {
        impl.unbind(clazz, source, handler);
    }

    /**
     * Unbinds the event handler from a specific type of event from any source.
     *
     * @param clazz the event class
     * @param handler the handler
     */
    public void unbind(Class clazz, EventHandler handler) {
        impl.unbind(clazz, handler);
    }

    /**
     * Returns the handlers bound to a specific type of event.
     *
     * @param clazz the event class
     * @param source the event source
     *
     * @return the handlers
     */
    public List getHandlers(Class clazz, Object source) {
        return impl.getHandlers(clazz, source);
    }

    /**
     * Returns the handlers bound to a specific type of event.
     *
     * @param clazz the event class
     *
     * @return the handlers
     */
    public List getHandlers(Class clazz) {
        return impl.getHandlers(clazz);
    }

    /**
     * Returns the options map that used to contain context-specific application data.
     *
     * @return the options map
     *
     * @see #getOption(Object)
     * @see #setOption(Object, Object)
     * @see #removeOption(Object)
     */
    public Map getOptions() {
        return impl.getOptions();
    }

    /**
     * Returns the option value for a specific option name.
     *
     * @param name the option name
     *
     * @return the option value or <code>null</code> if option doesn't exist
     *
     * @see #getOptions()
     * @see #setOption(Object, Object)
     * @see #removeOption(Object)
     */
    public Object getOption(Object name) {
        return impl.getOption(name);
    }

    /**
     * Sets the option value for a specific option name, replacing any existing value for that name.
     *
     * @param name the option name
     * @param value the value
     *
     * @see #getOptions()
     * @see #getOption(Object)
     * @see #removeOption(Object)
     */
    public void setOption(Object name, Object value) {
        impl.setOption(name, value);
    }

    /**
     * Removes an option value for a specific option name.
     *
     * @param name the option name
     *
     * @see #getOptions()
     * @see #getOption(Object)
     * @see #setOption(Object, Object)
     */
    public void removeOption(Object name) {
        impl.removeOption(name);
    }

    /**
     * Catch domain starting.
     * @param event domain started
     */
    public void handle(DomainStartedEvent event) {
        ServiceStartEvent serviceStartEvent = new ServiceStartEvent(context, toString(), null, 0, true);
        serviceStartEvent.fire();
    }

    /**
     * Handles domain stop requests and terminates all its sessions.
     * @param event domain stop event
     */
    public void handle(DomainStoppedEvent event) {
        new ConnectionCleanupTask(this).execute();

        ServiceStopEvent serviceStopEvent = new ServiceStopEvent(context, toString(), null, 0);
        serviceStopEvent.fire();
    }

    /**
     * Handles domain's destruction request by closing this service.
     * @param event domain destroyed event
     */
    public void handle(DomainDestroyedEvent event) {
        if (context == event.getDomain())
            destroy();
    }

    /**
     * Handles WEB requests.
     * @param request user request
     */
    public void handle(WebRequest request) {
        if (!(request.isAppletUi() || !context.getName().equals(request.getDomain()))) {
            String commandName = request.getRequestContext().getCommandName();

            if (LOGIN_CMD.equals(commandName)) {
                processLoginRequest(request);
                return;
            }

            if (DOWNLOAD_CMD.equals(commandName)) {
                proccessDownloadRequest(request);
                return;
            }

            if (isCommandRequest(request))
                proccessSessionRequest(commandName, request);
        }
    }

    /**
     * Identifies allowed UI's.
     * @param request allowed UI's request
     */
    public void handle(GetAllowedWebUiRequest request) {
        request.setHtmlUiAllowed(isAllowedScheme(request.getScheme()));
    }

    /**
     * Supplies the domain's language resources, falling back to the default ones.
     * @param request resources request
     */
    public void handle(GetDomainResourcesRequest request) {
        if ((request.isAppletUi() || !context.getName().equals(request.getDomain())))
            return;

        TaggedProperties properties = (TaggedProperties) languages.get(request.getLocale().getLanguage());

        if (properties == null)
            properties = (TaggedProperties) languages.get(DEFAULT_URL);

        request.setResources(properties);
    }

    /**
     * Supplies the domain's image data, if known.
     * @param request image request
     */
    public void handle(GetDomainImageRequest request) {
        if (!context.getName().equals(request.getDomainName()))
            return;
        
        byte [] imageData = (byte[]) icons.get(request.getImageName());
        
        if (imageData != null)
            request.setImageData(imageData);
        
    }

    public void destroy() {
        FrontController.EVENT_CONTEXT.unbind(WebRequest.class, this);
        FrontController.EVENT_CONTEXT.unbind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.unbind(GetDomainImageRequest.class, this);
        super.destroy();
    }

    public String toString() {
        return strings[54];
    }

    /**
     * Registers listeners.
     */
    protected void bindEvents() {
        super.bindEvents();
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(GetAllowedWebUiRequest.class, this);
        EventContext parentContext = context.getEnclosedContext();
        if (parentContext != null)
            parentContext.bind(DomainDestroyedEvent.class, this);
    }

    /**
     * Deregisters listeners.
     */
    protected synchronized void unbindEvents() {
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(GetAllowedWebUiRequest.class, this);
        EventContext parentContext = context.getEnclosedContext();
        if (parentContext != null)
            parentContext.unbind(DomainDestroyedEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Throws exception if specified condition is false.
     * @param condition condition to check
     * @param msg exception message
     * @param errorKey resource key to be used in error descriptions
     * @throws ProcessException upon specified condition failure
     */
    private void assertIsTrue(boolean condition, String msg, String errorKey)
            throws ProcessException {
        if (!condition)
            throw new ProcessException(msg, errorKey);
    }

    /**
     * Verifies whether enclosing domain is started.
     * @throws ProcessException if not
     */
    private void assertDomainStarted() throws ProcessException {
        if (context instanceof MftDomain)
            assertIsTrue(((MftDomain) context).isStarted(), strings[46], strings[45]);
    }

    /**
     * Processes login requests.
     * @param request user request
     */
    private void processLoginRequest(WebRequest request) {
        try {
            assertDomainStarted();

            RequestContext rc = new RequestContext(request.getRequest());
            rc.closeSession();

            verifyCircumstances(request, rc);

            login(request);

            new RedirectView(getUrl(request)).render(request.getRequest(), request.getResponse());
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[7], e);
            e.setupResult(request.getResponseResult());
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    /**
     * Verifies circumstances of login request that might affect login.
     * @param request login request
     * @param rc request context
     * @throws ProcessException if some circumstances might prevent from 
     * successful login
     */
    private void verifyCircumstances(WebRequest request, RequestContext rc)
            throws ProcessException {
        assertIsTrue(!isGetMethod(rc) || isAutoLogin(request), null, null);
        assertIsTrue(StringTools.isValidString(request.getLogin()), strings[19], strings[16]);
        assertIsTrue(!isHttpScheme(rc) || httpAllowed, strings[14], strings[18]);
        assertIsTrue(!isHttpsScheme(rc) || httpsAllowed, strings[15], strings[17]);
    }

    /**
     * Extracts URL from request.
     * @param request user request
     * @return URL
     */
    private String getUrl(WebRequest request) {
        String url = request.getUrl();
        return StringTools.isValidString(url) && isLocalUrl(url, request.getRequest()) ? url : DEFAULT_URL;
    }

    /**
     * Verifies whether URL is relative or points to the host the request was sent to.
     * @param url URL to check
     * @param request HTTP request
     * @return true if URL stays on this server
     */
    private boolean isLocalUrl(String url, HttpServletRequest request) {
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null && uri.getRawAuthority() == null)
                return true;
            return uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Verifies whether login request is an auto-login (i.e. a GET request
     * providing domain and user name values).
     * @param request login request
     * @return true if it is an auto-login
     */
    private boolean isAutoLogin(WebRequest request) {
        return isGetMethod(request.getRequestContext()) &&
                StringTools.isValidString(request.getDomain()) &&
                StringTools.isValidString(request.getLogin());
    }

    /**
     * Creates a login view.
     * @param request user request
     * @return login view instance
     */
    private View createLoginView(WebRequest request) {
        View view = new JstlView(strings[51]);
        view.addObject(request.getResponseResult());
        view.addObject(strings[53],
                Boolean.valueOf(new UiSelectionRequest(FrontController.EVENT_CONTEXT).
                        fire().isDenied()));
        view.addObject(strings[52],
                Boolean.valueOf(new ConfigurationResponder(context.getEnclosedContext()).
                        fire().getSettings().getLostPasswordEnabled()));
        return view;
    }

    /**
     * Logins and store session info into HTTP session.
     * @param request user request
     * @throws ProcessException upon login failures 
     */
    private void login(WebRequest request) throws ProcessException {
        Session s = createSession(request.getRequest());
        try {
            verifyConnectionPermissions(s);
            authenticate(s, request.getLogin(), request.getPassword());
            setupFilesystem(s, request);
            setupHttpSession(request, s);
        } catch (ConfigEventHandler cee) {
            s.close();
            throw new ProcessException(strings[42], strings[34]);
        } catch (AuthenticationFailure afe) {
            s.close();
            throw new ProcessException(strings[27], strings[26]);
        } catch (CredentialCheckFailure ale) {
            s.close();
            throw new ProcessException(strings[38], strings[29]);
        } catch (ConnectionDeniedException cde) {
            s.close();
            throw new ProcessException(strings[35], strings[37]);
        } catch (ExpiryHandler ee) {
            s.close();
            throw new ProcessException(strings[41], strings[40]);
        } catch (HandleException vpee) {
            s.close();
            throw new ProcessException(strings[39], strings[36]);
        } catch (FileSystemException vsee) {
            s.close();
            throw new ProcessException(strings[30], strings[31]);
        } catch (SecurityException se) {
            s.close();
            throw new ProcessException(strings[28], strings[33]);
        } catch (Exception e) {
            s.close();
            throw new ProcessException(strings[32] + e, strings[13]);
        }
    }

    /**
     * Creates and initializes communication session.
     * @param request user request
     * @return the session instance
     */
    private Session createSession(HttpServletRequest request) {
        Session result = new ConnectionEventContext(this,
                new WebConnection(request, null, null), true);

        result.setOption(strings[25], redirectionUrl);
        result.setOption(strings[22], showLoginInfo);
        result.setOption(strings[21], showAccountLink);
        result.setOption(strings[24], showButtonsShortcuts);
        result.setOption(strings[20], new Long(connectionTimeout));
        result.setOption(strings[23], showTransferType);

        new RequestEvent(this, result).execute();
        new SessionInitializer(result).execute();

        return result;
    }

    /**
     * Uses <code>ConnectionRequest</code> for verification.
     * @param s the session
     * @throws PermissionException if connection is denied
     */
    private void verifyConnectionPermissions(Session s) throws PermissionException {
        new ConnectionRequest(
                s,
                s.getConnection().getRemoteAddress(),
                s.getConnection().getRemotePort(),
                true
        ).dispatch();
    }

    /**
     * Authenticates user.
     * @param s the session
     * @param un user-name
     * @param pw user password
     * @throws Exception for any authentication errors
     */
    private void authenticate(Session s, String un, String pw) throws Exception {
        try {
            new ExchangeEvent(s, un, pw).dispatch();
            new LoginResultEvent(s, un, true).publish();
        } catch (Exception e) {
            new LoginResultEvent(s, un, false).publish();
            throw e;
        }
    }

    /**
     * Initializes user virtual filesystem by loading its permissions.
     * @param s the session
     * @param request user request
     * @throws Exception for any unresolved vfs-related problems
     */
    private void setupFilesystem(Session s, WebRequest request) throws Exception {
        LoginEvent lrh = new LoginEvent(s, request.getLogin(), request.getPassword(), null).fire();
        if (lrh.getAccount().isSecured() && isHttpScheme(request.getRequestContext()))
            throw new SecurityException();
        s.setOption(strings[6], lrh.getFileSystemSession());
        s.setOption(strings[4], lrh.getAccount());
        s.setOption(strings[5], lrh.getGroup());
    }

    /**
     * Initializes session context.
     * @param request user request
     * @param s the session instance
     */
    private void setupHttpSession(WebRequest request, Session s) {
        RequestContext rc = request.getRequestContext();
        rc.setSession(s);
        rc.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);

        UiToken ui = new UiToken(request.getUiType());
        rc.setHttpSessionAttribute(UiToken.class.getName(), ui);

        AuthToken at = new AuthToken(request.getDomain(), request.getLogin(), request.getPassword());
        rc.setHttpSessionAttribute(AuthToken.class.getName(), at);

        if (autoLogoutTimeout != null) {
            AutoLogoutToken alt = new AutoLogoutToken(
                    autoLogoutTimeout.getValue(),
                    autoLogoutTimeout.getCancelTimeout());
            rc.setHttpSessionAttribute(AutoLogoutToken.class.getName(), alt);
        }
    }

    /**
     * Sends file requested from Email.
     * @param request user request
     */
    private void proccessDownloadRequest(WebRequest request) {
        Session session = null;

        try {
            assertDomainStarted();

            RequestContext rc = new RequestContext(request.getRequest());
            ResponseContext rre = new ResponseContext(request.getResponse());

            session = createSession(request.getRequest());

            new EmailFileDownloadMsg(session, rc, rre, context).execute();
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[8], e);
            request.getResponse().setStatus(403);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[8], e);
            request.getResponse().setStatus(500);
        } finally {
            if (session != null)
                session.close();
            request.setHandled();
        }
    }

    /**
     * Processes session requests that should be handled right after session
     * establishment.
     * @param commandName to be processed
     * @param request user request
     */
    private void proccessSessionRequest(String commandName, WebRequest request) {
        try {
            assertDomainStarted();

            RequestContext rc = new RequestContext(request.getRequest());
            ResponseContext rre = new ResponseContext(request.getResponse());

            ResponseResult newRr = WebTools.getResponseResult(request.getRequest());
            if (newRr != null)
                rre.setResult(newRr);

            createMessage(commandName, rc, rre).execute();
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[12] + commandName, e);
            e.setupResult(request.getResponseResult());
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[12] + commandName, t);
            request.getResponseResult().setErrorKey(strings[13]);
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    /**
     * Creates a command-specific request, so that it can be processed.
     *
     * @param cmd command to process
     * @param rc request context
     * @param rre response context
     *
     * @return created command message
     * @throws Exception upon any underlying errors
     */
    private WebMsg createMessage(String cmd, RequestContext rc, ResponseContext rre) throws Exception {
        Class messageClass = (Class) rc.getSession().getOption(cmd);
        return (WebMsg) messageClass.getConstructor(new Class[]{
                RequestContext.class,
                ResponseContext.class
        }).newInstance(new Object[]{rc, rre});
    }

    /**
     * Verifies whether HTTP request refers an running session.
     * @param request user request
     * @return true if it refers session
     */
    private boolean isCommandRequest(WebRequest request) {
        return request.getRequest().getSession() != null &&
                request.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null &&
                !request.getRequestContext().getSession().isClosed();
    }

    /**
     * Verifies whether specified HTTP request context implies GET method.
     * @param context HTTP request context
     * @return true if context has GET method specified
     */
    private boolean isGetMethod(RequestContext context) {
        return GET_METHOD.equalsIgnoreCase(context.getRequest().getMethod());
    }

    /**
     * Verifies whether specified HTTP request context implies HTTP scheme.
     * @param context HTTP request context
     * @return true if context has HTTP scheme specified.
     */
    private boolean isHttpScheme(RequestContext context) {
        return isHttpScheme(context.getRequest().getScheme());
    }

    private boolean isHttpScheme(String scheme) {
        return HTTP_SCHEME.equalsIgnoreCase(scheme);
    }

    /**
     * Verifies whether specified HTTP request context implies HTTPS scheme.
     * @param context HTTP request context
     * @return true if context has HTTPS scheme specified.
     */
    private boolean isHttpsScheme(RequestContext context) {
        return isHttpsScheme(context.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return HTTPS_SCHEME.equalsIgnoreCase(scheme);
    }
    
    private boolean isAllowedScheme(String scheme) {
        return isHttpScheme(scheme) && httpAllowed || 
                isHttpsScheme(scheme) && httpsAllowed;
    }

    static {
        String[] table = new String[55];
        LOGIN_CMD = decode(prepare(""));
        GET_METHOD = decode(prepare(""));
        HTTP_SCHEME = decode(prepare(""));
        HTTPS_SCHEME = decode(prepare(""));
        DOWNLOAD_CMD = decode(prepare(""));
        table[0] = decode(prepare(""));
        table[1] = decode(prepare(""));
        table[2] = decode(prepare(""));
        table[3] = decode(prepare(""));
        table[4] = decode(prepare(""));
        table[5] = decode(prepare(""));
        table[6] = decode(prepare(""));
        table[7] = decode(prepare(""));
        table[8] = decode(prepare(""));
        table[9] = decode(prepare(""));
        table[10] = decode(prepare(""));
        table[11] = decode(prepare(""));
        table[12] = decode(prepare(""));
        table[13] = decode(prepare(""));
        table[14] = decode(prepare(""));
        table[15] = decode(prepare(""));
        table[16] = decode(prepare(""));
        table[17] = decode(prepare(""));
        table[18] = decode(prepare(""));
        table[19] = decode(prepare(""));
        table[20] = decode(prepare(""));
        table[21] = decode(prepare(""));
        table[22] = decode(prepare(""));
        table[23] = decode(prepare(""));
        table[24] = decode(prepare(""));
        table[25] = decode(prepare(""));
        table[26] = decode(prepare(""));
        table[27] = decode(prepare(""));
        table[28] = decode(prepare(""));
        table[29] = decode(prepare(""));
        table[30] = decode(prepare(""));
        table[31] = decode(prepare(""));
        table[32] = decode(prepare(""));
        table[33] = decode(prepare(""));
        table[34] = decode(prepare(""));
        table[35] = decode(prepare(""));
        table[36] = decode(prepare(""));
        table[37] = decode(prepare(""));
        table[38] = decode(prepare(""));
        table[39] = decode(prepare(""));
        table[40] = decode(prepare(""));
        table[41] = decode(prepare(""));
        table[42] = decode(prepare(""));
        table[43] = decode(prepare(""));
        table[44] = decode(prepare(""));
        table[45] = decode(prepare(""));
        table[46] = decode(prepare(""));
        table[47] = decode(prepare(""));
        table[48] = decode(prepare(""));
        table[49] = decode(prepare(""));
        table[50] = decode(prepare(""));
        table[51] = decode(prepare(""));
        table[52] = decode(prepare(""));
        table[53] = decode(prepare(""));
        table[54] = decode(prepare(""));
        strings = table;
    }

    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    /**
     * Restores a masked string using a repeating XOR key.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] strings;

    /**
     * Service exporter contract.
     */
    public interface Exporter {
        void setHttpAllowed(boolean httpAllowed);
        void setHttpsAllowed(boolean httpsAllowed);
    }

    /**
     * Service importer contract.
     */
    public interface Importer {
        boolean getHttpAllowed();
        boolean getHttpsAllowed();
        String  getRedirectionUrl();
        boolean getShowLoginInfo();
        boolean getShowAccountLink();
        boolean getShowButtonsShortcuts();
        long    getConnectionTimeout();
        Map     getLanguages();
        Map     getIcons();
        AutoLogoutTimeout getAutoLogoutTimeout();
        boolean getShowTransferType();
    }
}
