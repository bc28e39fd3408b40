/*
 * Copies files from one FtpClient to another and reports progress to registered SyncListeners.
 * synchronize mirrors a source directory tree onto the destination by creating and entering each
 * directory, recursing into subdirectories and calling download for files, then restoring both
 * clients' working directories. download connects both clients if needed, relays a token from a
 * command sent to the source into a command sent to the destination, starts two command threads
 * and polls until the second ends, surrounded by started and completed notifications.
 * downloadMatching applies download to non-directory entries whose names match a regular
 * expression.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftp.FtpException;

import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;

import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.RegexFactory;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class TransferWorkflow {

  /**
   * One factory shared by every instance, used only by compileRegex.
   */
  private static final RegexFactory regexFactory = new Perl5RegexFactory();

  /**
   * Never changed in place: add and remove build a modified clone and swap the reference, so a
   * notify loop keeps working on the Vector it already reached.
   */
  private Vector listeners = new Vector();


  public TransferWorkflow() {
  }

  /**
   * Duplicates are not checked, so a listener added twice receives each event twice.
   */
  public void addListener(SyncListener syncListener) {
    Vector newListeners = (Vector) listeners.clone();
    newListeners.addElement(syncListener);
    synchronized (this) {
      listeners = newListeners;
    }
  }

  /**
   * Returns early when the listener is absent; otherwise only its first occurrence is removed.
   */
  public void removeListener(SyncListener syncListener) {
    if (!listeners.contains(syncListener))
      return;
    Vector newListeners = (Vector) listeners.clone();
    newListeners.removeElement(syncListener);
    synchronized (this) {
      listeners = newListeners;
    }
  }


  /**
   * Connects each client only when it reports being disconnected, so the repeated calls made by
   * recursion and by each download cost nothing extra.
   */
  private void prepare(FtpClient sourceFtp, FtpClient destinationFtp)
          throws FtpException {

    if (!sourceFtp.isConnected())
      sourceFtp.connect();

    if (!destinationFtp.isConnected())
      destinationFtp.connect();

  }

  /**
   * sourceDirectory is resolved against each client's current directory, so in the recursive calls
   * it is just the child's name.
   */
  public void synchronize(FtpClient sourceFtp, FtpClient destinationFtp,
                          String sourceDirectory)
          throws FtpException {

    prepare(sourceFtp, destinationFtp);

    FtpException ftpException = null;
    String previousSourceDirectory = sourceFtp.getDirectory();
    String previousDestinationDirectory = destinationFtp.getDirectory();
    sourceFtp.changeDirectory(sourceDirectory);
    try {
      // Failure here, for example because the directory already exists on the destination, is
      // ignored and the change of directory below is attempted anyway.
      destinationFtp.makeDirectory(sourceDirectory);
    } catch (Exception e) {
      // ignore
    }
    destinationFtp.changeDirectory(sourceDirectory);

    try {
      Enumeration entries = sourceFtp.getEntries();
      while (entries.hasMoreElements()) {
        FtpFile ftpFileDescriptor = (FtpFile) entries.nextElement();
        if (ftpFileDescriptor.isDirectory())
          synchronize(sourceFtp, destinationFtp, ftpFileDescriptor.getName());
        else
          download(sourceFtp, destinationFtp, ftpFileDescriptor.getName());
      }
    } catch (FtpException e) {
      // The loop stops at the first FtpException; it is held so both working directories are
      // restored first and it is rethrown afterwards.
      ftpException = e;
    } finally {
      sourceFtp.changeDirectory(previousSourceDirectory);
      destinationFtp.changeDirectory(previousDestinationDirectory);
    }

    if (ftpException != null)
      throw ftpException;
  }

  /**
   * Command text used by download: index 1 is sent to the source, index 0 prefixes the value
   * relayed to the destination.
   */
  private static final String[] strings = {
          xorDecode(toXorChars("")),
          xorDecode(toXorChars(""))
  };

  /**
   * A one-character input has that character XORed with a fixed key; any other length is passed
   * through unchanged.
   */
  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'Q';
    }
    return chars;
  }

  /**
   * XORs each character in place with a five-character key chosen by index modulo 5 and interns
   * the result.
   */
  private static String xorDecode(char[] chars) {
    char[] result = chars;
    for (int i = 0, length = chars.length; i < length; i++) {
      result[i] ^= (0 == i % 5) ? 'N'
              : (1 == i % 5) ? 'W'
              : (2 == i % 5) ? '\27'
              : (3 == i % 5) ? ';'
              : 'Q';
    }
    return new String(result).intern();
  }


  public void download(FtpClient sourceFtp, FtpClient destinationFtp,
                       String sourceFile)
          throws FtpException {

    prepare(sourceFtp, destinationFtp);

    notifyStarted(sourceFtp, destinationFtp, sourceFile);

    // The reply is split on whitespace below, and its fifth token is what gets forwarded to the
    // destination.
    String portInfo = sourceFtp.sendCommand(strings[1]);

    StringTokenizer st = new StringTokenizer(portInfo);
    // A reply with fewer than five tokens makes nextToken throw NoSuchElementException, which is
    // not an FtpException.
    for (int i = 0; i < 4; i++) // ignore first 4 tokens
      st.nextToken();

    String host = st.nextToken();
    host = host.substring(1, host.lastIndexOf(""));
    destinationFtp.sendCommand(strings[0] + host);

    // Both threads receive this workflow and both clients, so any notification they raise goes to
    // the same listeners.
    CommandThread slothCommandThread =
            new CommandThread(this,  sourceFtp, destinationFtp, sourceFile);
    slothCommandThread.start();

    AlternateCommandThread finalCommandThread =
            new AlternateCommandThread(this, sourceFtp, destinationFtp, sourceFile);
    finalCommandThread.start();

    // Only the second thread is waited on; the 100 ms polling swallows interrupts and continues
    // until that thread has ended.
    while (finalCommandThread.isAlive()) {
      try {
        Thread.sleep(100);
      } catch (Exception e) {
        // ignore
      }
    }

    // Sent once the second thread has ended; this method never calls notifyError itself.
    notifyCompleted(sourceFtp, destinationFtp, sourceFile);

  }

  public void downloadMatching(FtpClient sourceFtp,
                               FtpClient destinationFtp,
                               String filenameMask)
          throws FtpException {

    // Compiled once before listing, so an invalid mask fails as an FtpException before any
    // transfer starts.
    Regex regex = compileRegex(filenameMask);

    // get all the files on the server
    Enumeration entries = sourceFtp.getEntries();
    while (entries.hasMoreElements()) {
      FtpFile ftpFileDescriptor = (FtpFile) entries.nextElement();
      String filename = ftpFileDescriptor.getName();
      // Directories are skipped and not searched, so only files in the current source directory
      // are considered.
      if (!ftpFileDescriptor.isDirectory() // don't download directories
              && regex.matches(filename)) // if the filename matches the filter
        download(sourceFtp, destinationFtp, filename);
    }

  }


// event support

  protected void notifyStarted(FtpClient source, FtpClient destination,
                               String filename) {
    StartedEvent event = new StartedEvent(source, destination, filename);

    // The field is read on each iteration, so a listener added or removed during dispatch shows up
    // from the current index onward.
    for (int i = 0; i < listeners.size(); i++) {
      SyncListener syncListener = (SyncListener) listeners.elementAt(i);
      syncListener.handleEvent(event);
    }
  }

  protected void notifyCompleted(FtpClient source, FtpClient destination,
                                 String filename) {
    CompletedEvent event = new CompletedEvent(source, destination, filename);

    for (int i = 0; i < listeners.size(); i++) {
      SyncListener syncListener = (SyncListener) listeners.elementAt(i);
      syncListener.handleEvent(event);
    }
  }

  protected void notifyError(FtpClient source, FtpClient destination,
                             String filename, Exception cause) {

    // Same dispatch as the other notifiers, with the failing file name and cause carried by the
    // event.
    ErrorEvent2 event = new ErrorEvent2(source, destination, filename, cause);

    for (int i = 0; i < listeners.size(); i++) {
      SyncListener fileListener = (SyncListener) listeners.elementAt(i);
      fileListener.handleEvent(event);
    }
  }

  private Regex compileRegex(String regularexpression)
          throws FtpException {
    try {
      Regex regex;
      // When StringTools.isValidString rejects the mask, a PositiveRegex is used instead of
      // compiling the mask.
      if (StringTools.isValidString(regularexpression)) {
        regex = regexFactory.create(regularexpression);
      } else {
        regex = new PositiveRegex();
      }
      return regex;
    } catch (Exception e) {
      // Any failure from the factory is wrapped so callers only need to handle FtpException.
      throw new FtpException(e);
    }
  }

}
