/*
 * Keeps a map from descriptor type names to ClassFilterPolicy objects and uses it in two ways.
 * checkType denies any host access check whose type has no registered policy, and dispatch
 * attaches the registered policy to a request of that type. Both lookups use the type string taken
 * from the request's descriptor. The constructor binds the registry on the given event context
 * under two listener classes.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.HashMap;
import java.util.Map;

public class HandlerRegistry implements HostAccessPolicy, Registry {
   /**
    * Keyed by type name, with ClassFilterPolicy values; filled only through register.
    */
   private final Map policies = new HashMap();
   static Class firstListenerClass;
   static Class secondListenerClass;
   // Obfuscated string constants, decoded when the class is initialized.
   private static final String[] strings = new String[]{decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

   public HandlerRegistry(EventContext context) {
      context.bind(firstListenerClass == null?(firstListenerClass = loadClass(strings[0])):firstListenerClass, this);
      context.bind(secondListenerClass == null?(secondListenerClass = loadClass(strings[1])):secondListenerClass, this);
   }

   public void register(String type, ClassFilterPolicy policy) {
      Assert.isValidString(type);
      Assert.notNull(policy);
      // Registering the same type again replaces the earlier policy.
      this.policies.put(type, policy);
   }

   public void checkType(HostAccessCheck check) {
      String type = check.getDescriptor().getType();
      // Only an absent key leads to a denial; a registered type leaves the check unchanged here.
      if(!this.policies.containsKey(type)) {
         check.setDenied(new PermissionException(strings[2]));
      }

   }

   public void dispatch(DispatchRequest request) {
      String type = request.getDescriptor().getType();
      ClassFilterPolicy policy = (ClassFilterPolicy)this.policies.get(type);
      // An unregistered type leaves the request without a filter policy from this registry.
      if(policy != null) {
         request.setFilterPolicy(policy);
      }

   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
      }
   }

   private static char[] toXorChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 'n';
      }

      return chars;
   }

   /**
    * Uses the repeating keys 125, 56, 109, 113 and 110; index 6 gives 6 % 5 = 1 and key 56.
    */
   private static String decryptString(char[] chars) {
      char[] result = chars;
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         int c = chars[i];
         short key;
         switch(i % 5) {
         case 0:
            key = 125;
            break;
         case 1:
            key = 56;
            break;
         case 2:
            key = 109;
            break;
         case 3:
            key = 113;
            break;
         default:
            key = 110;
         }

         result[i] = (char)(c ^ key);
      }

      return (new String(result)).intern();
   }
}
