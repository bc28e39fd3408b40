/*
 * Supplies LDAP authenticators as service components. For a ServiceRequest whose descriptor has
 * exactly the matching class, it checks permission and attaches an authenticator built from
 * settings created from that descriptor. handleDescriptorEvent goes the other way, turning an
 * existing authenticator back into a descriptor. It also denies matching bind requests and adds
 * its request class to configuration events, with each class loaded once and cached in a static
 * field.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class LdapAuthenticationService
  extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ConfigurationEvent.Handler {
    static Class requestClass, serviceDescriptorClass, handlerClass;

  private static final String[] strings = new String[]{decodeString(toXorChars("")),
                                                       decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars(""))};

  public LdapAuthenticationService(EventContext context, String serverId, DataFileFactory fileFactory)
  {
    super(context, serverId, fileFactory);
    bindEvents();
  }

  public synchronized void handleServiceRequest(ServiceRequest request)
  {
    // Other descriptor classes return with neither a component nor an error set on the request.
    if (!isHandled(request.getDescriptor()))
      return;
    try
    {
      // Permission is checked before any settings are built; a PermissionException becomes
      // PermissionDeniedResult, and any other Throwable is logged and reported as an ErrorResult.
      checkPermission(request, requestClass == null ? (requestClass = LdapAuthenticationService.truncate(strings[0])) : requestClass);
      LdapAuthenticationSettings ldapSettings = LdapAuthenticationSettings.create((LDAPAccessAuthenticationServiceDescriptor)request.getDescriptor());
      request.setComponent(new com.elrorio.inet.mft.authentication.LdapAuthenticator(request.getDomain(), ldapSettings));
    }
    catch (PermissionException permissionException)
    {
      request.setError(new PermissionDeniedResult());
    }
    catch(Throwable e){
      logger2.log(Level.WARNING, strings[2], e);
      request.setError(new ErrorResult(e));
    }
  }

  public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 descriptorRequest)
  {
    if (!isRequestOfType(descriptorRequest.getCommand()))
      return;
    // The cast holds only because isRequestOfType confirmed above that the command's exact class
    // is the request class.
    com.elrorio.inet.mft.authentication.LdapAuthenticator authenticator =
      (com.elrorio.inet.mft.authentication.LdapAuthenticator)descriptorRequest.getCommand();
    LdapAuthenticationSettings ldapSettings = LdapAuthenticationSettings.createDefault();
    // The authenticator fills default settings, and the descriptor comes from those settings, not
    // from the authenticator directly.
    authenticator.writeSettings(ldapSettings);
    descriptorRequest.setDescriptor(ldapSettings.getDescriptor());
  }

  public synchronized void onEvent(BindRequest bindRequest)
  {
    // Passes the descriptor class and the request class to the inherited denial check.
    denyIfMatches(bindRequest, serviceDescriptorClass == null ? (serviceDescriptorClass = LdapAuthenticationService
      .truncate(strings[3])) : serviceDescriptorClass,
      requestClass == null ? (requestClass = LdapAuthenticationService.truncate(strings[0])) : requestClass);
  }

  public synchronized void configure(ConfigurationEvent configurationEvent){
    configurationEvent.addClass(requestClass == null ? (requestClass = LdapAuthenticationService.truncate(strings[0])) : requestClass);
  }

  protected void bindEvents()
  {
    super.bindEvents();
    // The inherited bindings are made first; this runs from the constructor after super has set
    // the context.
    context.bind(handlerClass == null ? (handlerClass = LdapAuthenticationService.truncate(strings[1])) : handlerClass, this);
  }

  protected boolean isHandled(ServiceDescriptor serviceDescriptor)
  {
    // Exact class equality, so a subclass of the descriptor class is not handled, and a null
    // descriptor throws when getClass is called.
    return (serviceDescriptorClass == null ? (serviceDescriptorClass = LdapAuthenticationService
      .truncate(strings[3])) : serviceDescriptorClass).equals(serviceDescriptor.getClass());
  }

  private boolean isRequestOfType(com.elrorio.inet.mft.common.AbstractMftComponent request)
  {
    return (requestClass == null ? (requestClass = LdapAuthenticationService.truncate(strings[0])) : requestClass).equals(request.getClass());
  }

    private static char[] toXorChars(final String str)
    {
        char[] chars;
        chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 31;
        return chars;
    }

  private static String decodeString(final char[] chars)
  {
        for (int i = 0, l = chars.length; i < l; i++)
        {
            // Each character is XORed with a key that cycles through five values by index.
            chars[i] = (char) (chars[i] ^ new int[]{94, 63, 17, 11, 31} [i % 5]);
        }
        return new String(chars).intern();
  }

        private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
            throw (T) x;
        }

        /**
         * Loads a class by name; checked failures leave unchecked through rethrow.
         */
        static Class truncate(String str) {
            try {
                try {
                    return Class.forName(str);
                } catch (ClassNotFoundException r) {
                    throw new NoClassDefFoundError().initCause(r);
                }
            } catch(Throwable y){
                throw rethrow(y);
            }
        }
    }
