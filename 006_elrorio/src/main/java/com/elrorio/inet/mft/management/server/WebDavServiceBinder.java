/*
 * Answers service-management events for a WebDavService: it builds a running service from a
 * descriptor and configuration, turns a running service back into a descriptor, supplies default
 * or per-domain configuration, and rejects certain bind requests. The constructor registers this
 * object with the event context, and the context then dispatches requests to the synchronized
 * handler methods. All of them share static state that is built once: a property set and default
 * configuration made in the static initializer, plus Class handles that are loaded by name from
 * the strings table on first use. The main path runs handleServiceRequest, then permission check,
 * then configuration resolution, then an adapter, then createService, which registers every
 * message handler on the new service.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.security.SecurityEventHandler;
import com.elrorio.inet.mft.transport.FileEventHandler;
import com.elrorio.inet.mft.transport.TransferEventHandler;


import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.ConnectionEventHandler;
import com.elrorio.inet.mft.transport.FileTransferPermissionHandler;
import com.elrorio.inet.mft.transport.KeyAuthHandler;
import com.elrorio.inet.mft.transport.LoginEventHandler;
import com.elrorio.inet.mft.transport.PermissionHandler;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AppletUiMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.CopyMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.DeleteMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.GetMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MkcolMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MoveMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.OptionsMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PropfindMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.ProppatchMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PutMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.RefreshMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.SwitchUiMsgHandler;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.logging.Level;

/**
 * One object implements several request interfaces, so one event context can route service
 * creation, descriptor export, configuration lookup, session binding and class lookup to the same
 * instance. Each public handler is synchronized on that instance.
 */
public class WebDavServiceBinder extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ServiceCreateHandler, SessionBindHandler, ConfigurationRequest.Handler, ClassProvideRequest.Handler {
  /**
   * The shell passed as the second resource argument when defaultConfiguration is built in the
   * static initializer. It is built from a decoded string when the class loads.
   */
  private static final ByteArrayShell configShell = new ByteArrayShell(decodeString(toXorChars("")));
  /**
   * Filled with key/value pairs by the static initializer before defaultConfiguration is created.
   * handleServiceRequest also passes it to correctLanguages, so its contents affect every resolved
   * configuration, not only the default one.
   */
  private static final TaggedProperties configProperties = new TaggedProperties();
  /**
   * Assigned exactly once, at the end of the static initializer, after configProperties is
   * complete. It is the fallback in handleServiceRequest and handleConfigEvent, and
   * provideConfiguration returns it directly.
   */
  private static final WebDavConfiguration defaultConfiguration;

  // Classes resolved lazily by name on first use
  static Class commonEntityClass;
  /**
   * Each field below starts as null. The first expression that reads it stores the result of
   * truncate(strings[i]), and later reads reuse that stored Class. Each field is tied to one fixed
   * index: configurationClass to 2, descriptorClass to 0, uiEventClass to 7, sessionEventClass to
   * 6, logoutEventClass to 8, accountEventClass to 5 and messageHandlerEventClass to 4.
   * commonEntityClass uses index 1.
   */
  static Class configurationClass;
  static Class descriptorClass;
  static Class uiEventClass;
  static Class sessionEventClass;
  static Class logoutEventClass;
  static Class accountEventClass;
  static Class messageHandlerEventClass;

  /**
   * Runs once when the class is initialized, before any instance exists. Every setProperty call
   * must finish before defaultConfiguration is built, because that configuration takes
   * configProperties as its only property set.
   */
  static
  {
    // Each call decodes a key and a value with the same five-character XOR key. Both strings are
    // interned, so matching keys share one instance. If a key repeats, the later setProperty call
    // decides the stored value, provided TaggedProperties behaves like java.util.Properties.
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    configProperties.setProperty(decodeString(toXorChars("")),
                                 decodeString(toXorChars("")));
    // Wraps the single property set in a one-element array together with configShell, an empty
    // string argument and three boolean flags. After this point the object is shared by every
    // binder instance in the JVM.
    defaultConfiguration = new WebDavConfiguration(
      new TaggedProperties[] {configProperties},
      configShell, true, "", true, true
    );
  }

  /**
   * A lookup table read only by index. Index 0 names the descriptor class and index 1 the service
   * class, both checked with equals. Index 2 names the configuration class, 3 is the warning log
   * message, and 4 names the event class used for every message handler. Indexes 5 to 8 name the
   * four event classes bound in bindEvents.
   */
  private static final String[] strings = new String[] {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
  };

  /**
   * fileFactory and prefix go unchanged to AbstractServiceHandler.
   */
  public WebDavServiceBinder(EventContext eventContext, String prefix, DataFileFactory fileFactory)
  {
    super(eventContext, prefix, fileFactory);
    // Registration happens in the constructor, so the instance starts receiving events from
    // eventContext as soon as construction returns.
    bindEvents();
  }

  /**
   * Builds a running service for a request whose descriptor class matches exactly. The result goes
   * into the event as either a component or an error, and nothing is thrown to the caller.
   */
  public synchronized void handleServiceRequest(ServiceRequest event)
  {
    // Requests for other descriptor types are left untouched, so another binder on the same
    // context can answer them. isHandled compares classes with equals, so a subclass of the
    // expected descriptor class is not accepted.
    if (!isHandled(event.getDescriptor())) {
      return;
    }

    // Any failure after this point is turned into an error result on the event. That includes the
    // NoClassDefFoundError that truncate throws when a class name cannot be loaded.
    try {
      // The permission is checked against the service class itself. A PermissionException here
      // skips the service construction below and lands in the first catch.
      checkPermission(event, commonEntityClass == null ? commonEntityClass = truncate(strings[1]) : commonEntityClass);

      // The cast is valid only because isHandled has already confirmed the descriptor's exact
      // class.
      WebDavServiceDescriptor descriptor = (WebDavServiceDescriptor)event.getDescriptor();
      // Looks up the configuration for this request by the configuration class and falls back to
      // the static default. The cast assumes that the result is always a WebDavConfiguration.
      WebDavConfiguration configuration = (WebDavConfiguration)resolveConfiguration(event, configurationClass == null ? configurationClass = truncate(strings[2]) : configurationClass, defaultConfiguration);
      // Adjusts language settings on whichever configuration was resolved, using the shared
      // property set built at class load.
      configuration.correctLanguages(configProperties);

      // The adapter combines configuration and descriptor into the importer that the WebDavService
      // constructor reads from.
      WebDavServiceAdapter importer = WebDavServiceAdapter.of(configuration, descriptor);
      // The service is created for the domain carried by the request, and the wired service
      // becomes the event's component.
      event.setComponent(createService(event.getDomain(), importer));
    } catch (PermissionException e) {
      // A permission denial is reported with its own result type instead of a generic error, and
      // it is not logged.
      event.setError(new PermissionDeniedResult());
    } catch (Throwable exception) {
      // Every other Throwable, including Errors, is logged at WARNING with the fixed message from
      // strings[3] and then attached to the event. No exception escapes this method.
      logger2.log(Level.WARNING, strings[3], exception);
      event.setError(new ErrorResult(exception));
    }
  }

  /**
   * Works in the opposite direction to handleServiceRequest: it starts from a live service and
   * produces the descriptor that describes it.
   */
  public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event)
  {
    // Only commands whose class equals the service class exactly are handled. Any other component
    // leaves the event's descriptor unchanged.
    if (!isWebDavRequest(event.getCommand())) {
      return;
    }

    // This cast is safe only if the class loaded from strings[1] is WebDavService or a subclass,
    // because isWebDavRequest checks that class and not WebDavService directly.
    WebDavService service = (WebDavService)event.getCommand();
    // The service writes its state into a fresh empty adapter, and the adapter then exposes the
    // resulting descriptor.
    WebDavServiceAdapter adapter = WebDavServiceAdapter.createEmpty();
    service.export(adapter);

    event.setDescriptor(adapter.getDescriptor());
  }

  /**
   * Sends the bind request to denyIfMatches with both the descriptor class and the service class.
   * Any decision to deny comes from that inherited method.
   */
  public synchronized void onEvent(BindRequest event)
  {
    denyIfMatches(event, descriptorClass == null ? descriptorClass = truncate(strings[0]) : descriptorClass, commonEntityClass == null ? commonEntityClass = truncate(strings[1]) : commonEntityClass);
  }

  /**
   * Hands out the same static default configuration object for every request, regardless of
   * domain.
   */
  public synchronized void provideConfiguration(ConfigurationRequest requestEvent)
  {
    requestEvent.setConfiguration(defaultConfiguration);
  }

  /**
   * Unlike provideConfiguration, this loads the configuration stored for the request's domain,
   * falls back to the static default, and adds the result to the request instead of replacing it.
   */
  public synchronized void handleConfigEvent(ServiceCreateRequest requestEvent2)
  {
    requestEvent2.addConfiguration(loadConfiguration(requestEvent2.getDomain(), defaultConfiguration));
  }

  /**
   * Session binding reuses the same configuration class as handleServiceRequest, so both paths
   * agree on which configuration type applies.
   */
  public synchronized void handleRequest(SessionBindRequest event)
  {
    applyConfiguration(event, configurationClass == null ? configurationClass = truncate(strings[2]) : configurationClass);
  }

  /**
   * Tells the requester which concrete class this binder creates. That class is the same one used
   * for the permission check and the descriptor-export match.
   */
  public synchronized void provideServiceClass(ClassProvideRequest event)
  {
    event.setServiceClass(commonEntityClass == null ? commonEntityClass = truncate(strings[1]) : commonEntityClass);
  }

  /**
   * Called from the constructor. The inherited bindings are registered first, then this binder
   * adds four more event classes, each routed to this instance.
   */
  protected void bindEvents()
  {
    super.bindEvents();

    // Reading a lazy class field here loads the named class during construction. A bad name
    // therefore fails the constructor with NoClassDefFoundError.
    context.bind(uiEventClass == null ? uiEventClass = truncate(strings[7]) : uiEventClass, this);
    context.bind(sessionEventClass == null ? sessionEventClass = truncate(strings[6]) : sessionEventClass, this);
    context.bind(logoutEventClass == null ? logoutEventClass = truncate(strings[8]) : logoutEventClass, this);
    context.bind(accountEventClass == null ? accountEventClass = truncate(strings[5]) : accountEventClass, this);
  }

  /**
   * An exact class match on the descriptor, used as the first gate in handleServiceRequest.
   */
  protected boolean isHandled(ServiceDescriptor descriptor2) {
    return (descriptorClass == null ? descriptorClass = truncate(strings[0]) : descriptorClass).equals(descriptor2.getClass());
  }

  /**
   * An exact class match on the component, used as the gate in handleDescriptorEvent.
   */
  private boolean isWebDavRequest(AbstractMftComponent descriptor) {
    return (commonEntityClass == null ? commonEntityClass = truncate(strings[1]) : commonEntityClass).equals(descriptor.getClass());
  }

  /**
   * Creates the service and registers every message handler under the single event class from
   * strings[4]. Handlers go through two calls, bind and bindAppletSessionEvent, and the code does
   * not show how WebDavService dispatches on either one. Handlers are added in source order, so
   * check how WebDavService dispatches before reordering them.
   */
  private WebDavService createService(MftDomain engine, WebDavService.Importer importer) {
    WebDavService service = new WebDavService(engine, importer);
    // The nine handlers registered here through bind are CopyMsgHandler, DeleteMsgHandler,
    // GetMsgHandler, MkcolMsgHandler, MoveMsgHandler, OptionsMsgHandler, PropfindMsgHandler,
    // ProppatchMsgHandler and PutMsgHandler, one new instance each.
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new CopyMsgHandler());
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new DeleteMsgHandler());
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new GetMsgHandler());
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new MkcolMsgHandler());
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new MoveMsgHandler());
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new OptionsMsgHandler());
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new PropfindMsgHandler());
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new ProppatchMsgHandler());
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new PutMsgHandler());
    // The connection handler goes through bind here. A second, separate instance goes through
    // bindAppletSessionEvent below, so the two registrations share no state.
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new ConnectionEventHandler(engine));
    // The handlers registered from here through ChangePasswordHandler go only through
    // bindAppletSessionEvent.
    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new SwitchUiMsgHandler());
    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new AppletUiMsgHandler());
    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new RefreshMsgHandler());
    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new ConnectionEventHandler(engine));

    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new LogoutHandler());
    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new ManageAccountHandler());

    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new ManageUsersHandler());

    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new ManageVirtualPathsHandler());
    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new ChangePasswordHandler());

    // One PermissionHandler instance is registered through both bind and bindAppletSessionEvent,
    // so both registrations reach the same object and any state it holds.
    PermissionHandler permissionHandler = new PermissionHandler(engine);
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, permissionHandler);
    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, permissionHandler);

    // CommandEventHandler and LoginEventHandler are registered only through bind.
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new CommandEventHandler(engine));
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new LoginEventHandler(engine));

    // The transfer-permission handler is registered only through bind.
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new FileTransferPermissionHandler(engine));

    // Like permissionHandler, one KeyAuthHandler instance is registered through both bind and
    // bindAppletSessionEvent.
    KeyAuthHandler keyHandler = new KeyAuthHandler(engine);
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, keyHandler);
    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, keyHandler);

    // The security handler is registered only through bindAppletSessionEvent.
    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new SecurityEventHandler(engine));

    // A single FileEventHandler instance is shared by both registration calls below.
    FileEventHandler transferAuthHandler = new FileEventHandler(engine);

    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, transferAuthHandler);
    service.bindAppletSessionEvent(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, transferAuthHandler);
    // The last handler registered. It goes only through bind.
    service.bind(messageHandlerEventClass == null ? messageHandlerEventClass = truncate(strings[4]) : messageHandlerEventClass, new TransferEventHandler(engine));

    // The returned service is fully wired. handleServiceRequest stores it as the event's
    // component.
    return service;
  }

  /**
   * Loads a class by fully qualified name. A checked ClassNotFoundException becomes an unchecked
   * NoClassDefFoundError with the original exception kept as its cause, so callers such as the
   * lazy field initializers need no throws clause.
   */
  static Class truncate(String name) { try
    {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // initCause returns Throwable, so the cast restores the NoClassDefFoundError type for the
      // throw. The error message is empty, and the missing name appears only in the cause.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Prepares a string for decodeString by copying it into a char array.
   */
  private static char[] toXorChars(String rawString) {
      char[] rawChars = rawString.toCharArray();
      // Only a one-character input gets the extra XOR with 'a'. Inputs of any other length come
      // back unchanged, so decodeString then applies only its own key.
      if (rawChars.length == 1) {
          // XOR with the same key again undoes this step, so it is symmetric.
          rawChars[0] = ((char) (rawChars[0] ^ 'a'));
      }
      return rawChars;
  }

  // XOR with a repeating five-character key
  private static String decodeString(char[] encodedChars) {
      // Each position i uses key character i % 5. For example, i = 7 gives 7 % 5 = 2 and uses the
      // quote character, and i = 5 wraps back to '<'.
      for (int i = 0, n = encodedChars.length; i < n; i++) {
          char keyChar;
          switch (i % 5) {
              case 0:
                  keyChar = '<';
                  break;
              case 1:
                  keyChar = 'r';
                  break;
              case 2:
                  keyChar = '\'';
                  break;
              case 3:
                  keyChar = '\u0013';
                  break;
              default:
                  keyChar = 'a';
                  break;
          }
          // The array is overwritten in place. The caller's array holds the decoded characters
          // afterwards, and applying the same key again would restore the input.
          encodedChars[i] = ((char) (encodedChars[i] ^ keyChar));
      }

      // Interning makes equal decoded strings share one pooled instance. As a result, the keys set
      // in the static initializer and the names in strings are canonical String objects.
      return new String(encodedChars).intern();
  }
}
