/*
 * Builds a SessionHandler preloaded with twenty-one request, reply, event and management handlers,
 * all bound under one Class key that is resolved by name and cached in handlerClass. Each call to
 * createRegistry makes a new registry and new handler instances, so no two registries share
 * handler objects. The first bind triggers the class lookup and the other twenty reuse the cached
 * Class. The private helpers below turn the key's name into a String and then a Class, and they do
 * it the same way as the helpers in the package's other classes.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.server.Handler;

public class DefaultHandlerRegistryFactory {

   /**
    * Shared by every bind in createRegistry; it is package-visible and not final, so other code in
    * this package can also assign it.
    */
   static Class handlerClass;
   private static final String className = decryptString(toXorChars(""));

   /**
    * Synchronized on the class, so two threads calling this method cannot both run the first
    * assignment of handlerClass inside it. Each call still returns its own independent
    * SessionHandler.
    */
   public synchronized static SessionHandler createRegistry() {
      SessionHandler h = new SessionHandler(1);
      // This first bind evaluates its arguments before bind runs. If classForName fails here,
      // NoClassDefFoundError escapes before any handler is registered, and no partial registry is
      // returned.
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new ReplyHandler2()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new ConnectionCloseHandler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new BindingHandler2()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new ServerFileEventHandler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new FileInfoHandler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new ReadHandler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new RegistryHandler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new MakeDirectoryHandler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new CodecRegistrationHandler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new UploadHandler()
            );
      // This Handler is the management class imported from com.elrorio.inet.mft.management.server,
      // not a handler from this package.
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new Handler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new RequestHandler3()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new ListFilesHandler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new FileInfoHandler2()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new FileDeleteHandler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new RegistryHandler2()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new ClientFileEventHandler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new FileLookupHandler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new ListHandler()
            );
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new ResponseHandler()
            );
      // Last of the twenty-one bindings. A handler type that is not bound in this method is not
      // part of the registries this factory produces.
      h
            .bind(
                  handlerClass == null
                        ? (handlerClass = DefaultHandlerRegistryFactory.classForName(className))
                        : handlerClass, new KeepAliveCommandHandler()
            );
      // Nothing in this class keeps a reference to the registry; the caller owns it from here.
      return h;
   }

   /**
    * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
    * cause attached, so createRegistry needs no throws clause.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * The extra XOR with 0x4c applies only to a one-char input; inputs of other lengths pass
    * through unchanged.
    */
   private static char[] toXorChars(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x4c;
      }

      return chars;
   }

   /**
    * Each char is XORed with a key picked by its index mod 5, so the keys repeat every five chars.
    * The decoded String is interned.
    */
   private static String decryptString(char[] stringEncrypted) {
      int size = stringEncrypted.length;
      for (int j = 0; size > j; j++) {
         int factor;
         switch (j % 5) {
            case 0:
               factor = 60;
               break;
            case 1:
               factor = 9;
               break;
            case 2:
               factor = 97;
               break;
            case 3:
               factor = 80;
               break;
            default:
               factor = 76;
         }

         stringEncrypted[j] = (char) (stringEncrypted[j] ^ factor);
      }

      return new String(stringEncrypted).intern();
   }
}
