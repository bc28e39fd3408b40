/*
 * Version 3 client that turns paths into file handles and runs name lookups and name bindings as
 * request and reply exchanges. The public constructor registers the default handlers plus one for
 * message type 101, then negotiates. The protected constructor does neither of these and leaves
 * both steps to subclasses. lookupName sends a path request, rejects status replies and replies
 * that are not name lists, and returns the first name listed.
 */
package com.elrorio.inet;

import com.elrorio.inet.fs.FileHandle;
import com.elrorio.inet.session.ErrorBase;
import com.elrorio.inet.session.MessagePair;
import com.elrorio.inet.session.Message;
import com.elrorio.inet.session.SessionFactory;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

public class RemoteNameService extends SftpClient {
   private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};
   static Class cachedClass;

   public static final int VERSION = 3;

   public RemoteNameService(Connection connection, SessionFactory factory) throws IOException {

      super(VERSION, connection, factory);

      registerDefaultHandlers();
      negotiate();
   }

   protected RemoteNameService(int version, Connection connection, SessionFactory factory) throws IOException {

      super(version, connection, factory);
   }

   protected void registerDefaultHandlers() {
      super.registerDefaultHandlers();

      // The superclass defaults are registered first. Type 101 then maps to a class looked up by
      // name on first registration and reused from cachedClass after that.
      registerHandler(101, cachedClass == null ? (cachedClass = forName(strings[0])) : cachedClass);
   }

   public FileHandle openFile(String path) {

      Assert.notNull(path);

      return new RemoteFile(path, this);
   }

   public FileHandle openFileRelative(FileHandle base, String path) {

      Assert.notNull(base);
      Assert.notNull(path);
      // Relative handles are built from the base RemoteFile, so a handle of any other kind fails
      // this check with the stored message.
      Assert.isTrue(base instanceof RemoteFile, strings[3]);

      return new RemoteFile((RemoteFile) base, path, this);
   }

   public FileHandle openFileRelativeWithAttrs(FileHandle base,
                                               String path,
                                               Attributes attrs) {

      int state = RemoteFile.state;

      Assert.notNull(base);
      Assert.notNull(path);
      Assert.isTrue(base instanceof RemoteFile, strings[3]);

      RemoteFile file = new RemoteFile((RemoteFile) base, path, attrs, this);

      if (Event.flag) {
         state++;
         RemoteFile.state = state;
      }

      return file;
   }

   public String lookupName(String path) throws ErrorBase {

      int state = RemoteFile.state;

      PathMessage3 request = new PathMessage3(path);

      Message reply = execute(request);
      // Any status reply becomes a MessagePair carrying the server's text before the type check
      // below runs.
      checkStatus(request, reply);

      if (!(reply instanceof NameList))
	throw new MessagePair(strings[1], request, reply);

      NameList names = (NameList) reply;

      FileEntry[] files = names.getNames();

      // An empty name list is treated as an error rather than a null result, so callers get the
      // first entry's name or an exception.
      if (files.length == 0)
	throw new MessagePair(strings[2], request, reply);

      String name = files[0].getName();

      if (state != 0)
         Event.flag = !Event.flag;

      return name;
   }

   public void bindName(String path, String name) throws ErrorBase {
      executeChecked(new ReportTableModel(path, name));
   }


   /**
    * Any LocalizedTextMessage reply counts as a failure here, whatever its code. Any other reply
    * passes through to the caller's own checks.
    */
   protected void checkStatus(Message request, Message reply) throws MessagePair {
      if (reply instanceof LocalizedTextMessage) {
         LocalizedTextMessage status = (LocalizedTextMessage) reply;
         throw new MessagePair(status.getMessage(), request, reply);
      }
   }


   protected void checkBindResponse(Message request, Message reply) throws MessagePair {
      // Unlike checkStatus, this requires the reply to be a status, and only status code 0 counts
      // as success.
      if (!(reply instanceof LocalizedTextMessage))
         throw new MessagePair(strings[1], request, reply);

      LocalizedTextMessage status = (LocalizedTextMessage) reply;

      if (status.getCode() != 0)
         throw new MessagePair(status.getMessage(), request, reply);
   }

   static Class forName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }


   static private char[] toScrambledChars(String in) {
      char[] out = in.toCharArray();
      if (out.length == 1)
         out[0] ^= 3;
      return out;
   }

   static private String unscramble(char[] in) {
      String out = "";

      for (int offset = 0; offset < in.length; offset++) {
	in[offset] ^= offset % 5 == 0 ? 7 : (offset % 5 == 1) ? 37 : (offset % 5 == 2) ? 2 : (offset % 5 == 3) ? 6 : 3;
      }

      out = new String(in).intern();
      return out;
   }

}
