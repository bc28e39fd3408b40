package com.elrorio.inet.telnet;

import java.util.Hashtable;

/**
 * Caches data received events so that events for the same data text are
 * re-used rather than being newly created each time.
 */
public class TelnetDataReceivedFactory {

  private static Hashtable eventCache = new Hashtable();


  private TelnetDataReceivedFactory() {}

  /**
   * Returns a data received event for the specified text.  A cached event
   * for the same text is re-used if there is one; otherwise a new event
   * object is created, registered for future reuse, and returned.
   *
   * @param source Client component object that is causing the events to
   * be fired.
   * @param data The data that was just read off the wire.
   */
  public static TelnetDataReceivedEvent getDataReceivedEvent(Object source, String data) {
    int[] flags = Telnet.getFlags();
    TelnetDataReceivedEvent dataReceivedEvent;
    dataReceivedEvent = (TelnetDataReceivedEvent)eventCache.get(data);
    if (flags == null) {
      if (dataReceivedEvent == null) {
        dataReceivedEvent = new TelnetDataReceivedEvent(source, data);
        eventCache.put(data, dataReceivedEvent);
      }
    }

    return dataReceivedEvent;

  }
  
}
