/*
 * Creates SFTP-backed resources in answer to CreateResourceRequests on the context it binds to in
 * its constructor. Requests whose descriptor is not an SftpResourceDescriptor are left untouched.
 * For an SFTP descriptor it builds SSH parameters from host, port and credentials, adds a key pair
 * when a key name is set, and configures an SftpTransferClient with the descriptor's timeout and
 * debug logging. It then connects the client and wraps it in a FileTransferResource. Any failure
 * is logged, the debug stream is closed, and the request receives a CreationException instead of a
 * resource.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileTransferClient;
import com.elrorio.SftpTransferClient;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.mft.common.KeyPairRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SftpResourceFactory implements CreateResourceRequest.Handler {

  private final EventContext context;
  private final Logger logger;

  /**
   * Binds itself during construction, so requests may reach handle as soon as the constructor
   * returns.
   */
  public SftpResourceFactory(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    this.logger = Logger.getLogger(strings[5]);
    context.bind((createResourceRequestClass == null) ? (createResourceRequestClass = classForName(strings[6])) : createResourceRequestClass, this);
  }

  public void handle(CreateResourceRequest req) {
    ResourceDescriptor descriptor = req.getDescriptor();
    if (!(descriptor instanceof SftpResourceDescriptor)) {
      return;
    }

    // Kept outside the try so the catch can close its debug stream; it stays null when
    // getFileTransfer fails.
    FileTransferClient transfer = null;
    try {
      transfer = getFileTransfer((SftpResourceDescriptor) descriptor);
      transfer.connect();
      req.setResource(new FileTransferResource(descriptor, transfer));
    } catch (Throwable e) {
      logger.log(Level.WARNING, strings[0], e);
      closeLogging(transfer);
      req.setError(new CreateResourceRequest.CreationException(e));
    }
  }

  private FileTransferClient getFileTransfer(SftpResourceDescriptor descriptor) throws Exception {
    SshParameters settings = new SshParameters(descriptor.getHost(), descriptor.getPort(), descriptor.getUsername(), descriptor.getPassword());
    // The key pair is used only when the key string passes StringTools.isValidString.
    if (StringTools.isValidString(descriptor.getKey())) {
      settings.setKeyPair(getKeyPair(descriptor.getKey()));
    }

    SftpTransferClient connection = new SftpTransferClient(settings);
    // The long timeout is narrowed to int: values above Integer.MAX_VALUE wrap, so 2147483648
    // becomes -2147483648.
    connection.setTimeout((int) descriptor.getTimeout());
    setupLogging(connection, descriptor);
    return connection;
  }

  private KeyPair getKeyPair(String key) throws HandleException {
    // The public key is taken from the first certificate, so an empty certificate array ends in
    // ArrayIndexOutOfBoundsException.
    KeyPairRequest generator = new KeyPairRequest(context, key).resolve();
    return new KeyPair(generator.getCertificates()[0].getPublicKey(), generator.getPrivateKey());
  }

  /**
   * Synchronized on the factory, so directory and log-file creation for concurrent requests run
   * one at a time.
   */
  private synchronized void setupLogging(FileTransferClient transfer, SftpResourceDescriptor descriptor) {
    String directoryLocation = descriptor.getLogDirectory();
    if (!StringTools.isValidString(directoryLocation)) {
      // Without a log directory, debug output goes to a stream that discards it and debug is
      // switched off.
      transfer.setDebugStream(new PrintStream(new NullOutputStream()));
      transfer.setDebug(false);
      return;
    }

    try {
      File directory = createDirectory(directoryLocation);
      // File.createTempFile needs a prefix of at least three characters, so a host such as ab
      // throws; a null host becomes the prefix null.
      File logFile = File.createTempFile(descriptor.getHost() + "", strings[3], directory);
      transfer.setDebugStream(new PrintStream(new FileOutputStream(logFile)));
      transfer.setDebug(true);
    } catch (Throwable e) {
      // A logging setup failure is only logged, and the connection still proceeds.
      logger.log(Level.WARNING, strings[4], e);
    }

  }

  private void closeLogging(FileTransferClient transfer) {
    // Handles both a client that was never created and one without a debug stream.
    if (transfer == null || transfer.getDebugStream() == null) {
      return;
    }
    IOTools.close(transfer.getDebugStream());
  }

  private File createDirectory(String location) {
    File directory = new File(location);
    if (!directory.exists()) {
      // Succeeds also when mkdirs returns false because the directory appeared in the meantime.
      Assert.isTrue(directory.mkdirs() || directory.exists(), strings[1]);
      if (!SftpResourceDescriptor.enabled) return directory;
    }
    // Rejects a location that exists but is a regular file.
    Assert.isTrue(directory.isDirectory(), strings[2]);
    return directory;
  }

  /**
   * Cached request class, filled on first construction and shared by every factory.
   */
  static Class createResourceRequestClass;

  /**
   * Turns ClassNotFoundException into a NoClassDefFoundError carrying it as cause.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Read by index: 0 and 4 are the warning messages, 1 and 2 the directory check messages, 3 the
   * log-file suffix, 5 the logger name and 6 the request class to bind.
   */
  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
  };

  /**
   * Only a one-character input has its character XORed with 0x43 before decoding.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x43;
    return chars;
  }

  // Decodes the stored strings with a repeating five-value XOR key
  private static String decode(char[] decodeStringChars) {
    // Works in place and cycles the key by i % 5, so index 5 reuses slot 0; intern returns the
    // canonical instance.
    char[] chars = decodeStringChars;
    for (int i = 0, k = chars.length; i < k; i++) {
      char c = chars[i];
      int xorValue;
      switch (i % 5) {
        case 0:
          xorValue = 95;
          break;
        case 1:
          xorValue = 115;
          break;
        case 2:
          xorValue = 12;
          break;
        case 3:
          xorValue = 109;
          break;
        default:
          xorValue = 67;
          break;
      }
      chars[i] = (char) (c ^ xorValue);
    }
    return new String(chars).intern();
  }
}
