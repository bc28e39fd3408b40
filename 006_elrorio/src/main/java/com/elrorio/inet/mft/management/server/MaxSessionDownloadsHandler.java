/*
 * Service handler that converts between the max-session-downloads descriptor and a QuotaLimitRule
 * component. For a service request carrying that descriptor, it checks permission and sets a rule
 * built from the descriptor's value. For a descriptor event whose component is of the requestClass
 * type, it answers with a descriptor built from the rule's max quota. It also adds requestClass to
 * registration requests. It denies a bind for this descriptor when the request already holds such
 * a component. Besides the base bindings, it listens for one more event class.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.QuotaLimitRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxSessionDownloadsHandler
  extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, RegistrationRequest.Handler {
  /**
   * Resolved on first use from STRINGS and cached for all instances, in the same way as the base
   * class fields.
   */
  static Class requestClass;
  static Class descriptorClass;
  static Class eventClass;
  private static final String[] STRINGS = { decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")) };
  
  /**
   * The superclass validates serverId and the factory first. Events are then bound at once, so the
   * handler receives events from the moment it is constructed.
   */
  public MaxSessionDownloadsHandler(EventContext context, String serverId, DataFileFactory dataFileFactory)
  {
    super(context, serverId, dataFileFactory);
    bindEvents();
  }
  
  /**
   * Ignores requests for other descriptor classes. A PermissionException becomes a
   * PermissionDeniedResult without logging. Any other failure is logged and returned as an
   * ErrorResult. In either failure case no component is set.
   */
  public synchronized void handleServiceRequest(ServiceRequest request)
  {
    if (!isHandled(request.getDescriptor())) {
      return;
    }
    try
    {
      checkPermission(request, requestClass == null ? (requestClass = truncate(STRINGS[0])) : requestClass);
      MaxSessionDownloadsServiceDescriptor descriptor = (MaxSessionDownloadsServiceDescriptor)request.getDescriptor();
      request.setComponent(new QuotaLimitRule(request.getDomain(), descriptor.getValue()));
    }
    catch (PermissionException e)
    {
      request.setError(new PermissionDeniedResult());
    }
    catch (Throwable t)
    {
      logger2.log(Level.WARNING, STRINGS[2], t);
      request.setError(new ErrorResult(t));
    }
  }
  
  /**
   * Answers only when the component's exact class equals requestClass, and the cast below depends
   * on that check. For example, a rule with max quota 5 yields a descriptor constructed with 5.
   */
  public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event)
  {
    if (!isDownloadEvent(event.getCommand())) {
      return;
    }
    QuotaLimitRule rule = (QuotaLimitRule)event.getCommand();
    event.setDescriptor(new MaxSessionDownloadsServiceDescriptor(rule.getMaxQuota()));
  }
  
  /**
   * Denies binding a second component of requestClass when the target is this handler's descriptor
   * class.
   */
  public synchronized void onEvent(BindRequest bindRequest)
  {
    denyIfMatches(bindRequest, descriptorClass == null ? (descriptorClass = truncate(STRINGS[1])) : descriptorClass, requestClass == null ? (requestClass = truncate(STRINGS[0])) : requestClass);
  }
  
  /**
   * Adds requestClass to the registration, resolving and caching it if needed.
   */
  public synchronized void handleRegistration(RegistrationRequest registrationRequest)
  {
    registrationRequest.addClass(requestClass == null ? (requestClass = truncate(STRINGS[0])) : requestClass);
  }
  
  /**
   * Keeps the six base bindings and adds eventClass; the constructor calls this method.
   */
  protected void bindEvents()
  {
    super.bindEvents();
    context.bind(eventClass == null ? (eventClass = truncate(STRINGS[3])) : eventClass, this);
  }
  
  /**
   * Uses exact class equality, so only descriptors of exactly descriptorClass are handled.
   */
  protected boolean isHandled(ServiceDescriptor descriptor)
  {
    return (descriptorClass == null ? (descriptorClass = truncate(STRINGS[1])) : descriptorClass).equals(descriptor.getClass());
  }
  
  private boolean isDownloadEvent(AbstractMftComponent component)
  {
    return (requestClass == null ? (requestClass = truncate(STRINGS[0])) : requestClass).equals(component.getClass());
  }
  
  /**
   * A class that cannot be found becomes a NoClassDefFoundError, with the original exception as
   * its cause.
   */
  static Class truncate(String n)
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
   * Only a one-character key is changed, by a single XOR; all other keys pass through unchanged.
   */
  private static char[] toXorChars(String key)
  {
    char[] res = key.toCharArray();
    if (res.length == 1) {
      res[0] = ((char)(res[0] ^ 0x69));
    }
    return res;
  }
  
  /**
   * Rewrites the array in place, XORing each character with one of five constants picked by its
   * index modulo 5, then interns the result.
   */
  private static String decodeString(char[] pattern)
  {
    int upper = pattern.length;
    char[] pattern2 = pattern;
    for (int i = 0; i < upper; i++) {
      switch (i % 5)
      {
      case 0: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x37));
        break;
      case 1: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x2A));
        break;
      case 2: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x20));
        break;
      case 3: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x64));
        break;
      default: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x69));
      }
    }
    return new String(pattern2).intern();
  }
}
