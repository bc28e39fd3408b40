/*
 * Contract for a file service with a lifecycle: it reads path metadata, changes permissions and
 * times, creates, removes, renames and lists entries, hashes ranges of a file, and copies file
 * contents to or from streams. Every path operation reports failure as OperationException, whose
 * subclasses carry a server status code or a pair of protocol versions. Each transfer method has
 * an overload that also takes an ExecutorService, and transfers report progress to a
 * TransferListener.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.file.PosixFilePermissions;
import com.elrorio.util.file.UnixFileType;
import com.elrorio.util.lifecycle.Lifecycle;
import com.elrorio.util.lifecycle.LifecycleException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;

public abstract interface FileService
   extends Lifecycle<Void>
{
   public abstract boolean available();

   public abstract PathInfo infoAbout(String path, boolean followLinks)
      throws FileService.OperationException;

   public abstract boolean exists(String path)
      throws FileService.OperationException;

   public abstract UnixFileType typeOf(String path, boolean followLinks)
      throws FileService.OperationException;

   public abstract long sizeOf(String path, boolean followLinks)
      throws FileService.OperationException;

   public abstract PosixFilePermissions permissionsOf(String path, boolean followLinks)
      throws FileService.OperationException;

   public abstract void permissions(String path, PosixFilePermissions permissions)
      throws FileService.OperationException;

   public abstract long createTimeOf(String path, boolean followLinks)
      throws FileService.OperationException;

   public abstract void createTime(String path, long time)
      throws FileService.OperationException;

   public abstract long accessTimeOf(String path, boolean followLinks)
      throws FileService.OperationException;

   public abstract void accessTime(String path, long time)
      throws FileService.OperationException;

   public abstract long modificationTimeOf(String path, boolean followLinks)
      throws FileService.OperationException;

   public abstract void modificationTime(String path, long time)
      throws FileService.OperationException;

   /**
    * Takes a byte range by offset and length, a block size and one or more algorithm names through
    * varargs, yet returns a single HashInfo, which holds one algorithm name.
    */
   public abstract HashInfo hashOf(String path, long offset, long length, int blockSize, String... algorithmNames)
      throws FileService.OperationException;

   public abstract void createSymbolicLink(String linkPath, String targetPath)
      throws FileService.OperationException;

   public abstract void createDirectory(String path, PosixFilePermissions permissions)
      throws FileService.OperationException;

   public abstract void removeDirectory(String path)
      throws FileService.OperationException;

   public abstract void removeFile(String path)
      throws FileService.OperationException;

   public abstract void rename(String oldPath, String newPath)
      throws FileService.OperationException;

   public abstract List<PathInfo> listDirectory(String path)
      throws FileService.OperationException;

   /**
    * The readFile, appendFile and writeFile overloads come in pairs that differ only by a trailing
    * ExecutorService. readFile sends data to an OutputStream while appendFile and writeFile take
    * it from an InputStream, and only readFile and writeFile take a starting offset.
    */
   public abstract void readFile(String path, long offset, OutputStream out, boolean closeStream, FileService.TransferListener listener)
      throws FileService.OperationException;

   public abstract void readFile(String path, long offset, OutputStream out, boolean closeStream, FileService.TransferListener listener, ExecutorService executor)
      throws FileService.OperationException;

   public abstract void appendFile(InputStream in, String path, boolean closeStream, FileService.TransferListener listener)
      throws FileService.OperationException;

   public abstract void appendFile(InputStream in, String path, boolean closeStream, FileService.TransferListener listener, ExecutorService executor)
      throws FileService.OperationException;

   public abstract void writeFile(InputStream in, String path, long offset, boolean closeStream, FileService.TransferListener listener)
      throws FileService.OperationException;

   public abstract void writeFile(InputStream in, String path, long offset, boolean closeStream, FileService.TransferListener listener, ExecutorService executor)
      throws FileService.OperationException;

   public abstract void cancelTransferOperation();

   /**
    * Failure reported by the server side, keeping its numeric code, its message and its language
    * tag as public final fields.
    */
   public static class ServerException extends FileService.OperationException
   {
      private static final long serialVersionUID = -1843129624652018517L;
      public final int code;
      public final String message;
      public final String languageTag;
      private static final String messageFormat;

      public ServerException(int code, String message, String languageTag)
      {
         // messageFormat receives the message, the language tag and the code in that order, so
         // placeholders in the format must follow the same order and types.
         super(String.format(messageFormat, new Object[]{message, languageTag, Integer.valueOf(code)}));
         this.code = code;
         this.message = message;
         this.languageTag = languageTag;
      }

      /**
       * Fills messageFormat by XORing each char with 31 and with a seven-char key cycled by index.
       * The static block runs at class initialization, before any constructor can use the format.
       */
      static
      {
         char[] chars = "".toCharArray();
         int limit = chars.length;
         for (int i = 0; i < limit; i++) {
            chars[i] = ((char) (chars[i] ^ 31 ^ "\064\122\171\154\112\051\072".charAt(i % 7)));
         }
         messageFormat = (new String(chars)).intern();
      }
   }

   public static class UnsupportedVersionException extends FileService.OperationException
   {
      private static final long serialVersionUID = -5022009697527877234L;
      public final int clientVersion;
      public final int serverVersion;
      private static final String messageFormat;

      public UnsupportedVersionException(int clientVersion, int serverVersion)
      {
         // Format arguments are the client version then the server version, both boxed as Integer.
         super(String.format(messageFormat, new Object[]{Integer.valueOf(clientVersion), Integer.valueOf(serverVersion)}));
         this.clientVersion = clientVersion;
         this.serverVersion = serverVersion;
      }

      /**
       * Same per-char XOR scheme as ServerException, with 39 as the constant and a different key.
       */
      static
      {
         char[] chars = "".toCharArray();
         int limit = chars.length;
         for (int i = 0; i < limit; i++) {
            chars[i] = ((char) (chars[i] ^ 39 ^ "\156\160\152\065\044\034\060".charAt(i % 7)));
         }
         messageFormat = (new String(chars)).intern();
      }
   }

   public static class OperationException extends LifecycleException
   {
      private static final long serialVersionUID = -1646425077983797505L;

      /**
       * Returns e itself when it already is an OperationException, including the subclasses above,
       * so repeated wrapping never nests one inside another; any other Throwable becomes the cause
       * of a new one.
       */
      public static FileService.OperationException wrap(Throwable e)
      {
         return e instanceof FileService.OperationException ? (FileService.OperationException)e : new FileService.OperationException(e);
      }

      public OperationException()
      {
      }

      public OperationException(String message)
      {
         super(message);
      }

      public OperationException(String message, Throwable cause)
      {
         super(message, cause);
      }

      public OperationException(Throwable cause)
      {
         // Uses the cause's message, or cause.toString() when that message is null, so the new
         // exception always has text. The cause must not be null, since getMessage is called on
         // it.
         super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
      }
   }

   public static abstract interface TransferListener
   {
      /**
       * No-op listener that callers can pass when they do not need progress callbacks.
       */
      public static final TransferListener NULL = new TransferListener() {
         @Override
         public void onTransferProgress(long bytesTransferred) {
         }
      };

      public abstract void onTransferProgress(long bytesTransferred);
   }
}
