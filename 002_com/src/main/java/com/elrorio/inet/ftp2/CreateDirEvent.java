package com.elrorio.inet.ftp2;

/** The <code>CreateDirEvent</code> class describes a created remote
  * directory and is dispatched to a listener via its
  * <code>createDir()</code> method.
  */

public class CreateDirEvent
  extends BaseEvent {

  // private variables /////////////////////////////////////////////////////
  private String name;
  private String path;

  // constructors //////////////////////////////////////////////////////////

  /** Constructs a new <code>CreateDirEvent</code> object.
    * @param source originator of the event  
    * @param name name of the newly-created remote directory
    * @param path path of the newly-created remote directory
    */
  public CreateDirEvent (Object source, String name, String path) {

    super(source);
    this.name = name;
    this.path = path;

  }

  // public methods ////////////////////////////////////////////////////////

  /** Dispatches the <code>CreateDirEvent</code> instance to a 
    * listener's <code>createDir()</code> method.
    * @param listener listener to notify; nothing happens when it is
    * <code>null</code>
    */
  public void fire (Navigator listener) {

    if (listener != null) listener.createDir(this);

  }  // fire()

  /** Returns the name of the remote directory.
    * @return name of the remote directory
    */
  public String getName () { return this.name; }

  /** Returns the path of the new remote directory.
    * @return path of new remote directory
    */
  public String getPath () { return this.path; }

  /** Returns a <code>String</code> representation of the 
    * <code>CreateDirEvent</code> object.
    * @return <code>String</code> representing the <code>CreateDirEvent</code> 
    * object
    */
  public String toString () { 

    return new StringBuffer(25)
      .append(PREFIXES[1]).append(this.name)
      .append(PREFIXES[0]).append(this.path)
      .toString(); 

  }  // toString()

  // private constants /////////////////////////////////////////////////////
  private static final String [] PREFIXES = {

    CreateDirEvent.decode(CreateDirEvent.toXorChars(

      ""))


    , CreateDirEvent.decode(CreateDirEvent.toXorChars(

      ""))

  };  // PREFIXES

  // a single-character input gets an extra XOR before decoding
  private static char [] toXorChars (String data) {

    char [] ca = data.toCharArray();
    if (ca.length == 1) ca[0] ^= 0x2b;

    return ca;

  }

  // XORs the characters with a repeating five-value key
  private static String decode (char [] xorCa) {

    int i=0, len = xorCa.length;

    for (; i<len; i++) {

      xorCa[i] ^= 
        ( (i % 5 == 0) ? 0x39: 
          (i % 5 == 1) ? 0x3f: 
          (i % 5 == 2) ? 0x23: 
          (i % 5 == 3) ? 0x44:
          0x2b );

    }  // for

    return new String(xorCa).intern();

  }  // decode()

}  // CreateDirEvent
