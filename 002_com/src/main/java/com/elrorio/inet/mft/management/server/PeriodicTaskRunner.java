/*
 * Keeps a "last run" timestamp updated by a daemon timer and, when a permission check allows it,
 * writes that timestamp to a TimestampStore so a later instance starts from the stored value. The
 * constructor first loads the stored time, then schedules this task and binds it as handler for
 * two event types. On disposal the timer is cancelled and run is called one last time so the final
 * time is written. run and publishStatus both synchronize on the instance, so a StatusNotifier
 * never sees lastRun while it is being updated.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PeriodicTaskRunner extends TimerTask implements ApplicationDisposedEvent.Handler {

    /**
     * openStore must come before scheduling because run depends on reporter and lastRun. An
     * IOException from the store aborts construction before the timer starts or any event is
     * bound.
     */
    public PeriodicTaskRunner(EventContext eventContext, String storePath)
        throws IOException
    {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        openStore(storePath);
        // A daemon timer thread does not keep the JVM running by itself.
        timer = new Timer(true);
        // The first run comes after 335421 ms and then repeats every 567232 ms with fixed-delay
        // scheduling. These are the values of initialDelay and period.
        timer.schedule(this, 335421L, 567232L);
        // Each event class is resolved by name on first use and cached in a static field, and this
        // instance is bound as handler for both.
        eventContext.bind(firstEventClass == null ? firstEventClass = loadClass(ENCRYPTED_STRINGS[0]) : firstEventClass, this);
        eventContext.bind(secondEventClass == null ? secondEventClass = loadClass(ENCRYPTED_STRINGS[1]) : secondEventClass, this);
    }

    /**
     * Cancelling first stops any further scheduled run; the direct call then stamps and writes the
     * current time once more.
     */
    public void handle(ApplicationDisposedEvent applicationDisposedEvent)
    {
        timer.cancel();
        run();
    }

    public synchronized void publishStatus(StatusNotifier notifier)
    {
        notifier.update(lastRun);
    }

    
    /**
     * Without a store only the in-memory time changes. Any failure from write is discarded,
     * because an uncaught exception would end the timer thread and stop every later run.
     */
    public synchronized void run()
    {
        lastRun = System.currentTimeMillis();
        if (reporter == null)
            return;
        try
        {
            reporter.write(lastRun);
        }
        catch (Throwable throwable) { }
    }

    /**
     * With permission, lastRun starts from the stored value. Without it, lastRun starts at the
     * current time and reporter stays null, which run checks for.
     */
    private void openStore(String path)
        throws IOException
    {
        if (hasPermission())
        {
            reporter = new TimestampStore(path);
            lastRun = reporter.read();
            return;
        } else
        {
            lastRun = System.currentTimeMillis();
            return;
        }
    }

    /**
     * Only PermissionException from verify counts as a denial; any other exception propagates to
     * the constructor.
     */
    private boolean hasPermission()
    {
        try
        {
            (new PermissionCheck(eventContext, getClass())).verify();
            return true;
        }
        catch (PermissionException permissionException)
        {
            return false;
        }
    }

    private static final int initialDelay = 335421;
    private static final int period = 567232;
    private final EventContext eventContext;
    private TimestampStore reporter;
    private final Timer timer;
    private long lastRun;
    private static final String ENCRYPTED_STRINGS[] = {
        decryptString(toXorChars("")), decryptString(toXorChars(""))
    };
    static Class firstEventClass;
    static Class secondEventClass;
      /**
       * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, so a
       * missing class fails as an Error.
       */
      static Class loadClass(String className)
      {
          try
          {
              return Class.forName(className);
          }
          catch(ClassNotFoundException ex)
          {
              throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
          }
      }

      /**
       * Only a one-character input is changed, its character XORed with '/'; any other input is
       * returned as its plain char array.
       */
      private static char[] toXorChars(String source)
      {
          char chars[] = source.toCharArray();
          if(chars.length == 1)
              chars[0] ^= '/';
          return chars;
      }

      // XOR-decodes an obfuscated string literal with a five-character key
      private static String decryptString(char chars[])
      {
          for(int i = 0; i < chars.length; i++)
              chars[i] = (char)(chars[i] ^ "pX_S/"
                      .charAt(i % 5));

          return (new String(chars)).intern();
      }

}
