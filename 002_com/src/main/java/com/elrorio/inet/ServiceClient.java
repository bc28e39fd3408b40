/*
 * Client over a Connection with type code 3. Its public constructor registers message types,
 * including class type 101, and then runs the handshake. It hands out ResolvableReference objects
 * for file names, optionally relative to a parent reference and carrying attributes, and runs
 * request/response exchanges for name lookup and symlink submission. checkError and checkOk read
 * LocalizedMessage replies: checkError treats any such reply as failure, and checkOk requires one
 * with code zero.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.fs.FileEntry;

import com.elrorio.inet.client.Message;

import com.elrorio.inet.client.ClientConfig;
import com.elrorio.inet.client.SourceTargetException;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;

public class ServiceClient extends ConnectionClient {

   private static final String[] strings = {decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars(""))};


   public static final int TYPE_CODE = 3;

   // class registered for type 101, resolved by name on first use
   static Class registeredType;

   //constructors

   public ServiceClient(Connection connection, ClientConfig config) throws IOException {
      // Only this constructor registers types and runs the handshake; the protected constructor
      // makes neither call itself.
      super(TYPE_CODE, connection, config);

      // Types are registered before the handshake runs.
      registerTypes();
      handshake();
   }

   protected ServiceClient(int typeCode, Connection connection, ClientConfig config) throws IOException {
      super(typeCode, connection, config);
   }

   protected void registerTypes() {
      super.registerTypes();
      // The class for type 101 is resolved by name on first use and cached in the static field for
      // later instances. A missing class surfaces as NoClassDefFoundError from classForName.
      registerType(101, registeredType == null ? (registeredType = classForName(strings[0])) : registeredType);
   }

   // operation

   public FileEntry openFile(String fileName) {
      Assert.notNull(fileName);
      return new ResolvableReference(fileName, this);
   }

   public FileEntry openFileIn(FileEntry parent, String fileName) {
      Assert.notNull(parent);
      Assert.notNull(fileName);
      // Only ResolvableReference parents are accepted, and any other FileEntry fails the
      // assertion.
      Assert.isTrue((parent instanceof ResolvableReference), strings[2]);
      return new ResolvableReference((ResolvableReference) parent, fileName, this);
   }

   /**
    * Open a file in a directory.
    *
    * @param fileName the file name
    * @return the opened reference
    */
   public FileEntry openFileInWithAttrs(FileEntry parent, String fileName, Value attrs) {
      Assert.notNull(parent);
      Assert.notNull(fileName);
      Assert.isTrue((parent instanceof ResolvableReference), strings[2]);
      return new ResolvableReference((ResolvableReference) parent, fileName, attrs, this);
   }

   /**
    * Resolves a path to the first name returned by the server.
    *
    * @param shortname the path to resolve
    * @return the first returned name
    */
   public String lookupName(String shortname) throws ProtocolException {
      // An error reply becomes an exception through checkError before the type check. A reply that
      // is not a NameListMessage, or an empty name list, also throws. When several names come
      // back, only the first is returned.
      PathPacket request = new PathPacket(shortname);
      Message response = exchange(request);
      checkError(request, response);

      if (!(response instanceof NameListMessage)) {
         throw new SourceTargetException(strings[1], request, response);
      }

      ResourceInfo[] names = ((NameListMessage) response).getNames();
      if (names.length == 0) {
         throw new SourceTargetException(strings[3], request, response);
      }

      return names[0].getName();
   }

   /**
    * Submits a symbolic link to a file.
    *
    * @param path    the path
    * @param symlink the symlink
    * @throws ProtocolException on errors
    */
   public void submit(String path, String symlink) throws ProtocolException {
      sendAndCheck(new SymlinkPacket(path, symlink));
   }

   /**
    * Any LocalizedMessage counts as failure here, whatever its code. This suits requests whose
    * success reply is another type, such as the NameListMessage expected by lookupName.
    */
   protected void checkError(Message request, Message response) throws SourceTargetException {
      if (response instanceof LocalizedMessage) {
         LocalizedMessage message = (LocalizedMessage) response;
         throw new SourceTargetException(message.getMessage(), request, response);
      }
   }

   /**
    * Success needs a LocalizedMessage with code 0. Any other reply type throws with a fixed text,
    * and a nonzero code throws with the server's message text.
    */
   protected void checkOk(Message request, Message response) throws SourceTargetException {
      if (!(response instanceof LocalizedMessage)) {
         throw new SourceTargetException(strings[1], request, response);
      }
      LocalizedMessage message = (LocalizedMessage) response;
      if (message.getCode() != 0) {
         throw new SourceTargetException(message.getMessage(), request, response);
      }
   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
    * original as cause, so it can be used inside the expression in registerTypes.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   // Recovers a masked string constant.
   private static char[] toChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x40;
      }
      return chars;
   }

   /**
    * XORs each character with a key chosen by its index modulo 5; for example, index 9 uses the
    * default key, 64.
    */
   private static String decode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 24;
               break;
            case 1:
               key = 25;
               break;
            case 2:
               key = 93;
               break;
            case 3:
               key = 100;
               break;
            default:
               key = 64;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
