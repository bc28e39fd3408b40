/*
 * Keeps a name-keyed map of resource descriptors, seeded from an Importer, and answers find, add,
 * delete and list requests bound on the component's event context. It also hands out one
 * quota-limited resource pool, which the constructor starts and which is stopped when a
 * domain-destroyed event for this same context arrives on the enclosed context. Adds and deletes
 * go through the map first and then fire a reverse-proxy updated or deleted event carrying the
 * descriptor's host and port. FTP, SFTP and WebDAV descriptors are told apart by runtime type.
 * Most handlers synchronize on the service instance, so the map changes under that lock.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.QuotedResourcePool;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class ResourceService extends AbstractMftComponent implements DomainListener, FindResourceRequest.Handler, AddResourceRequest.Handler, DeleteResourceRequest.Handler,
  GetResourcePoolRequest.Handler, GetResourcesRequest.Handler {

  /**
   * Passed to the pool as its quota.
   */
  private static final int RESOURCE_QUOTA = 10;
  /**
   * Passed to the pool as its purge timeout.
   */
  private static final int PURGE_TIMEOUT = 60000;

  /**
   * Raw map from descriptor name to descriptor; putting a descriptor whose name is already present
   * replaces the old entry, so each name maps to at most one descriptor.
   */
  private final Map resources = new HashMap();
  /**
   * Field initializers run after super(domain) returns, so this reads whatever context the
   * superclass constructor left.
   */
  private final QuotedResourcePool pool = new QuotedResourcePool(context.getEnclosedContext(), RESOURCE_QUOTA, PURGE_TIMEOUT);

  /**
   * The map is filled and the pool started before bindEvents, so no request can reach the handlers
   * before both are ready.
   */
  public ResourceService(MftDomain domain, ResourceService.Importer importer) {
    super(domain);
    for (ResourceDescriptor descriptor : importer.getDescriptors()) {
      // A later descriptor with the same name as an earlier one overwrites it.
      resources.put(descriptor.getName(), descriptor);
      if (SftpResourceDescriptor.enabled) break;
    }
    pool.start();
    logger.log(Level.INFO, strings[0] + context);
    bindEvents();
  }

  /**
   * Passes the exporter a fresh array snapshot taken under the service lock.
   */
  public void export(ResourceService.Exporter exporter) {
    exporter.setDescriptors(getDescriptors());
  }

  public synchronized void handle(DomainDestroyedEvent e) {
    // Compares by reference, so destruction of any other domain leaves the pool running.
    if (context == e.getDomain()) {
      pool.stop();
    }
  }

  public synchronized void handle(FindResourceRequest req) {
    String resourceName = req.getResourceName();
    // A missing name leaves the request untouched and does not call setHandled.
    ResourceDescriptor descriptor = (ResourceDescriptor) resources.get(resourceName);
    if (descriptor != null) {
      req.setResourceDescriptor(descriptor);
    }
  }

  public synchronized void handle(AddResourceRequest req) {
    ResourceDescriptor descriptor = req.getResourceDescriptor();
    // A null descriptor fails at getName before the map changes; an existing entry with the same
    // name is replaced, and the updated event still fires.
    resources.put(descriptor.getName(), descriptor);
    req.setHandled();
    fireResourceUpdatedEvent(descriptor);
  }

  public synchronized void handle(DeleteResourceRequest req) {
    ResourceDescriptor descriptor = (ResourceDescriptor) resources.remove(req.getResourceName());
    // The request counts as handled even when no entry had that name, but the deleted event fires
    // only when something was actually removed.
    req.setHandled();
    if (descriptor != null) {
      fireResourceDeletedEvent(descriptor);
    }
  }

  public synchronized void handle(GetResourcePoolRequest req) {
    // Hands over the service's single pool instance itself.
    req.setPool(pool);
  }

  public void handle(GetResourcesRequest req) {
    Collection collection = resources.values();
    // The array is sized to the map and filled from its values, so later map changes do not alter
    // what the request holds.
    ResourceDescriptor[] array = (ResourceDescriptor[]) collection.toArray(new ResourceDescriptor[collection.size()]);
    req.setDescriptors(array);
  }

  public String toString() {
    return strings[7];
  }

  /**
   * Each request class is looked up by name once, cached in its static field and reused on later
   * binds.
   */
  protected synchronized void bindEvents() {
    super.bindEvents();
    context.bind((findResourceRequestClass == null) ? (findResourceRequestClass = classForName(strings[2])) : findResourceRequestClass, this);
    context.bind((addResourceRequestClass == null) ? (addResourceRequestClass = classForName(strings[3])) : addResourceRequestClass, this);
    context.bind((deleteResourceRequestClass == null) ? (deleteResourceRequestClass = classForName(strings[5])) : deleteResourceRequestClass, this);
    context.bind((getResourcePoolRequestClass == null) ? (getResourcePoolRequestClass = classForName(strings[4])) : getResourcePoolRequestClass, this);
    context.bind((getResourcesRequestClass == null) ? (getResourcesRequestClass = classForName(strings[6])) : getResourcesRequestClass, this);

    // The destroyed event is bound on the enclosed context rather than on this one; with no
    // enclosed context, nothing stops the pool through an event.
    EventContext enclosedContext = context.getEnclosedContext();
    if (enclosedContext != null) {
      enclosedContext.bind((domainDestroyedEventClass == null) ? (domainDestroyedEventClass = classForName(strings[1])) : domainDestroyedEventClass, this);
    }
  }

  /**
   * Unbinds the same classes bound in bindEvents and calls the superclass last, the reverse of
   * bindEvents' order.
   */
  protected synchronized void unbindEvents() {
    boolean enabled = SftpResourceDescriptor.enabled;
    context.unbind((findResourceRequestClass == null) ? (findResourceRequestClass = classForName(strings[2])) : findResourceRequestClass, this);
    context.unbind((addResourceRequestClass == null) ? (addResourceRequestClass = classForName(strings[3])) : addResourceRequestClass, this);
    context.unbind((deleteResourceRequestClass == null) ? (deleteResourceRequestClass = classForName(strings[5])) : deleteResourceRequestClass, this);
    context.unbind((getResourcePoolRequestClass == null) ? (getResourcePoolRequestClass = classForName(strings[4])) : getResourcePoolRequestClass, this);
    context.unbind((getResourcesRequestClass == null) ? (getResourcesRequestClass = classForName(strings[6])) : getResourcesRequestClass, this);
    EventContext enclosedContext = context.getEnclosedContext();
    if (enclosedContext != null) {
      enclosedContext.unbind((domainDestroyedEventClass == null) ? (domainDestroyedEventClass = classForName(strings[1])) : domainDestroyedEventClass, this);
    }
    super.unbindEvents();
    if (Event.enabled) SftpResourceDescriptor.enabled = !enabled;
  }

  /**
   * Snapshot used by export, taken under the same lock as the mutating handlers.
   */
  private synchronized ResourceDescriptor[] getDescriptors() {
    Collection collection = resources.values();
    return (ResourceDescriptor[]) collection.toArray(new ResourceDescriptor[collection.size()]);
  }

  /**
   * The event type is picked by the descriptor's runtime class, and each of these classes supplies
   * its own host and port; a descriptor of any other type fires nothing.
   */
  private void fireResourceUpdatedEvent(ResourceDescriptor descriptor) {
    boolean enabled = SftpResourceDescriptor.enabled;
    if (descriptor instanceof FtpResourceDescriptor) {
      new ReverseProxyUpdatedEvent(context, descriptor, ((FtpResourceDescriptor) descriptor).getHost(), ((FtpResourceDescriptor) descriptor).getPort()).fire();
      if (!enabled) return;
    }
    if (descriptor instanceof SftpResourceDescriptor) {
      new ReverseProxyUpdatedEvent(context, descriptor, ((SftpResourceDescriptor) descriptor).getHost(), ((SftpResourceDescriptor) descriptor).getPort()).fire();
      if (!enabled) return;
    }
    if (descriptor instanceof WebDavResourceDescriptor) {
      new ReverseProxyUpdatedEvent(context, descriptor, ((WebDavResourceDescriptor) descriptor).getHost(), ((WebDavResourceDescriptor) descriptor).getPort()).fire();
    }
  }

  /**
   * Mirrors fireResourceUpdatedEvent, but builds deleted events for a descriptor already removed
   * from the map.
   */
  private void fireResourceDeletedEvent(ResourceDescriptor descriptor) {
    boolean enabled = SftpResourceDescriptor.enabled;
    if (descriptor instanceof FtpResourceDescriptor) {
      new ReverseProxyDeletedEvent(context, descriptor, ((FtpResourceDescriptor) descriptor).getHost(), ((FtpResourceDescriptor) descriptor).getPort()).fire();
      if (!enabled) return;
    }
    if (descriptor instanceof SftpResourceDescriptor) {
      new ReverseProxyDeletedEvent(context, descriptor, ((SftpResourceDescriptor) descriptor).getHost(), ((SftpResourceDescriptor) descriptor).getPort()).fire();
      if (!enabled) return;
    }
    if (descriptor instanceof WebDavResourceDescriptor) {
      new ReverseProxyDeletedEvent(context, descriptor, ((WebDavResourceDescriptor) descriptor).getHost(), ((WebDavResourceDescriptor) descriptor).getPort()).fire();
    }
  }

  /** The stored resources a new service starts with (ResourceServiceDescriptor). */
  public interface Importer {
    /**
     * Each element is stored under its getName(), so the order of the array decides which of two
     * same-named descriptors remains.
     */
    ResourceDescriptor[] getDescriptors();
  }

  /** Receives the service's resources (ResourceServiceDescriptor). */
  public interface Exporter {
    /**
     * Receives a new array on each export call.
     */
    void setDescriptors(ResourceDescriptor[] descriptors);
  }

  /**
   * Static caches shared by every instance, filled on first use by bindEvents or unbindEvents.
   */
  static Class findResourceRequestClass;
  static Class addResourceRequestClass;
  static Class deleteResourceRequestClass;
  static Class getResourcePoolRequestClass;
  static Class getResourcesRequestClass;
  static Class domainDestroyedEventClass;

  /**
   * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the original as cause,
   * so the lookup can sit inside the binding expressions.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Read by index: 0 prefixes the startup log line, 1 to 6 name the event and request classes to
   * bind, and 7 is returned by toString.
   */
  private static final String[] strings = {
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars(""))
  };

  /**
   * Only a one-character input has its character XORed with 0x12 before decoding; other lengths
   * pass through unchanged.
   */
  private static char[] xorChars(String s) {
    char[] xorStringChars = s.toCharArray();
    if (xorStringChars.length == 1) xorStringChars[0] ^= 0x12;
    return xorStringChars;
  }

  // Decodes the stored strings with a repeating five-value XOR key
  private static String decodeString(char[] decodeStringChars) {
    // Works in place on the given array; index i uses key slot i % 5, so index 7 takes slot 2,
    // which is 32; intern returns the canonical instance.
    char[] chars = decodeStringChars;
    for (int i = 0, k = chars.length; i < k; i++) {
      char c = chars[i];
      int xorValue;
      switch (i % 5) {
        case 0:
          xorValue = 34;
          break;
        case 1:
          xorValue = 77;
          break;
        case 2:
          xorValue = 32;
          break;
        case 3:
          xorValue = 23;
          break;
        default:
          xorValue = 18;
          break;
      }
      chars[i] = (char) (c ^ xorValue);
    }
    return new String(chars).intern();
  }
}
