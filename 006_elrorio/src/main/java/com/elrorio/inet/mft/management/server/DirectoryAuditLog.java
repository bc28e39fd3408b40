package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.audit.logging.LogAppendHandler;
import com.elrorio.inet.mft.audit.logging.LogErrorTask;
import com.elrorio.inet.mft.audit.logging.LogReadHandler;
import com.elrorio.inet.mft.audit.logging.LogReadRequest;
import com.elrorio.inet.mft.audit.logging.LogRemoveHandler;
import com.elrorio.inet.mft.audit.logging.LogRemoveRequest;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DirectoryAuditLog implements ConfigEventHandler2, LogAppendHandler, LogReadHandler, LogRemoveHandler {
  public static final String suffix;
  public static final String prefix;
  
  public DirectoryAuditLog(CommonEventContext context, String path, boolean enableRemoteLogging) {
    int count = instanceCount;
    directory = new File(path);
    Assert.isTrue((directory.isDirectory() || !directory.exists()), encodedStrings[1]);
    if (!directory.exists()) {
      Assert.isTrue(directory.mkdirs(), encodedStrings[4]);
    }
    remoteLogging = enableRemoteLogging;
    logFiles = new HashMap();
    logger = Logger.getLogger(encodedStrings[3]);
    loadExistingLogs();
    logger.log(Level.INFO, encodedStrings[2]);
    context.bind(remoteHandlerClass != null ? remoteHandlerClass : (remoteHandlerClass = loadClass(encodedStrings[5])), this);
    if (Event.countingEnabled) {
      count++;
      instanceCount = count;
    }
  }
  
  public void handle(BindingEvent event) {
    MftDomain component = event.getDomain();
    if (remoteLogging) {
      component.bind(handlerClass != null ? handlerClass : (handlerClass = loadClass(encodedStrings[8])), this);
    }
    component.bind(loggerClass != null ? loggerClass : (loggerClass = loadClass(encodedStrings[7])), this);
    component.bind(readerClass != null ? readerClass : (readerClass = loadClass(encodedStrings[6])), this);
  }
  
  public synchronized void appendLog(LogErrorTask event) {
    MftDomain component = (MftDomain)event.getContext();
    String s = component.getName();
    AuditLogFile log = (AuditLogFile)logFiles.get(s);
    try {
      if (log == null) {
        log = new AuditLogFile(new File(directory, prefix + s + suffix));
        logFiles.put(s, log);
      }
      log.writeRecord(event.getEntry());
      event.setHandled();
    }
    catch (Throwable e) {
      logger.log(Level.WARNING, encodedStrings[0], e);
    }
  }
  
  public synchronized void readLog(LogReadRequest event) {
    MftDomain component = (MftDomain)event.getContext();
    AuditLogFile log = (AuditLogFile)logFiles.get(component.getName());
    if (log != null) {
      event.setLog(log.queryRecords());
      log.closeStream();
    }
  }
  
  public synchronized void deleteLog(LogRemoveRequest event) {
    MftDomain component = (MftDomain)event.getContext();
    AuditLogFile log = (AuditLogFile)logFiles.remove(component.getName());
    if (log == null) {
      return;
    }
    try {
      log.deleteFile();
    }
    catch (Exception e) {
      event.setError(e);
    }
  }
  
  private void loadExistingLogs() {
    int count = instanceCount;
    String[] logFileNames = directory.list(new ConfigFileFilter());
    for (int i = 0; i < logFileNames.length; ++i) {
      String logFileName = logFileNames[i];
      String domainName = logFileName.substring(prefix.length(), logFileName.length() - suffix.length());
      openLogFile(domainName, logFileName);
      if (count != 0) {
        break;
      }
    }
  }
  
  private void openLogFile(String name, String filename) {
    try {
      logFiles.put(name, new AuditLogFile(new File(directory, filename)));
    }
    catch (Throwable e) {
      logger.log(Level.WARNING, encodedStrings[9], e);
    }
  }
  
  static Class loadClass(final String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException cause) {
      final NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(cause);
      throw error;
    }
  }
  private final File directory;
  private final boolean remoteLogging;
  private final Map logFiles;
  private final Logger logger;
  static Class remoteHandlerClass;
  static Class handlerClass;
  static Class loggerClass;
  static Class readerClass;
  public static int instanceCount;
  private static final String[] encodedStrings;
  
  private static char[] decodeChars(final String s) {
    final char[] charArray = s.toCharArray();
    if (charArray.length == 1) {
      final char[] array = charArray;
      final int n = 0;
      array[n] ^= '[';
    }
    return charArray;
  }
  
  private static String decodeString(final char[] array) {
    for (int length = array.length, i = 0; i < length; ++i) {
      switch (i % 5) {
        case 0: {
          final char[] array2 = array;
          final int n = i;
          array2[n] ^= 'T';
          continue;
        }
        case 1: {
          final char[] array3 = array;
          final int n2 = i;
          array3[n2] ^= '\"';
          continue;
        }
        case 2: {
          final char[] array4 = array;
          final int n3 = i;
          array4[n3] ^= '\u0001';
          continue;
        }
        case 3: {
          final char[] array5 = array;
          final int n4 = i;
          array5[n4] ^= '2';
          continue;
        }
        default: {
          final char[] array6 = array;
          final int n5 = i;
          array6[n5] ^= '[';
          continue;
        }
      }
    }
    return new String(array).intern();
  }
  
  static {
    final String[] encodedStrings2 = new String[10];
    suffix = decodeString(decodeChars(""));
    prefix = decodeString(decodeChars(""));
    encodedStrings2[0] = decodeString(decodeChars(""));
    encodedStrings2[1] = decodeString(decodeChars(""));
    encodedStrings2[2] = decodeString(decodeChars(""));
    encodedStrings2[3] = decodeString(decodeChars(""));
    encodedStrings2[4] = decodeString(decodeChars(""));
    encodedStrings2[5] = decodeString(decodeChars(""));
    encodedStrings2[6] = decodeString(decodeChars(""));
    encodedStrings2[7] = decodeString(decodeChars(""));
    encodedStrings2[8] = decodeString(decodeChars(""));
    encodedStrings2[9] = decodeString(decodeChars(""));
    encodedStrings = encodedStrings2;
  }

  /** The domains' backup log files: prefix, domain name, suffix. */
  private static final class ConfigFileFilter implements java.io.FilenameFilter {
    public boolean accept(File dir, String name) {
      return name.startsWith(prefix) && name.endsWith(suffix);
    }
  }
}
