/*
 * Acts as an access filter that keeps one exclusive service class from coexisting with two others.
 * When the checked service is the primary or the secondary class, it is denied if the check can
 * find a handler for the exclusive class. When it is the exclusive class, it is denied if a
 * handler for either of the other two is found. Each denial carries a PermissionException whose
 * message appends the check's server context. The classes are loaded by name on first use and
 * cached in static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AccessFilter;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class PermissionState implements AccessFilter {
   private final EventContext context;
   static Class accessFilterClass;
   static Class primaryServiceClass;
   static Class secondaryServiceClass;
   static Class exclusiveServiceClass;
   public static int flowState;
   // Obfuscated string constants, decoded when the class is initialized.
   private static final String[] strings = new String[]{decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

   public PermissionState(EventContext context) {
      // A null context fails here, before the filter binds itself to the context.
      Assert.notNull(context);
      this.context = context;
      this.context.bind(accessFilterClass == null?(accessFilterClass = loadClass(strings[4])):accessFilterClass, this);
   }

   public void checkPermission(ServiceAccessCheck check) {
      int state = flowState;
      Class serviceClass = check.getServiceClass();
      // Example: checking the primary class while an exclusive handler exists leads to a denial.
      // With no exclusive handler, the method returns and leaves the check unchanged.
      if((primaryServiceClass == null?(primaryServiceClass = loadClass(strings[0])):primaryServiceClass).equals(serviceClass) || (secondaryServiceClass == null?(secondaryServiceClass = loadClass(strings[2])):secondaryServiceClass).equals(serviceClass)) {
         Object handler = check.findHandler(exclusiveServiceClass == null?(exclusiveServiceClass = loadClass(strings[3])):exclusiveServiceClass);
         if(handler == null) {
            return;
         }

         // The message is a fixed text followed by the server context of this check.
         check.setDenied(new PermissionException(strings[1] + check.getServerContext() + ""));
         if(state == 0) {
            return;
         }

         Event.flowToggle = !Event.flowToggle;
      }

      // Each of the other two classes is tested separately, so setDenied can be called twice when
      // both of their handlers exist.
      if((exclusiveServiceClass == null?(exclusiveServiceClass = loadClass(strings[3])):exclusiveServiceClass).equals(serviceClass)) {
         Object handler = check.findHandler(secondaryServiceClass == null?(secondaryServiceClass = loadClass(strings[2])):secondaryServiceClass);
         if(handler != null) {
            check.setDenied(new PermissionException(strings[1] + check.getServerContext() + ""));
         }

         handler = check.findHandler(primaryServiceClass == null?(primaryServiceClass = loadClass(strings[0])):primaryServiceClass);
         if(handler != null) {
            check.setDenied(new PermissionException(strings[1] + check.getServerContext() + ""));
         }
      }

   }

   /**
    * A missing class surfaces as a NoClassDefFoundError with the ClassNotFoundException as its
    * cause.
    */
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
         chars[0] ^= 9;
      }

      return chars;
   }

   /**
    * Uses the repeating keys 58, 64, 94, 76 and 9; index 6 gives 6 % 5 = 1 and key 64. A
    * one-character input was already XORed with 9 by toXorChars.
    */
   private static String decryptString(char[] chars) {
      char[] result = chars;
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         int c = chars[i];
         short key;
         switch(i % 5) {
         case 0:
            key = 58;
            break;
         case 1:
            key = 64;
            break;
         case 2:
            key = 94;
            break;
         case 3:
            key = 76;
            break;
         default:
            key = 9;
         }

         result[i] = (char)(c ^ key);
      }

      return (new String(result)).intern();
   }
}
