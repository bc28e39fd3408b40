/*
 * Tracks a file upload through two phases, receiving bytes and then copying them. Elapsed time,
 * remaining time, speed and progress fractions are derived from byte counts and start times.
 * newInstance creates the token and stores it in the HTTP session under the name of a class
 * resolved from messages[0], where getToken later finds it; a later call replaces the earlier
 * token. Callers report counts through setBytesUploaded and setBytesCopied. A zero copy count
 * moves the state to copying, and setCanceled or setComplete end it.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.InputStream;
import java.text.MessageFormat;

public class UploadProgressToken implements Token {
  /**
   * Values of the state field; exactly one applies at a time.
   */
  private static final int UPLOADING = 1;
  private static final int COPYING = 2;
  private static final int CANCELED = 3;
  private static final int COMPLETE = 4;

  private static final String TIME_PATTERN;
  private InputStream source;
  private long startUploadingTime;
  private long startCopyingTime;
  private long bytesUploaded;
  private long bytesCopied;
  private long bytesTotal;
  private int state = UPLOADING;
  /**
   * Cached result of loadClass(messages[0]), filled on first use by getToken or newInstance.
   */
  static Class tokenClass;
  private static final String[] messages;

  /**
   * Returns the HTTP session's <code>UploadProgressToken</code> or null if none exists.
   *
   * @param context HTTP request context.
   * @return request upload progress.
   */
  public static UploadProgressToken getToken(RequestContext context) {
    return (UploadProgressToken) context.getHttpSessionAttribute((tokenClass == null ? (tokenClass = loadClass(messages[0])) : tokenClass).getName());
  }

  /**
   * Creates a new instance of <code>UploadProgressToken</code> and stores it into the HTTP session.
   *
   * @param context     HTTP request context.
   * @param bytesTotal  the total number of bytes to be uploaded.
   * @return the newly created instance.
   */
  public static UploadProgressToken newInstance(RequestContext context, long bytesTotal) {
    UploadProgressToken progressToken = new UploadProgressToken(bytesTotal);
    context.setHttpSessionAttribute((tokenClass == null ? (tokenClass = loadClass(messages[0])) : tokenClass).getName(), progressToken);
    return progressToken;
  }

  /**
   * Creates a new instance of <code>UploadProgressToken</code> and stores it into the HTTP session.  This method
   * also assigns a source <code>InputStream</code> which may be closed using the <code>setCanceled()</code> method.
   *
   * @param context     HTTP request context.
   * @param source      the stream being uploaded.
   * @param bytesTotal  the total number of bytes to be uploaded.
   * @return the newly created instance.
   */
  public static UploadProgressToken newInstance(RequestContext context, InputStream source, long bytesTotal) {
    // The token is already in the session before the source stream is attached.
    UploadProgressToken token = newInstance(context, bytesTotal);
    token.setSource(source);
    return token;
  }


  /**
   * Creates a new instance of <code>UploadProgressToken</code>
   * @param bytesTotal  the total number of bytes to be uploaded.
   */
  protected UploadProgressToken(long bytesTotal) {
    startUploadingTime = System.currentTimeMillis();
    // bytesTotal must be zero or more; it bounds both setters and is the divisor of both progress
    // fractions.
    Assert.greaterOrEqual(bytesTotal, 0L, messages[3]);
    this.bytesTotal = bytesTotal;
  }

  public long getElapsedTime() {
    return System.currentTimeMillis() - startUploadingTime;
  }

  public long getRemainingTime() {
    long elapsedTime = getElapsedTime();
    long transferred = getBytesTransferred();
    // Projects total time from the current rate: with 10000 ms elapsed and 250 of 1000 bytes done,
    // 10000 * 1000 / 250 - 10000 = 30000 ms remain. Elapsed time counts from the upload start,
    // while the byte count switches to copied bytes during copying. Nothing transferred yields 0.
    return transferred != 0 ? elapsedTime * getBytesTotal() / transferred - elapsedTime : 0;
  }

  public String getElapsedTimeString() {
    return formatTime(getElapsedTime());
  }

  public String getRemainingTimeString() {
    return formatTime(getRemainingTime());
  }

  public long getSpeed() {
    long transferred = getBytesTransferred();
    long timeMilliseconds = getBytesTransferTime();
    long time = timeMilliseconds / 1000;
    // Uses whole seconds of the current phase: 5000 bytes in 2500 ms gives 5000 / 2 = 2500 bytes
    // per second. Under one second, the byte count itself is returned.
    return time != 0 ? transferred / time : transferred;
  }

  public double getUploadProgress() {
    // This is floating-point division, so a zero bytesTotal with nothing uploaded gives NaN rather
    // than an exception.
    return (double) getBytesUploaded() / getBytesTotal();
  }

  public double getCopyProgress() {
    return (double) getBytesCopied() / getBytesTotal();
  }

  public long getBytesUploaded() {
    return bytesUploaded;
  }

  public void setBytesUploaded(long bytesUploaded) {
    // Values outside 0..bytesTotal fail the Assert with messages[2]. Setting 0 restarts the upload
    // clock.
    Assert.inRangeInclusive(bytesUploaded, 0L, bytesTotal, messages[2]);
    this.bytesUploaded = bytesUploaded;

    if (this.bytesUploaded == 0) {
      startUploadingTime = System.currentTimeMillis();
    }
  }


  public long getBytesCopied() {
    return bytesCopied;
  }

  public void setBytesCopied(long bytesCopied) {
    boolean b = AuthToken.active;

    Assert.inRangeInclusive(bytesCopied, 0L, bytesTotal, messages[1]);
    this.bytesCopied = bytesCopied;

    // A zero count marks the start of copying, which switches the state and starts the copy clock.
    if (this.bytesCopied == 0) {
      setCopying();
    }

    if (Event.flag) {
      AuthToken.active = !b;
    }

  }

  public long getBytesTotal() {
    return bytesTotal;
  }

  public boolean isUploading() {
    return state == UPLOADING;
  }

  public boolean isCopying() {
    return state == COPYING;
  }

  public void setCopying() {
    state = COPYING;
    startCopyingTime = System.currentTimeMillis();
  }

  public boolean isCanceled() {
    return state == CANCELED;
  }

  /**
   * Closes the source stream through IOTools, then drops the reference.
   */
  public void setCanceled() {
    state = CANCELED;
    IOTools.close(source);
    source = null;
  }

  public boolean isComplete() {
    return state == COMPLETE;
  }

  /**
   * Drops the stream reference without closing it.
   */
  public void setComplete() {
    state = COMPLETE;
    source = null;
  }

  public void setSource(InputStream source) {
    this.source = source;
  }


  private long getBytesTransferred() {
    return isCopying() ? getBytesCopied() : getBytesUploaded();
  }

  private long getBytesTransferTime() {
    // Measures from the start of the current phase, unlike getElapsedTime, which always uses the
    // upload start.
    return System.currentTimeMillis() - (isCopying() ? startCopyingTime : startUploadingTime);
  }

  private String formatTime(long totalMilliseconds) {
    // Hours wrap at 24, so 25 hours shows as 1. For 3723000 ms, hours, minutes and seconds are 1,
    // 2 and 3, passed as arguments 0, 1 and 2 of TIME_PATTERN.
    int hours = (int) ((totalMilliseconds / 3600000) % 24);
    int minutes = (int) ((totalMilliseconds / 60000) % 60);
    int seconds = (int) ((totalMilliseconds / 1000) % 60);
    return MessageFormat.format(TIME_PATTERN, new Object[]{new Integer(hours), new Integer(minutes), new Integer(seconds)});
  }

  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      // A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException as its
      // cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }


  static {
    // Runs at class initialization, so TIME_PATTERN and messages are set before the constructor's
    // assert or any session lookup reads them.
    String[] a = new String[4];
    TIME_PATTERN = decodeToString(toKeyedChars(""));
    a[0] = decodeToString(toKeyedChars(""));
    a[1] = decodeToString(toKeyedChars(""));
    a[2] = decodeToString(toKeyedChars(""));
    a[3] = decodeToString(toKeyedChars(""));
    messages = a;
  }

  private static char[] toKeyedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'Y';
    }
    return chars;
  }


  /**
   * XORs each char in place with one of five keys picked by index mod 5 and returns the interned
   * result. toKeyedChars first applies an extra key when the input is a single char.
   */
  private static String decodeToString(char[] chars) {
    for (int len = chars.length, i = 0; len > i; len = len) {
      char decoded;
      switch (i % 5) {
        case 0:
          decoded = 'x';
          break;
        case 1:
          decoded = 'B';
          break;
        case 2:
          decoded = 'e';
          break;
        case 3:
          decoded = '\017';
          break;
        default:
          decoded = 'Y';
      }
      chars[i] = (char) (chars[i] ^ decoded);
      i++;
    }
    return new String(chars).intern();
  }


}
