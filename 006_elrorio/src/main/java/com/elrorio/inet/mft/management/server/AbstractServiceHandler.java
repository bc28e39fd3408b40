/*
 * Base for server handlers that each own one kind of service descriptor and store it, with its
 * configuration, in this server's data directory for each domain. A subclass decides ownership
 * through isHandled. Dispatch events write the descriptor, remove requests delete it, and status
 * events read it back, all through getStorage. Writes and deletes are synchronized on the handler
 * and also lock the domain object. Subclasses must call bindEvents to register with the event
 * context. The event classes used for binding are resolved by name on first use and cached in
 * static fields.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.ComponentCollector;
import com.elrorio.util.service.ServiceException;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractServiceHandler
  extends AbstractManagerHandler implements ServiceStatusHandler, ServiceDescriptorHandler, ServiceEventHandler3, ConfigEventHandler, ServiceRequestHandler, PermissionListener {
  /**
   * Selects this server's data directory inside each domain and is passed to every
   * ServerDataDirectory.open call.
   */
  protected final String serverId;
  /**
   * Passed unchanged to ServerDataDirectory.open, which uses it to read and write the stored
   * descriptor and configuration files.
   */
  protected final DataFileFactory dataFileFactory;
  protected final Logger logger2;
  /**
   * Each of these static fields is filled by loadClass the first time bindEvents needs it, then
   * reused by every instance.
   */
  static Class uploadClass;
  static Class downloadClass;
  static Class deleteClass;
  static Class getClass;
  static Class sessionClass;
  static Class statusClass;
  /**
   * Read by WebDavServiceAdapter.getLanguages; when true, only the first language entry is put
   * into the map.
   */
  public static boolean singleEntryFlag;
  /**
   * Built once when the class loads. Index 3 names the logger, indexes 6 to 11 name the event
   * classes bound in bindEvents, and the other indexes are log and denial messages.
   */
  private static final String[] STRINGS = { decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")) };
  
  /**
   * Assert rejects an invalid serverId or a null factory before either field is set. Events are
   * not bound here, so a subclass calls bindEvents once its own state is ready.
   */
  protected AbstractServiceHandler(EventContext context, String serverId, DataFileFactory dataFileFactory)
  {
    super(context);
    Assert.isValidString(serverId);
    this.serverId = serverId;
    Assert.notNull(dataFileFactory);
    this.dataFileFactory = dataFileFactory;
    logger2 = Logger.getLogger(STRINGS[3]);
  }
  
  /**
   * Returns at once unless this handler owns the descriptor's class. It then writes the
   * descriptor, creating storage if needed, and marks the event handled only after the write
   * succeeds. Any failure is logged and set on the event wrapped in a ServiceException.
   */
  public synchronized void handleServiceDispatch(ServiceDispatchEvent event)
  {
    if (!isHandled(event.getDescriptor())) {
      return;
    }
    try
    {
      MftDomain domain = event.getRequest();
      // Locks the domain so that this write and the delete in handleConfigEvent cannot overlap on
      // the same domain object.
      synchronized (event.getRequest())
      {
        getStorage(domain, true).writeServiceDescriptor(event.getDescriptor());
      }
      event.setHandled();
    }
    catch (Throwable t)
    {
      logger2.log(Level.WARNING, STRINGS[2], t);
      event.setFailure(new ServiceException(t));
    }
  }
  
  /**
   * Deletes the stored service file for an owned descriptor and marks the event handled
   * afterwards. Unlike dispatch, this method sets the raw throwable as the failure without
   * wrapping it.
   */
  public synchronized void handleConfigEvent(ServiceRemoveRequest event)
  {
    if (!isHandled(event.getDescriptor())) {
      return;
    }
    try
    {
      MftDomain domain = event.getDomain();
      synchronized (event.getDomain())
      {
        getStorage(domain, false).getServiceFile().delete();
      }
      event.setHandled();
    }
    catch (Throwable t)
    {
      logger2.log(Level.WARNING, STRINGS[0], t);
      event.setFailure(t);
    }
  }
  
  /**
   * Runs for every status event without an isHandled check. It adds the stored descriptor only
   * when one reads back as non-null. Errors go to the event and are not logged.
   */
  public synchronized void handleStatusEvent(ServiceStatusEvent event)
  {
    try
    {
      ServiceDescriptor descriptor = getStorage(event.getDomain(), false).readServiceDescriptor();
      if (descriptor != null) {
        event.addDescriptor(descriptor);
      }
    }
    catch (Throwable t)
    {
      event.setFailure(t);
    }
  }
  
  /**
   * The shown subclasses compare the descriptor's exact runtime class, so a subclass of the owned
   * descriptor type does not match.
   */
  protected abstract boolean isHandled(ServiceDescriptor descriptor);
  
  /**
   * Binds this handler to six event classes named in STRINGS. A class that cannot be found raises
   * NoClassDefFoundError from loadClass, which stops the binding part-way through.
   */
  protected void bindEvents()
  {
    context.bind(uploadClass == null ? (uploadClass = loadClass(STRINGS[10])) : uploadClass, this);
    context.bind(downloadClass == null ? (downloadClass = loadClass(STRINGS[11])) : downloadClass, this);
    context.bind(deleteClass == null ? (deleteClass = loadClass(STRINGS[9])) : deleteClass, this);
    context.bind(getClass == null ? (getClass = loadClass(STRINGS[8])) : getClass, this);
    context.bind(sessionClass == null ? (sessionClass = loadClass(STRINGS[7])) : sessionClass, this);
    context.bind(statusClass == null ? (statusClass = loadClass(STRINGS[6])) : statusClass, this);
  }
  
  /**
   * Stores the configuration the request carries for cls. A null configuration leaves storage
   * untouched. A write failure is logged and set on the request instead of being thrown.
   */
  protected void applyConfiguration(SessionBindRequest request, Class cls)
  {
    Configuration configuration = request.getConfiguration(cls);
    if (configuration == null) {
      return;
    }
    try
    {
      getStorage(request.getDomain(), true).writeConfiguration(configuration);
    }
    catch (Throwable t)
    {
      logger2.log(Level.WARNING, STRINGS[1], t);
      request.setFailure(t);
    }
  }
  
  /**
   * Returns the stored configuration. It falls back to defaultConfig when nothing is stored or
   * when reading throws an Exception, which is logged. Errors are not caught, so they still
   * propagate.
   */
  protected Configuration loadConfiguration(MftDomain domain, Configuration defaultConfig)
  {
    try
    {
      Configuration configuration = getStorage(domain, false).readConfiguration();
      return configuration != null ? configuration : defaultConfig;
    }
    catch (Exception e)
    {
      logger2.log(Level.WARNING, STRINGS[4], e);
    }
    return defaultConfig;
  }
  
  /**
   * Precedence is: the request's own configuration, then the stored one, then defaultConfig. For
   * example, a request with no configuration, in a domain with nothing stored, yields
   * defaultConfig.
   */
  protected Configuration resolveConfiguration(ServiceRequest request, Class cls, Configuration defaultConfig)
  {
    Configuration configuration = request.getConfiguration(cls);
    if (configuration != null) {
      return configuration;
    }
    return loadConfiguration(request.getDomain(), defaultConfig);
  }
  
  /**
   * Acts only when the bind target's exact class equals targetClass. If the request then already
   * holds a component of requestClass, the bind is denied with a PermissionException that names
   * that component and the bind name.
   */
  protected void denyIfMatches(BindRequest bindRequest, Class targetClass, Class requestClass)
  {
    if (!targetClass.equals(bindRequest.getTarget().getClass())) {
      return;
    }
    AbstractMftComponent component = bindRequest.getComponent(requestClass);
    if (component != null) {
      bindRequest.setDenied(new PermissionException(component + STRINGS[5] + bindRequest.getName() + ""));
    }
  }
  
  /**
   * Collects the domain's components and takes the one of class cls. It dispatches a
   * ServiceDescriptorEvent2 so a handler turns that component into a descriptor, then stores the
   * descriptor. Nothing is written when no such component exists, and IO and handler failures
   * reach the caller.
   */
  protected void registerDescriptor(MftDomain domain, Class cls)
    throws IOException, HandleException
  {
    ComponentCollector lookup = new ComponentCollector(domain);
    AbstractMftComponent component = lookup.collect().getComponent(cls);
    if (component == null) {
      return;
    }
    ServiceDescriptorEvent2 event = new ServiceDescriptorEvent2(context, component);
    ServiceDescriptor descriptor = event.dispatch().getDescriptor();
    getStorage(domain, true).writeServiceDescriptor(descriptor);
  }
  
  /**
   * All storage access goes through this method. Writes pass createRequired as true; reads and
   * deletes pass false.
   */
  protected ServerDataDirectory getStorage(MftDomain domain, boolean createRequired)
    throws IOException
  {
    return ServerDataDirectory.open(context, domain, serverId, dataFileFactory, createRequired);
  }
  
  /**
   * Requests that are not secure skip the check. Otherwise the BindRequest dispatch is the only
   * call that can raise the declared PermissionException.
   */
  protected void checkPermission(ServiceRequest request, Class targetClass)
    throws PermissionException
  {
    if (!request.isSecure()) {
      return;
    }
    new BindRequest(context, request.getDomain(), request.getDescriptor(), targetClass).dispatch();
  }
  
  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps the original exception
   * as its cause, so callers have no checked exception to handle.
   */
  static Class loadClass(String n)
  {
    try
    {
      return Class.forName(n);
    }
    catch (ClassNotFoundException e)
    {
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
    }
  }
  
  /**
   * Converts the key to a char array. Only a one-character key has that character XORed with a
   * fixed constant; all other keys pass through unchanged.
   */
  private static char[] toXorChars(String key)
  {
    char[] res = key.toCharArray();
    if (res.length == 1) {
      res[0] = ((char)(res[0] ^ 0x2F));
    }
    return res;
  }
  
  /**
   * Rewrites the array in place, XORing each character with one of five constants picked by its
   * index modulo 5, then returns the interned string.
   */
  private static String decodeString(char[] pattern)
  {
    int upper = pattern.length;
    char[] pattern2 = pattern;
    for (int i = 0; i < upper; i++) {
      switch (i % 5)
      {
      case 0: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x2B));
        break;
      case 1: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x41));
        break;
      case 2: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x68));
        break;
      case 3: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x7E));
        break;
      default: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x2F));
      }
    }
    return new String(pattern2).intern();
  }
}
