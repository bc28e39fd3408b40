package com.elrorio.inet.ftp2;

/** The <code>ConnectedEvent</code> class carries a name and is
  * dispatched to a listener via its <code>connected()</code> method.
  */

public class ConnectedEvent
  extends BaseEvent {

  // private variables /////////////////////////////////////////////////////  
  private String name;

  // constructors //////////////////////////////////////////////////////////
  
  /** Constructs a new <code>ConnectedEvent</code> instance.
    * @param source originator of the event 
    * @param name name carried by the event
    */
  public ConnectedEvent (Object source, String name) {

    super(source);
    this.name = name;

  }  // ConnectedEvent()

  // public methods ////////////////////////////////////////////////////////

  /** Returns the name carried by this event.
    * @return name carried by the event
    */
  public String getName () { return this.name; }

  /** Dispatches the <code>ConnectedEvent</code> instance to a 
    * listener's <code>connected()</code> method.
    * @param listener listener to notify; nothing happens when it is
    * <code>null</code>
    */
  public void fire (Navigator listener) {

    if (listener != null) listener.connected(this);

  }  // fire()

  /** Returns a <code>String</code> representation of the 
    * <code>ConnectedEvent</code> object.
    * @return <code>String</code> representing the <code>ConnectedEvent</code> 
    * object
    */
  public String toString () { return PREFIX + this.name; }

  // private constants /////////////////////////////////////////////////////
  private static final String PREFIX =

    ConnectedEvent.decode(ConnectedEvent.toXorChars(

      ""));


  // a single-character input gets an extra XOR before decoding
  private static char [] toXorChars (String data) {

    char [] ca = data.toCharArray();
    if (ca.length == 1) ca[0] ^= 0x38;

    return ca;

  }

  // XORs the characters with a repeating five-value key
  private static String decode (char [] xorCa) {

    int i=0, len = xorCa.length;

    for (; i<len; i++) {

      xorCa[i] ^= 
        ( (i % 5 == 0) ? 0x17: 
          (i % 5 == 1) ? 0x77: 
          (i % 5 == 2) ? 0x6e: 
          (i % 5 == 3) ? 0x2c:
          0x38 );

    }  // for

    return new String(xorCa).intern();

  }  // decode()

}  // ConnectedEvent
