/*
 * Runs a passive-socket listener configured from an FtpTransportBinder, started and stopped
 * together with the domain. The constructor checks the host and port, builds the transport handler
 * against this component's private event context and subscribes to domain start and stop events.
 * On start it opens a connector with no range arguments, runs a ConnectionHandlerTask on a daemon
 * thread and fires a ServiceStartEvent. On stop it cancels the task, runs a ConnectionCleanupTask
 * on the same context and fires a ServiceStopEvent. The connectionTask field tells the two
 * handlers whether a listener is live.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.management.server.FtpTransportBinder;

import com.elrorio.inet.ConnectionCleanupTask;
import com.elrorio.inet.ConnectionHandlerTask;
import com.elrorio.inet.ftp.FtpCommandHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DomainStartable;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedPerformer;

import java.util.logging.Level;

public class PassiveSocketService extends AbstractMftComponent implements DomainStartable, DomainStoppable {

  /**
   * Shared by the transport handler, the connection task and the cleanup task of this listener
   * only.
   */
  private final EventContext eventContext = new CommonEventContext();
  private final String host;
  private final int port;
  private final String bindAddress;
  private final FtpCommandHandler securityConfig;

  /**
   * Null while stopped; the start handler sets it and the stop handler clears it, both under the
   * instance lock.
   */
  private ConnectionTask connectionTask;
  
  static Class domainStartedClass;
  static Class domainStoppedClass;
  public static boolean eventToggle;

 private static final String[] encodedStrings = {
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))
  };

  public PassiveSocketService(MftDomain domain, FtpTransportBinder serviceConfig) {
    super(domain);
    boolean toggle = eventToggle;
    host = serviceConfig.getHost();
    Assert.notNull(host);
    port = serviceConfig.getPort();
    // Ports must lie between 1 and 65535 inclusive.
    Assert.inRangeInclusive(port, 1L, 65535L, encodedStrings[6]);
    // Unlike the host, the key alias is not checked and may be null; writeSettings passes it back
    // unchanged.
    bindAddress = serviceConfig.getKeyAlias();
    // Created from the binder against eventContext and required to be non-null.
    securityConfig = serviceConfig.createTransport(eventContext);
    Assert.notNull(securityConfig);
    
    logger.log(Level.INFO, new StringBuffer().append(encodedStrings[5]).append(context).toString());
    // Subscription happens only after all fields are assigned.
    bindEvents();
    if (toggle) {
      Event.toggle = !Event.toggle;
    }
  }

  /**
   * Writes the stored settings into a binder, the counterpart of the constructor's reads.
   */
  public void writeSettings(FtpTransportBinder writer) {
    writer.setHost(host);
    writer.setPort(port);
    writer.setKeyAlias(bindAddress);
    writer.applyTransportType(securityConfig);
  }

  /**
   * A second start event is ignored while a listener exists.
   */
  public synchronized void handle(DomainStartedEvent event) {
    if (connectionTask != null) {
      return;
    }
    
    try {
      // The two null arguments leave the connector's range parameters unset.
      PassiveSocketConnector connector = new PassiveSocketConnector(host, port, null, null);
      connectionTask = new ConnectionHandlerTask(connector, eventContext, new MultiThreadedPerformer(true));
      
      Thread thread = new Thread(connectionTask);
      // Marked daemon so this thread alone does not keep the JVM running.
      thread.setDaemon(true);
      thread.start();
      
      new ServiceStartEvent(context, toString(), connectionTask.getConnector().getAddress(), port, true).fire();
    } catch (Throwable e) {
      logger.log(Level.WARNING, encodedStrings[0], e);
      new ServiceStartEvent(context, toString(), host, port, false).fire();
    }
  }

  public synchronized void handle(DomainStoppedEvent event) {
    if (connectionTask == null) {
      return;
    }
    
    try {
      // Captured first because the task reference is dropped before the stop event fires.
      String address = connectionTask.getConnector().getAddress();
      connectionTask.cancel();
      connectionTask = null;
      // Cleanup runs on the service's own event context after the task is cancelled.
      ConnectionCleanupTask task = new ConnectionCleanupTask(eventContext);
      task.execute();
      new ServiceStopEvent(context, toString(), address, port).fire();
    } catch (Throwable e) {
      // A failure is only logged; no stop event follows.
      logger.log(Level.WARNING, encodedStrings[2], e);
    }
  }

  public String toString() {
    // Serves as the service name in both service events.
    return new StringBuffer().append(encodedStrings[1]).append(host).append("").append(port).toString();
  }

  protected synchronized void bindEvents() {
    super.bindEvents();
    // Class objects are loaded once and cached in the static fields for later binding and
    // unbinding.
    context.bind(domainStartedClass == null ? (domainStartedClass = loadClass(encodedStrings[4])) : domainStartedClass, this);
    context.bind(domainStoppedClass == null ? (domainStoppedClass = loadClass(encodedStrings[3])) : domainStoppedClass, this);
  }

  /**
   * Removes this instance's own subscriptions before the superclass ones, the reverse of
   * bindEvents.
   */
  protected synchronized void unbindEvents() {
    boolean toggle = eventToggle;
    context.unbind(domainStartedClass == null ? (domainStartedClass = loadClass(encodedStrings[4])) : domainStartedClass, this);
    context.unbind(domainStoppedClass == null ? (domainStoppedClass = loadClass(encodedStrings[3])) : domainStoppedClass, this);
    super.unbindEvents();
    if (Event.toggle) {
      eventToggle = !toggle;
    }
  }
  
  /**
   * Wraps a ClassNotFoundException in a NoClassDefFoundError and keeps the cause; other throwables
   * are rethrown as they are.
   */
  static Class loadClass(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError().initCause(e);
      }
    } catch (Throwable s) {
      throw rethrow(s);
    }
  }
  
  // First step of decoding a string table entry: single-char strings get an extra XOR.
  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x36;
    }

    return chars;
  }

  // Second step: XOR every char with a repeating five-value key.
  private static String decodeString(char[] chars) {
    int len = chars.length;

    char[] encoded = chars;
    for (int i = 0; i < len; i++) {
      encoded[i] ^= new int[]{48, 23, 33, 75, 54}[i % 5];
    }

    return new String(chars).intern();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T)t;
  }
}
