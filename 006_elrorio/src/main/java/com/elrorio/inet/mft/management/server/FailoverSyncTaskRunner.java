/*
 * Runs manager tasks one at a time on a single-threaded executor and reports each outcome to every
 * domain as a failover synchronization event. A task handed to process gets this runner as its
 * listener, so taskDone fires a success event, and taskError logs the error and fires a failure
 * event carrying its text. The executor is started in the constructor and stopped by destroy.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.SingleThreadedExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

class FailoverSyncTaskRunner implements TaskSubmitter, AbstractTask.Listener {

    private final EventContext context;

    private final SingleThreadedExecutor performer;

    private final Logger logger;

    public FailoverSyncTaskRunner(final EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The executor is started here, so tasks submitted right after construction run with no
        // further call.
        this.performer = new SingleThreadedExecutor(true);
        this.logger = Logger.getLogger(encodedStrings[0]);
        performer.start();
    }

    public void destroy() {
        performer.stop();
    }

    public void process(final ManagerTask task) {
        // The listener is set before queueing because the executor thread may pick the task up as
        // soon as it is added.
        task.setListener(this);
        performer.addTask(task);
    }

    public void taskStarted(AbstractTask source) { }

    public void taskError(AbstractTask source, Throwable cause) {
        logger.log(Level.WARNING, encodedStrings[1], cause);
        // The failure message is cause.toString(): the exception class name, followed by its
        // message when one is present.
        fireSynchronization(false, cause.toString());
    }

    public void taskDone(AbstractTask source) { fireSynchronization(true, null); }

    private void fireSynchronization(final boolean success, final String message) {
        // The abort flag is read once before the loop; when it is set, only the first domain is
        // notified before the loop stops. The domain list is reloaded from the catalog on every
        // call.
        boolean abort = ServerException.abortRequested; int i = 0;
        for (MftDomain[] domains = new
            com.elrorio.inet.mft.common.DomainCatalog(context).load().getDomains(); i <
                 domains.length; i++) {
            new FailoverSynchronizationEvent(domains[i], success,
                                             message).fire();
            if (abort) { break; }
        }
    }

    private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

  // Decodes a string by XOR-ing each character with a repeating five-value key.
  private static String decodeString(char[] chars) {
    // The character at index i uses key i % 5, so index 5 reuses decoderKey1 and index 9 uses
    // decoderKey5; the array is changed in place.
    final int length = chars.length;

    for (int i = 0; length > i; i++) {
      final char[] arr = chars;
      final int j = i;
      final char c;

      switch (i % keyLength) {
        case 0: {
          c = (char) (arr[j] ^ decoderKey1);
          break;
        }
        case 1: {
          c = (char) (arr[j] ^ decoderKey2);
          break;
        }
        case 2: {
          c = (char) (arr[j] ^ decoderKey3);
          break;
        }
        case 3: {
          c = (char) (arr[j] ^ decoderKey4);
          break;
        }
        default: {
          c = (char) (arr[j] ^ decoderKey5);
          break;
        }
      }

      arr[j] = c;
    }
    return new String(chars).intern();
  }

  private static final int keyLength = 5;

  private static final char decoderKey1 = '\u001f';

  private static final char decoderKey2 = '\u0066';

  private static final char decoderKey3 = '\u0051';

  private static final char decoderKey4 = '\u0014';

  private static final char decoderKey5 = '\u0054';


  /**
   * Only one-character strings get an extra XOR with decoderKey5 before decoding; other lengths
   * pass through unchanged.
   */
  private static char[] toXorChars(String encodedString) {
    final char[] chars = encodedString.toCharArray();
    final int length = chars.length;

    if (length == 1) {
      chars[0] = (char) (chars[0] ^ decoderKey5);
    }
      return chars;
  }

}
