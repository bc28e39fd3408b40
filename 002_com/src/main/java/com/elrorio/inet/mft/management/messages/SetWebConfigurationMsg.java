/*
 * Carries a web configuration, an array of tagged resource properties and raw logo bytes between
 * management peers. createOutgoing builds a message with an id drawn from the session. The nested
 * Assembler writes the configuration and the resources as XML objects and then the logo as a byte
 * block, and restore reads them back in that same order. accept passes the message to a Handler.
 * The Assembler resolves the message class from a decoded name and caches it in the outer class's
 * static messageClass field.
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
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;

public class SetWebConfigurationMsg extends ManagerMsg {
   private final WebConfiguration configuration;
   private final TaggedProperties[] resources;
   private final byte[] logoData;
   /**
    * Shared with the Assembler, which fills it on the first getMessageClass call; until then it is
    * null.
    */
   static Class messageClass;
   /**
    * Decoded when the class is initialized; getName returns index 0 and getParametersString uses
    * index 1 as its prefix.
    */
   private static final String[] strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};

   public static SetWebConfigurationMsg createOutgoing(Session session, WebConfiguration configuration, TaggedProperties[] resources, byte[] logoData) {
      // Asks the session for a new id through a GetIdRequest before constructing, so each outgoing
      // message gets its id at creation time.
      return new SetWebConfigurationMsg(session, (new GetIdRequest(session)).fire().getId(), configuration, resources, logoData);
   }

   /**
    * All three arguments go through Assert.notNull, including logoData, so even an absent logo is
    * passed in as an array rather than null. The array references are stored as given, not copied.
    */
   public SetWebConfigurationMsg(Session session, long messageId, WebConfiguration configuration, TaggedProperties[] resources, byte[] logoData) {
      super(session, messageId);
      Assert.notNull(configuration);
      this.configuration = configuration;
      Assert.notNull(resources);
      this.resources = resources;
      Assert.notNull(logoData);
      this.logoData = logoData;
   }

   public WebConfiguration getConfiguration() {
      return this.configuration;
   }

   public TaggedProperties[] getResources() {
      return this.resources;
   }

   public byte[] getLogoData() {
      return this.logoData;
   }

   public String getName() {
      return strings[0];
   }

   public String getParametersString() {
      // Joins the decoded prefix and the inherited id, e.g. id 7 gives the prefix followed
      // directly by 7.
      return (new StringBuffer()).append(strings[1]).append(this.id).toString();
   }

   /**
    * Casts to this class's own Handler, so a handler of another message type raises
    * ClassCastException here.
    */
   protected void accept(EventHandler handler) {
      ((SetWebConfigurationMsg.Handler)handler).handle(this);
   }

   /**
    * The inner catch turns a missing class into NoClassDefFoundError with the original exception
    * as cause; since initCause returns Throwable, the outer catch rethrows it through rethrow so
    * no checked exception needs declaring.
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
      if (chars.length == 1) {
         // A one-char input is XORed with 51 before decodeString applies its own key, so such a
         // char ends up XORed twice; other lengths reach decodeString unchanged.
         chars[0] = (char)(chars[0] ^ 51);
      }

      return chars;
   }

   // each char is XORed with a key cycling over five values
   private static String decodeString(char[] chars) {
      // The key for each char depends only on its index, e.g. index 3 uses key 127 and index 5
      // wraps back to key 3. The array passed in is modified in place.
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 3;
            break;
         case 1:
            key = 86;
            break;
         case 2:
            key = 74;
            break;
         case 3:
            key = 127;
            break;
         default:
            key = 51;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

   // throws any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

    public static class Assembler implements ManagerMsgAssembler {
       /**
        * Decoded once, when the Assembler class is initialized; it is the only name
        * getMessageClass ever resolves.
        */
       private static final String className = decodeString(stringToChars(""));

       public int getMessageType() {
          // Always returns this fixed constant.
          return 12;
       }

       public Class getMessageClass() {
          // Looks the class up only while the outer cache is null and then keeps it, so every
          // later call returns the cached object.
          return SetWebConfigurationMsg.messageClass == null ? (SetWebConfigurationMsg.messageClass = SetWebConfigurationMsg.classForName(className)) : SetWebConfigurationMsg.messageClass;
       }

       /**
        * Writes the configuration, then the resources, then the logo bytes; restore must read in
        * exactly this order or the fields would be misaligned.
        */
       public void store(ManagerMsg msg, OutputStream stream) throws IOException {
          SetWebConfigurationMsg message = (SetWebConfigurationMsg)msg;
          XmlObjectAssembler.store(message.getConfiguration(), stream);
          XmlObjectAssembler.store(message.getResources(), stream);
          BytesCodec2.writeBytes(message.getLogoData(), stream);
       }

       /**
        * Reverses store step by step; a type mismatch at either XML position surfaces as
        * ClassCastException before the constructor runs.
        */
       public ManagerMsg restore(Session session, long messageId, InputStream stream) throws IOException {
          WebConfiguration configuration = (WebConfiguration)XmlObjectAssembler.restore(stream);
          TaggedProperties[] resources = (TaggedProperties[])((TaggedProperties[])XmlObjectAssembler.restore(stream));
          byte[] logoData = BytesCodec2.readBytes(stream);
          return new SetWebConfigurationMsg(session, messageId, configuration, resources, logoData);
       }

       private static char[] stringToChars(String value) {
          char[] chars = value.toCharArray();
          // Uses 74 for the one-char case, matching this decodeString's fifth key; it differs from
          // the outer class's helper.
          if (chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 74);
          }

          return chars;
       }

       // each char is XORed with a key cycling over five values
       private static String decodeString(char[] chars) {
          // Index i takes key (i % 5), e.g. index 6 gives 6 % 5 = 1 and key 71. The result is
          // interned.
          for(int i = 0; chars.length > i; ++i) {
             int key;
             switch(i % 5) {
             case 0:
                key = 11;
                break;
             case 1:
                key = 71;
                break;
             case 2:
                key = 8;
                break;
             case 3:
                key = 119;
                break;
             default:
                key = 74;
             }

             chars[i] = (char)(chars[i] ^ key);
          }

          return (new String(chars)).intern();
       }
    }

    public interface Handler extends EventHandler {
        void handle(SetWebConfigurationMsg event);
    }
}
