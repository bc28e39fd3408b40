/*
 * Handles rename requests for a session. handle binds this object to the session under a class
 * loaded by name and registers two codecs. renameFile then resolves source and target, runs a
 * permission check, renames, sends a status reply and publishes a notification. Any throwable
 * becomes an error status, and the event is marked handled on every path.
 */
package com.elrorio.inet;


import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileSystemSession;
import com.elrorio.inet.vfs.RenameNotification;
import com.elrorio.inet.vfs.RenamePermissionCheck;
import com.elrorio.util.event.PermissionException;

public class RenameFileHandler
   extends AccountBinding implements RenameFileListener, ConnectionHandler2 {
   /**
    * Static, so every session gets the same two codec instances registered.
    */
   private static final ProtocolCodecType[] handlers = new ProtocolCodecType[] {
      new BaseTreeItem(),
      new LongIntMessageCodec()
   };

   public void handle(RequestEvent evt)
   {
      Session session = evt.getSession();
      session.bind(handlerClass == null ? handlerClass = loadClass(className) : handlerClass, this);
      registerAll(session, handlers);
   }

   public void renameFile(PasswordAuthRequest evt)
   {
      Session session = evt.getSession();

      try
      {
         FileSystemSession fs = getFileSystem(session);
         // The request's username and password fields serve as the source and target paths.
         FileEntry srcFile = fs.resolve(evt.getUsername());
         FileEntry tgtFile = fs.resolve(evt.getPassword());

         // The check runs before srcFile.rename, so a PermissionException stops the call before
         // anything is renamed.
         performRename(session, srcFile, tgtFile);
         srcFile.rename(tgtFile);

         // Status 0 goes out after the rename returns; if publishing then throws, an error status
         // follows the success status.
         logStarted(session, evt.getRequestId());
         new RenameNotification(session, getAccount(session), srcFile, tgtFile, true).publish();
      }
      catch (Throwable e)
      {
         // Catches Throwable, Errors included, so every failure becomes a status reply instead of
         // reaching the caller.
         logError(session, evt.getRequestId(), e);
      }
      finally
      {
         evt.setHandled();
      }
   }

   /**
    * Protected hook that subclasses may replace; throwing PermissionException stops the rename.
    */
   protected void performRename(Session session, FileEntry srcFile, FileEntry tgtFile) throws PermissionException
   {
      new RenamePermissionCheck(session, getAccount(session), srcFile, tgtFile).check();
   }

   protected void logStarted(Session session, long requestId)
   {
      new SizedCommand(session, requestId, 0).send();
   }

   protected void logError(Session session, long requestId, Throwable e)
   {
      // security failures get their own status code
      if (e instanceof SecurityException) {
         new SizedCommand(session, requestId, 3).send();
      }
      else {
         // Every throwable that is not a SecurityException gets status 4.
         new SizedCommand(session, requestId, 4).send();
      }
   }

   private static final String className = decode(toXorChars(""));
   static Class handlerClass;

   static Class loadClass(String name)
   {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * One-character input is XORed with 19 first; other inputs are unchanged.
    */
   private static char[] toXorChars(String str)
   {
      char[] carr = str.toCharArray();

      if (carr.length == 1) {
         carr[0] = ((char) (carr[0] ^ 19));
      }

      return carr;
   }

   /**
    * XORs each character in place with masks 119, 4, 114, 56 and 19, chosen by index modulo 5, and
    * interns the result.
    */
   private static String decode(char[] carr)
   {
      for (int i = 0, max = carr.length; i < max; i++)
      {
         int mask;

         switch (i % 5)
         {
         case 0: mask = 119; break;
         case 1: mask = 4; break;
         case 2: mask = 114; break;
         case 3: mask = 56; break;
         default: mask = 19; break;
         }

         carr[i] = (char) (carr[i] ^ mask);
      }

      return new String(carr).intern();
   }
}
