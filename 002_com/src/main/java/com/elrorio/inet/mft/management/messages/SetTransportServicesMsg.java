/*
 * Carries a domain name together with arrays of service descriptors and configurations between
 * management peers. An outgoing message is built with createOutgoing, which draws a fresh id from
 * the session. A received message is rebuilt by the nested Assembler, whose restore reads the
 * fields back in the order store wrote them: domain name, then descriptors, then configurations.
 * Dispatch runs through accept, which hands the message to a Handler. The class object the
 * Assembler reports is resolved by name once and cached in the static messageClass field, which
 * the outer class and the Assembler share.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetTransportServicesMsg extends ManagerMsg {
   private final String domainName;
   private final ServiceDescriptor[] descriptors;
   private final Configuration[] configurations;
   /**
    * Written only by Assembler.getMessageClass; it stays null until that method first resolves the
    * class by name.
    */
   static Class messageClass;
   /**
    * Both entries are decoded once during class initialization; index 0 is returned by getName and
    * index 1 prefixes getParametersString.
    */
   private static final String[] strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};

   public static SetTransportServicesMsg createOutgoing(Session session, String domainName, ServiceDescriptor[] descriptors, Configuration[] configurations) {
      // The message id comes from a GetIdRequest fired on the same session, so each call to this
      // factory asks the session for an id before the constructor runs.
      return new SetTransportServicesMsg(session, (new GetIdRequest(session)).fire().getId(), domainName, descriptors, configurations);
   }

   /**
    * Used both by createOutgoing and by Assembler.restore; each argument is passed to
    * Assert.notNull before it is stored. The arrays are kept by reference, so the getters return
    * the caller's own arrays and later changes to them show through.
    */
   public SetTransportServicesMsg(Session session, long messageId, String domainName, ServiceDescriptor[] descriptors, Configuration[] configurations) {
      super(session, messageId);
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(descriptors);
      this.descriptors = descriptors;
      Assert.notNull(configurations);
      this.configurations = configurations;
   }

   public String getDomainName() {
      return this.domainName;
   }

   public ServiceDescriptor[] getDescriptors() {
      return this.descriptors;
   }

   public Configuration[] getConfigurations() {
      return this.configurations;
   }

   public String getName() {
      return strings[0];
   }

   public String getParametersString() {
      // The result is the decoded prefix followed by the inherited id, e.g. an id of 42 yields the
      // prefix immediately followed by 42.
      return (new StringBuffer()).append(strings[1]).append(this.id).toString();
   }

   /**
    * The cast means a handler that does not implement the nested Handler interface fails with
    * ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((SetTransportServicesMsg.Handler)handler).handle(this);
   }

   /**
    * initCause is declared to return Throwable, so the outer catch and rethrow are what let this
    * method throw the wrapped NoClassDefFoundError without a throws clause; the
    * ClassNotFoundException stays attached as its cause.
    */
   static Class classForName(String name) {
      try {
         try {
            return Class.forName(name);
         } catch (ClassNotFoundException e) {
            throw (new NoClassDefFoundError()).initCause(e);
         }
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   private static char[] stringToChars(String value) {
      char[] chars = value.toCharArray();
      // Only a one-char input is changed here, XORed with 89, the same value decodeString uses as
      // its fifth key; longer input passes through untouched.
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 89);
      }

      return chars;
   }

   // each char is XORed with a key cycling over five values
   private static String decodeString(char[] chars) {
      // The position alone picks the key through i % 5, e.g. index 7 gives 7 % 5 = 2 and so key
      // 27. The input array is overwritten in place, and interning makes equal results share one
      // String instance.
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 108;
            break;
         case 1:
            key = 68;
            break;
         case 2:
            key = 27;
            break;
         case 3:
            key = 78;
            break;
         default:
            key = 89;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

   // throws any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Because T is erased, the cast does nothing at run time and the original throwable leaves
      // unchanged; the RuntimeException return type exists only so callers can write throw
      // rethrow(t).
      throw (T)thrown;
   }

    public static class Assembler implements ManagerMsgAssembler {
       /**
        * Index 0 is passed to both writeString and readString, so writing and reading use the same
        * value; index 1 is the class name that getMessageClass resolves.
        */
       private static final String[] strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};

       public int getMessageType() {
          // Returns the same constant on every call.
          return 134;
       }

       public Class getMessageClass() {
          // Resolves the class only while the shared cache is null, then stores it so later calls
          // skip the lookup.
          return SetTransportServicesMsg.messageClass == null ? (SetTransportServicesMsg.messageClass = SetTransportServicesMsg.classForName(strings[1])) : SetTransportServicesMsg.messageClass;
       }

       /**
        * The cast fails with ClassCastException for any other message type. The write order here
        * is the read order that restore relies on.
        */
       public void store(ManagerMsg msg, OutputStream stream) throws IOException {
          SetTransportServicesMsg message = (SetTransportServicesMsg)msg;
          BytesCodec2.writeString(message.getDomainName(), strings[0], stream);
          XmlObjectAssembler.store(message.getDescriptors(), stream);
          XmlObjectAssembler.store(message.getConfigurations(), stream);
       }

       /**
        * Reads the fields back in the order store wrote them; each cast fails with
        * ClassCastException if the stream holds a different type at that position.
        */
       public ManagerMsg restore(Session session, long messageId, InputStream stream) throws IOException {
          String domainName = BytesCodec2.readString(stream, strings[0]);
          ServiceDescriptor[] descriptors = (ServiceDescriptor[])((ServiceDescriptor[])XmlObjectAssembler.restore(stream));
          Configuration[] configurations = (Configuration[])((Configuration[])XmlObjectAssembler.restore(stream));
          return new SetTransportServicesMsg(session, messageId, domainName, descriptors, configurations);
       }

       private static char[] stringToChars(String value) {
          char[] chars = value.toCharArray();
          // Same single-char rule as the outer helper, but with 80, which is also this class's
          // fifth key.
          if (chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 80);
          }

          return chars;
       }

       // each char is XORed with a key cycling over five values
       private static String decodeString(char[] chars) {
          for(int i = 0; chars.length > i; ++i) {
             int key;
             switch(i % 5) {
             case 0:
                key = 121;
                break;
             case 1:
                key = 62;
                break;
             case 2:
                key = 62;
                break;
             case 3:
                key = 31;
                break;
             default:
                key = 80;
             }

             chars[i] = (char)(chars[i] ^ key);
          }

          return (new String(chars)).intern();
       }
    }

    public interface Handler extends EventHandler {
        void handle(SetTransportServicesMsg event);
    }
}
