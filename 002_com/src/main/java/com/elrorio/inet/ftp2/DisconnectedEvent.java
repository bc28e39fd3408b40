package com.elrorio.inet.ftp2;

/** The <code>DisconnectedEvent</code> class carries a name and is
  * dispatched to a listener via its <code>disconnected()</code> method.
  */

public class DisconnectedEvent 
  extends BaseEvent {

  // private variables /////////////////////////////////////////////////////
  private String name;

  // constructors //////////////////////////////////////////////////////////

  /** Constructs a new <code>DisconnectedEvent</code> instance.
    * @param source originator of the event 
    * @param name name carried by the event
    */
  public DisconnectedEvent (Object source, String name) {

    super(source);
    this.name = name;

  }  // DisconnectedEvent()

  // public methods ////////////////////////////////////////////////////////
  /** Returns the name carried by this event.
    * @return name carried by the event
    */
  public String getName () { return this.name; }

  /** Dispatches the <code>DisconnectedEvent</code> instance to a listener's 
    * <code>disconnected()</code> method.
    * @param listener listener to notify; nothing happens when it is
    * <code>null</code>
    */
  public void fire (Navigator listener) {

    if (listener != null) listener.disconnected(this);

  }  // fire()

  /** Returns a <code>String</code> representation of the 
    * <code>DisconnectedEvent</code> object.
    * @return <code>String</code> representing the <code>DisconnectedEvent</code> 
    * object
    */
  public String toString () { return PREFIX + this.name; }

  // private constants /////////////////////////////////////////////////////
  private static final String PREFIX =

    DisconnectedEvent.decode(DisconnectedEvent.toXorChars(
      ""
    ));


  // a single-character input gets an extra XOR before decoding
  private static char [] toXorChars (String data) {

    char [] ca = data.toCharArray();
    if (ca.length == 1) ca[0] ^= 0x2d;

    return ca;

  }

  // XORs the characters with a repeating five-value key
  private static String decode (char [] xorCa) {

    int i=0, len = xorCa.length;

    for (; i<len; i++) {

      xorCa[i] ^= 
        ( (i % 5 == 0) ? 0x2e: 
          (i % 5 == 1) ? 0x59: 
          (i % 5 == 2) ? 0x57: 
          (i % 5 == 3) ? 0x32:
          0x2d );

    }  // for

    return new String(xorCa).intern();

  }  // decode()

}  // DisconnectedEvent
