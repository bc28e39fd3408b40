/*
 * Manages a WebDavService type on the server by answering requests and events from the event bus:
 * service creation, export, access checks, configuration requests and queries, start events and
 * read requests. Creation checks that the descriptor class matches, checks permission, resolves a
 * configuration with a built-in default as fallback, and joins that configuration and the
 * descriptor in a WebDavAdapter. It then builds a WebDavService from the adapter and binds a fixed
 * set of message handlers to it. The default configuration and its language table are static and
 * built once at class load. Several Class references are looked up by name on first use and kept
 * in static fields that all instances share, and every public handler is synchronized on the
 * instance.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.transport.FileHandler;
import com.elrorio.inet.mft.transport.InfoHandler;
import com.elrorio.inet.mft.transport.ListHandler;
import com.elrorio.inet.mft.transport.LockHandler;
import com.elrorio.inet.mft.transport.QuotaHandler;
import com.elrorio.inet.mft.transport.SessionHandler;

import com.elrorio.inet.ReadRequest;
import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorRequest;
import com.elrorio.inet.mft.management.client.gui.ServiceEventListener;
import com.elrorio.inet.mft.transport.LoginHandler;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.PublicKeyEventHandler;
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
 * Members used here but not declared here, such as eventBus, logger, checkPermission,
 * resolveConfiguration, applyDefaults, denyIfMatching and saveConfiguration, come from the
 * supertypes.
 */
public class WebDavServiceManager extends AbstractService implements ServiceEventListener, ServiceRequestHandler {

  /*
   * Raw data of the default configuration.
   */
  private static final ByteArrayShell configBytes;

  /*
   * Default language properties; also used to correct
   * the languages of a resolved configuration.
   */
  private static final TaggedProperties languageProperties;

  /*
   * Default configuration used when there is no actual config.
   */
  private static final WebDavConfiguration defaultConfiguration;


  static {
    // Static initializers run in textual order, so this block runs before encodedStrings at the
    // end of the class is assigned. Code here must not read encodedStrings, which would still be
    // null at this point.
    configBytes = new ByteArrayShell(decryptString(toXorChars("")));  // default config bytes
    // The table is filled below with key/value pairs, each made by passing a literal through
    // toXorChars and then decryptString. The same table becomes the only language set of
    // defaultConfiguration and is the reference that correctLanguages receives on every creation
    // request.
    languageProperties = new TaggedProperties();
    // creating default language properties
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));
    // This is the last entry. defaultConfiguration is built from the table right after this, so
    // any new entry must be set before that statement.
    languageProperties.setProperty(decryptString(toXorChars("")), decryptString(toXorChars("")));

    // создаем конфиг по умолчанию из языковых свойств и байтов конфига
    defaultConfiguration = new WebDavConfiguration(new TaggedProperties[]{languageProperties}, configBytes, true, "", true, true);
  }



  /**
   * Passes context, name and factory to AbstractService and then binds this instance to its event
   * classes. Because the overridable registerListeners runs inside the constructor, an override in
   * a subclass executes before that subclass's own field initializers.
   */
  public WebDavServiceManager(EventContext ctx, String name, DataFileFactory factory) {
    super(ctx, name, factory);
    registerListeners();
  }


  // команда на создание сервиса
  public synchronized void handleServiceRequest(ServiceRequest request) {
    // Descriptors whose class is not exactly descriptorClass, including subclasses, end handling
    // here. The request is left as it came, with neither setResponse nor setFailure called.
    if (!isSupported(request.getServiceDescriptor())) {
      return;
    }

    try {
      // messageClass is resolved on first use. A PermissionException from checkPermission becomes
      // a PermissionDeniedResponse below. A failed class lookup raises NoClassDefFoundError from
      // truncate, which the Throwable branch turns into an ErrorResponse.
      checkPermission(request, messageClass == null ? (messageClass = truncate(encodedStrings[1])) : messageClass);
      // The cast depends on isSupported having matched descriptorClass. If it fails, the
      // ClassCastException goes to the Throwable branch.
      WebDavServiceDescriptor sd = (WebDavServiceDescriptor) request.getServiceDescriptor();
      // defaultConfiguration is passed as the fallback. The result is cast, so
      // resolveConfiguration must hand back a WebDavConfiguration for this configuration class.
      WebDavConfiguration config = (WebDavConfiguration) resolveConfiguration(request, configurationClass == null ? (configurationClass = truncate(encodedStrings[8])) : configurationClass, defaultConfiguration);
      // Languages are corrected against the static table on each request. This happens before
      // WebDavAdapter.create receives config.
      config.correctLanguages(languageProperties);
      // The adapter is later passed to createService as its WebDavService.Importer, so it must
      // stay assignable to that type.
      WebDavAdapter adapter = WebDavAdapter.create(config, sd);
      MftDomain domain = request.getSession();
      // The response is set only on this success path. Each failure path sets a failure instead,
      // so a supported request always gets exactly one of the two.
      request.setResponse(createService(domain, adapter));
    } catch (PermissionException e) {
      request.setFailure(new PermissionDeniedResponse());
    } catch (Throwable t) {
      // The warning uses the message text at encodedStrings[7] and attaches the throwable. Errors
      // such as NoClassDefFoundError or ClassCastException also arrive here, because the catch
      // takes any Throwable.
      logger.log(Level.WARNING, encodedStrings[7], t);
      request.setFailure(new ErrorResponse(t));
    }
  }


  /**
   * Turns a running service back into a descriptor. A default adapter is filled by service.export
   * and its descriptor is then put on the request.
   */
  public synchronized void handleExport(ServiceDescriptorRequest request) {
    // Services whose class is not exactly messageClass are skipped without touching the request.
    // This check is also what makes the cast on the next line hold.
    if (!isMessageOfType(request.getService())) {
      return;
    }
    WebDavService service = (WebDavService) request.getService();
    WebDavAdapter adapter = WebDavAdapter.createDefault();
    service.export(adapter);
    request.setDescriptor(adapter.getDescriptor());
  }


  // проверка разрешений
  public synchronized void onEventNotice(ServiceAccessCheck accessCheck) {
    // Both class references are resolved on first use and handed to denyIfMatching. A failed
    // lookup throws NoClassDefFoundError here, and nothing in this method catches it.
    denyIfMatching(accessCheck, descriptorClass == null ? (descriptorClass = truncate(encodedStrings[0])) : descriptorClass, messageClass == null ? (messageClass = truncate(encodedStrings[1])) : messageClass);
  }


  // вернуть встроенный конфиг
  public synchronized void onConfigRequest(ConfigRequest request) {
    // Every caller receives the same static instance built in the class initializer.
    request.setConfiguration(defaultConfiguration);
  }


  // дополнить пришедший конфиг конфигом по умолчанию
  public synchronized void onConfigQuery(ConfigQuery configQuery) {
    // The incoming configuration goes first and the built-in default second. Whatever
    // applyDefaults returns replaces the configuration on the query.
    configQuery.setConfiguration(applyDefaults(configQuery.getConfiguration(), defaultConfiguration));
  }


  public synchronized void onStartEvent(DomainConfigurationWriter writer) {
    // Hands the writer the configuration class, resolving it on first use and sharing the cached
    // value with handleServiceRequest.
    saveConfiguration(writer, configurationClass == null ? (configurationClass = truncate(encodedStrings[8])) : configurationClass);
  }


  public synchronized void onReadRequest(ReadRequest request) {
    // Answers with messageClass. This is the same cached reference that isMessageOfType and
    // checkPermission use, so all of them agree on one class.
    request.setMessageClass(messageClass == null ? (messageClass = truncate(encodedStrings[1])) : messageClass);
  }


  protected void registerListeners() {
    // The inherited bindings are made first. The four bindings below add this instance for the
    // event classes named by encodedStrings entries 5, 3, 4 and 6.
    super.registerListeners();
    eventBus.bind(sessionEventClass == null ? (sessionEventClass = truncate(encodedStrings[5])) : sessionEventClass, this);
    eventBus.bind(uiEventClass == null ? (uiEventClass = truncate(encodedStrings[3])) : uiEventClass, this);
    eventBus.bind(refreshEventClass == null ? (refreshEventClass = truncate(encodedStrings[4])) : refreshEventClass, this);
    eventBus.bind(logoutEventClass == null ? (logoutEventClass = truncate(encodedStrings[6])) : logoutEventClass, this);
  }


  // проверка на поддержку переданного дескриптора данным сервисом
  protected boolean isSupported(ServiceDescriptor descriptor) {
    // Compares classes for exact equality, so a subclass of the expected descriptor does not
    // match. A null descriptor throws NullPointerException from getClass.
    return (descriptorClass == null ? (descriptorClass = truncate(encodedStrings[0])) : descriptorClass).equals(descriptor.getClass());
  }


  /**
   * The same exact-class rule as isSupported, applied to messageClass. A null message throws
   * NullPointerException.
   */
  private boolean isMessageOfType(AbstractMftComponent message) {
    return (messageClass == null ? (messageClass = truncate(encodedStrings[1])) : messageClass).equals(message.getClass());
  }


  /**
   * Builds one service per creation request and registers every handler under the same event
   * class. bind and bindAppletSessionEvent choose which of the service's two registrations
   * receives a handler. Handlers constructed with domain get the session taken from the creation
   * request.
   */
  private WebDavService createService(MftDomain domain, WebDavService.Importer importer) {
    WebDavService service = new WebDavService(domain, importer);

    // serviceEventClass is looked up on the first call only. Every later bind in this method
    // reuses the cached Class, so one failed lookup here ends the whole build.
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new CopyMsgHandler());
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new DeleteMsgHandler());
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new GetMsgHandler());
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new MkcolMsgHandler());
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new MoveMsgHandler());
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new OptionsMsgHandler());
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new PropfindMsgHandler());
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new ProppatchMsgHandler());
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new PutMsgHandler());
    // Each registration creates its own SessionHandler, so the instance here and the one bound for
    // applet sessions below share no state.
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new SessionHandler(domain));
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new SwitchUiMsgHandler());
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new AppletUiMsgHandler());
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new RefreshMsgHandler());
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new SessionHandler(domain));
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new LogoutHandler());
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new ManageAccountHandler());
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new ManageUsersHandler());
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new ManageVirtualPathsHandler());
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new ChangePasswordHandler());
    // A single LoginHandler is registered both ways, so plain and applet-session messages reach
    // the same object and any state it holds.
    LoginHandler loginHandler = new LoginHandler(domain);
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, loginHandler);
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, loginHandler);
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new ListHandler(domain));
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new InfoHandler(domain));
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new QuotaHandler(domain));
    // The public-key handler is likewise one instance shared by both registrations.
    PublicKeyEventHandler publicKeyHandler = new PublicKeyEventHandler(domain);
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, publicKeyHandler);
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, publicKeyHandler);
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new PasswordChangeHandler(domain));
    // One FileHandler instance serves both registrations.
    FileHandler fileHandler = new FileHandler(domain);
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, fileHandler);
    service.bindAppletSessionEvent(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, fileHandler);
    service.bind(serviceEventClass == null ? (serviceEventClass = truncate(encodedStrings[2])) : serviceEventClass, new LockHandler(domain));

    // The service is returned with all handlers already bound. handleServiceRequest then sets it
    // as the response.
    return service;
  }


  /**
   * Loads the class with Class.forName, which uses this class's loader and initializes the loaded
   * class. ClassNotFoundException is rethrown as NoClassDefFoundError carrying the original as its
   * cause. That is an Error, so callers need no throws clause.
   */
  static Class truncate(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  }


  /**
   * These Class fields stay null until first use. Each use site checks for null, assigns via
   * truncate, and then reuses the value. Being static, one lookup is shared by all instances of
   * this manager.
   */
  static Class messageClass;
  static Class configurationClass;
  static Class descriptorClass;
  static Class sessionEventClass;
  static Class uiEventClass;
  static Class refreshEventClass;
  static Class logoutEventClass;
  static Class serviceEventClass;

  /**
   * Only a one-character array is changed: its single char is XORed with 'M'. decryptString then
   * XORs index 0 again with '3', so that char gets both masks. Arrays of any other length,
   * including zero, come back as they went in.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'M'; // mask on short strings
    }
    return chars;
  }


  /**
   * Walks the array once and XORs each char with a key chosen by its index modulo 5. The array is
   * changed in place.
   */
  private static String decryptString(char[] obfuscated) {
    for (int i = 0, n = obfuscated.length; i < n; i++) {
      char c = obfuscated[i];

      // The key cycles with the index: indexes 0 and 5 use '3', 1 uses '$', 7 uses 'Y' because 7 %
      // 5 = 2, 8 uses 'z', and 4 and 9 use 'M'.
      switch (i % 5) {
        case 0:
          c ^= '3';
          break;
        case 1:
          c ^= '$';
          break;
        case 2:
          c ^= 'Y';
          break;
        case 3:
          c ^= 'z';
          break;
        default:
          c ^= 'M';
          break;
      }

      obfuscated[i] = c;
    }

    // The result is interned, so equal results from different calls share one String instance.
    return new String(obfuscated).intern();
  }

  /**
   * Holds nine entries, indexed 0 to 8. 0 names the descriptor class, 1 the message class, 2 the
   * service event class, 3 to 6 the event classes bound in registerListeners, 7 the warning text
   * and 8 the configuration class. Reordering the entries changes which class each lookup loads.
   */
  private static final String[] encodedStrings = new String[]{

          decryptString(toXorChars("")),
          decryptString(toXorChars("")),
          decryptString(toXorChars("")),
          decryptString(toXorChars("")),
          decryptString(toXorChars("")),
          decryptString(toXorChars("")),
          decryptString(toXorChars("")),
          decryptString(toXorChars("")),
          decryptString(toXorChars("")),
          
  };


}
