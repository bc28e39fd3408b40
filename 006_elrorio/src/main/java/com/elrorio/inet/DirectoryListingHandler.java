/*
 * Serves directory listings and single-entry details for a file session. Three entry points share
 * one path: resolve the argument, or fall back to the current directory when it is empty or a
 * wildcard; run the permission and access checks; list the children only when browsing
 * subdirectories is allowed; filter them; format one line per entry; encode the text; and stream
 * it through a data sink. handleServiceRequest uses the format given to the constructor, the
 * CommandEvent visit uses MACHINE_FORMAT, and onPairEvent uses NAME_FORMAT. handle registers the
 * codecs and binds four service classes, each loaded once and cached in a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileMoveEvent;
import com.elrorio.inet.vfs.FileSystemSession;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.NameFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;
import com.elrorio.util.Wildcard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.ByteArrayInputStream;

public class DirectoryListingHandler extends AbstractEventHandler implements ConnectionAware, CommandVisitor, CommandListener, PairEventVisitor, ConnectionHandler2 {
   protected static final FileInfoFormat UNIX_FORMAT = new UnixFormat();
   protected static final FileInfoFormat NAME_FORMAT = new NameFormat();
   protected static final FileInfoFormat MACHINE_FORMAT = new FileInfoTextFormat();
   protected static final Codec2[] HANDLERS;
   private final FileInfoFormat format;
   static Class sessionClass;
   static Class connectionClass;
   static Class contextClass;
   static Class fileSystemClass;
   
    private static final String[] strings;
    static {
      strings = new String[]{decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars(""))};
      // HANDLERS is built after strings, in the same static block, and the same four codecs are
      // registered on every session.
      HANDLERS = new Codec2[]{new StringPairSerializer(), new StringParameterSerializer(), new StringMessageCodec2(), new PairValueSerializer()};
    }

    public DirectoryListingHandler(FileInfoFormat format) {
      Assert.notNull(format);
      this.format = format;
   }

   /**
    * The default constructor lists entries in the Unix format.
    */
   public DirectoryListingHandler() {
      this(UNIX_FORMAT);
   }

   public void handle(RequestEvent event) {
      Session session = event.getSession();
      this.registerHandlers(session);
      this.bindServices(session);
   }

   public void handleServiceRequest(ServiceRequest event) {
      Session session = event.getSession();

      try {
         FileSystemSession manager = requireFolder((EventContext)session);
         String message = event.getSecondaryArgument();
         boolean wildcard = Wildcard.isWildcard(message);
         // A wildcard argument is not resolved as a path; it lists the current directory and is
         // applied later as a filter.
         FileEntry parent = message.length() > 0 && !wildcard ? manager.resolve(message) : manager.getCurrent();
         this.checkPermissions(session, parent);
         this.checkAccess(session, parent);
         // When browsing is not allowed the listing is empty rather than an error, so the transfer
         // still runs and sends nothing.
         FileInfo[] children = parent.getAccessPermissions().isSubdirectoriesBrowsingAllowed() ? manager.list(parent) : new FileInfo[0];
         // FileInfoFilter always applies; a wildcard only wraps it, so entries must pass both.
         children = (wildcard ? new WildcardFilter(new Wildcard(message), new FileInfoFilter()) : new FileInfoFilter()).filter(children);
         ByteArrayInputStream dataFrom = new ByteArrayInputStream(StringTools.encode(this.formatListing(children, this.format), strings[4]));
         // The data sink is opened only after every check has passed, so a denied request never
         // starts a transfer.
         DataSink sink = startJob(session);
         sink.send(dataFrom, new FtpTransferListener2(session, requireAccount((EventContext)session), parent, sink));
      } catch (AuthException authError) {
         reportErrorCode(session, 530);
      } catch (HandleException handleError) {
      } catch (Throwable error) {
         reportErrorCode(session, 450);
      } finally {
        // Every path, including failures, marks the event handled, so no later handler picks it
        // up.
        event.setHandled();
      }
   }

   public void visit(CommandEvent event) {
      Session session = event.getSession();

      try {
         FileSystemSession manager = requireFolder((EventContext)session);
         String message = event.getText();
         boolean wildcard = Wildcard.isWildcard(message);
         FileEntry parent = message.length() > 0 && !wildcard ? manager.resolve(message) : manager.getCurrent();
         this.checkPermissions(session, parent);
         this.checkAccess(session, parent);
         FileInfo[] children = parent.getAccessPermissions().isSubdirectoriesBrowsingAllowed() ? manager.list(parent) : new FileInfo[0];
         children = (wildcard ? new WildcardFilter(new Wildcard(message), new FileInfoFilter()) : new FileInfoFilter()).filter(children);
         // Same path as handleServiceRequest, but the lines always use MACHINE_FORMAT, whatever
         // format was set.
         ByteArrayInputStream dataFrom = new ByteArrayInputStream(StringTools.encode(this.formatListing(children, MACHINE_FORMAT), strings[4]));
         DataSink sink = startJob(session);
         sink.send(dataFrom, new FtpTransferListener2(session, requireAccount((EventContext)session), parent, sink));
      } catch (AuthException authError) {
         reportErrorCode(session, 530);
      } catch (HandleException handleError) {
      } catch (Throwable error) {
         reportErrorCode(session, 450);
      } finally {
         event.setHandled();
      }
   }

   public void handle(StringValueRequest event) {
      Session session = event.getSession();

      try {
         FileSystemSession manager = requireFolder((EventContext)session);
         String message = event.getValue();
         // Wildcards are not special here: an empty value means the current directory, and any
         // other value is resolved as a path.
         FileEntry entry = message.length() > 0 ? manager.resolve(message) : manager.getCurrent();
         this.checkPermissions(session, entry);
         // The entry is resolved again from its normalized path; if that lands on another path
         // that does not allow browsing, checkSameRoot throws, and the catch-all turns this into
         // reply 450.
         this.checkSameRoot(manager.resolve(PathUtils.normalize(entry.getPath())), entry);
         FileInfo[] previousEntry = manager.list(entry);
         // Only the first listed item is reported; an empty listing throws here and also ends as
         // reply 450.
         FileInfo info = previousEntry[0];
         StringBuffer msg = (new StringBuffer(strings[8])).append(info.getName());
         msg.append(strings[6]).append(MACHINE_FORMAT.format(info));
         msg.append(strings[6]).append(strings[7]);
         // Success sends code 250 with a three-part text: strings[8] and the name, then the
         // machine-format line, then strings[7], each part after the first starting with
         // strings[6].
         reportError(session, 250, msg.toString());
      } catch (AuthException authError) {
         reportErrorCode(session, 530);
      } catch (Throwable error) {
         reportErrorCode(session, 450);
      } finally {
         event.setHandled();
      }

   }

   public void onPairEvent(PairEvent event) {
      Session session = event.getSession();

      try {
         FileSystemSession manager = requireFolder((EventContext)session);
         String message = event.getSecondary();
         boolean wildcard = Wildcard.isWildcard(message);
         FileEntry parent = message.length() > 0 && !wildcard ? manager.resolve(message) : manager.getCurrent();
         this.checkPermissions(session, parent);
         this.checkAccess(session, parent);
         FileInfo[] children = parent.getAccessPermissions().isSubdirectoriesBrowsingAllowed() ? manager.list(parent) : new FileInfo[0];
         children = (wildcard ? new WildcardFilter(new Wildcard(message), new FileInfoFilter()) : new FileInfoFilter()).filter(children);
         // Same path as the other listings, but with NAME_FORMAT, so each line carries only what
         // that format prints.
         ByteArrayInputStream dataFrom = new ByteArrayInputStream(StringTools.encode(this.formatListing(children, NAME_FORMAT), strings[4]));
         DataSink sink = startJob(session);
         sink.send(dataFrom, new FtpTransferListener2(session, requireAccount((EventContext)session), parent, sink));
      } catch (AuthException authError) {
         reportErrorCode(session, 530);
      } catch (HandleException handleError) {
      } catch (Throwable error) {
         reportErrorCode(session, 450);
      } finally {
         event.setHandled();
      }

   }

   protected void registerHandlers(Session session) {
      addItems(session, HANDLERS);
   }

   protected void bindServices(Session session) {
      // The four bindings all map to this handler; each class is looked up on the first call and
      // then reused.
      session.bind(sessionClass == null ? (sessionClass = loadClass(strings[2])) : sessionClass, this);
      session.bind(connectionClass == null ? (connectionClass = loadClass(strings[1])) : connectionClass, this);
      session.bind(contextClass == null ? (contextClass = loadClass(strings[3])) : contextClass, this);
      session.bind(fileSystemClass == null ? (fileSystemClass = loadClass(strings[0])) : fileSystemClass, this);
   }

   protected void checkPermissions(Session session, FileEntry parent) throws PermissionException, AuthException {
      // The check runs as a FileMoveEvent for the current account; a denial throws
      // PermissionException, which the callers turn into reply 450.
      FileMoveEvent event = new FileMoveEvent(session, requireAccount((EventContext)session), parent);
      event.check();
   }

   // Denies access when the target lies in another directory that does not allow browsing subdirectories.
   protected void checkSameRoot(FileEntry target, FileEntry parent) {
      // A null target, or one with the same path as parent, always passes; only a different path
      // without browsing permission is refused.
      if (target != null && !target.getPath().equals(parent.getPath()) && !target.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
         throw new SecurityException();
      }
   }

   private String formatListing(FileInfo[] children, FileInfoFormat format) {
      StringBuffer lines = new StringBuffer();
      // The line ending comes from a system property, and strings[6] is used when that property is
      // unset.
      String endline = System.getProperty(strings[5]);
      if(endline == null){
        endline = strings[6];
      }

      for(int i = 0; i < children.length; ++i) {
         // Every entry, the last one too, is followed by the line ending; no children give an
         // empty string.
         lines.append(format.format(children[i])).append(endline);
      }

      return lines.toString();
   }
   static Class loadClass(String p_class_name) {
      try{
        return Class.forName(p_class_name);
      } catch (ClassNotFoundException e){
        // The ClassNotFoundException is kept as the cause of the unchecked error.
        throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      } 
   }
   
   // Decodes an obfuscated string constant.
   private static char[] xorChars(String key)
   {
      char[] chars = key.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char) (chars[0] ^ 92);
      }
      return chars;
   }
   
   private static String decodeChars(char[] chars)
   {
      char[] decodKey = chars;
      // Each char is XORed in place with the key for its index mod 5, so index 3 uses 44 and index
      // 8 uses 44 again.
      for (int i = 0, charsLength = chars.length; i < charsLength; i++)
      {
         switch (i % 5)
         {
            case 0:
               decodKey[i] = (char) (decodKey[i] ^ 51);
               break;
            case 1:
               decodKey[i] = (char) (decodKey[i] ^ 17);
               break;
            case 2:
               decodKey[i] = (char) (decodKey[i] ^ 81);
               break;
            case 3:
               decodKey[i] = (char) (decodKey[i] ^ 44);
               break;
            default:
               decodKey[i] = (char) (decodKey[i] ^ 92);
         }
      }
      return new String(decodKey).intern();
   }
}
