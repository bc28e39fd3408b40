/*
 * Serves requests for one kind of authentication service descriptor. A matching request is
 * permission-checked, converted into an AuthenticationConfiguration and answered with a new
 * AuthenticationDatastoreHandler for the request's session. The reverse path, onServiceUpdate,
 * gives a running handler a default configuration and turns that configuration into the request's
 * descriptor. The descriptor, service and listener classes are loaded by name on first use and
 * cached in static fields that all methods share. The constructor binds the instance as a
 * listener, so registration happens during construction.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorRequest;

import com.elrorio.inet.mft.authentication.AuthenticationDatastoreHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AuthenticationServiceManager extends AbstractService implements ServiceRequestHandler {
   /**
    * Class caches filled by loadClass the first time a method needs them; null means the class has
    * not been resolved yet.
    */
   static Class serviceClass;
   static Class descriptorClass;
   static Class listenerClass;
   // Obfuscated string constants, decoded when the class is initialized.
   private static final String[] strings = new String[]{decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

   public AuthenticationServiceManager(EventContext context, String name, DataFileFactory factory) {
      super(context, name, factory);
      this.registerListeners();
   }

   public synchronized void handleServiceRequest(ServiceRequest request) {
      // Requests whose descriptor class is not exactly the supported class are ignored; subclasses
      // do not match because isSupported compares getClass with equals.
      if (this.isSupported(request.getServiceDescriptor())) {
         try {
            // The permission check runs before the cast and before any handler is built, so a
            // denied request never gets a handler and is answered with a PermissionDeniedResponse
            // instead.
            this.checkPermission(request, serviceClass == null?(serviceClass = loadClass(strings[1])):serviceClass);
            CustomAuthenticationServiceDescriptor descriptor = (CustomAuthenticationServiceDescriptor)request.getServiceDescriptor();
            AuthenticationConfiguration configuration = AuthenticationConfiguration.fromDescriptor(descriptor);
            AuthenticationDatastoreHandler handler = new AuthenticationDatastoreHandler(request.getSession(), configuration);
            request.setResponse(handler);
         } catch (PermissionException e) {
            request.setResponse(new PermissionDeniedResponse());
         } catch (Throwable e) {
            logger2.log(Level.WARNING, strings[3], e);
            request.setFailure(new ErrorResponse(e));
         }

      }
   }

   public synchronized void onServiceUpdate(ServiceDescriptorRequest request) {
      if (this.acceptsEvent(request.getDescriptor())) {
         // The cast relies on acceptsEvent having just matched the exact service class.
         AuthenticationDatastoreHandler handler = (AuthenticationDatastoreHandler)request.getDescriptor();
         AuthenticationConfiguration configuration = AuthenticationConfiguration.createDefault();
         handler.configure(configuration);
         request.setDescriptor(configuration.toDescriptor());
      }
   }

   public synchronized void bindPermissions(ServiceAccessCheck check) {
      // Passes the descriptor and service class pair to the inherited denyIfMatching check.
      this.denyIfMatching(check, descriptorClass == null?(descriptorClass = loadClass(strings[0])):descriptorClass, serviceClass == null?(serviceClass = loadClass(strings[1])):serviceClass);
   }

   public synchronized void bindMessageType(ServiceDescriptorRegistry registry) {
      registry.register(serviceClass == null?(serviceClass = loadClass(strings[1])):serviceClass);
   }

   protected void registerListeners() {
      super.registerListeners();
      this.eventContext.bind(listenerClass == null?(listenerClass = loadClass(strings[2])):listenerClass, this);
   }

   protected boolean isSupported(ServiceDescriptor descriptor) {
      return (descriptorClass == null?(descriptorClass = loadClass(strings[0])):descriptorClass).equals(descriptor.getClass());
   }

   private boolean acceptsEvent(AbstractMftComponent service) {
      return (serviceClass == null?(serviceClass = loadClass(strings[1])):serviceClass).equals(service.getClass());
   }

   /**
    * Resolves a class by name; a missing class surfaces as a NoClassDefFoundError with the
    * original ClassNotFoundException as its cause.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
      }
   }

   /**
    * A one-character input is first XORed with '|', the same value as the fifth key, before
    * decryptString applies its index-0 key 113 to it.
    */
   private static char[] toXorChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= '|';
      }

      return chars;
   }

   /**
    * XORs each char with a key chosen by its index mod 5, then interns the result. For example,
    * index 7 gives 7 % 5 = 2 and key 108. The work is done in place on the array that toXorChars
    * returned.
    */
   private static String decryptString(char[] chars) {
      char[] result = chars;
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         int c = chars[i];
         short key;
         switch(i % 5) {
         case 0:
            key = 113;
            break;
         case 1:
            key = 53;
            break;
         case 2:
            key = 108;
            break;
         case 3:
            key = 41;
            break;
         default:
            key = 124;
         }

         result[i] = (char)(c ^ key);
      }

      return (new String(result)).intern();
   }
}
