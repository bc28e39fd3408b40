package com.elrorio.inet.ftp2;

/** The <code>DeleteDirEvent</code> class describes a deleted remote
  * directory and is dispatched to a listener via its
  * <code>deleteDir()</code> method.
  */

public class DeleteDirEvent
  extends BaseEvent {

  // private variables /////////////////////////////////////////////////////
  private String name;
  private String path;

  // constructors //////////////////////////////////////////////////////////
  
  /** Constructs a new <code>DeleteDirEvent</code> object.
    * @param source originator of the event  
    * @param name name of the directory just deleted
    * @param path path of the directory just deleted
    */
  public DeleteDirEvent (Object source, String name, String path) {

    super(source);
    this.name = name;
    this.path = path;

  }  // DeleteDirEvent()

  // public methods ////////////////////////////////////////////////////////

  /** Dispatches the <code>DeleteDirEvent</code> instance to a 
    * listener's <code>deleteDir()</code> method.
    * @param listener listener to notify; nothing happens when it is
    * <code>null</code>
    */
  public void fire (Navigator listener) {

    if (listener != null) listener.deleteDir(this);

  }  // fire()

  /** Returns the path of the directory which was deleted.
    * @return path of deleted remote directory
    */
  public String getPath () { return this.path; }

  /** Returns the name of the remote directory that was deleted. 
    * @return name of remote directory
    */
  public String getName () { return this.name; }

  /** Returns a <code>String</code> representation of the 
    * <code>DeleteDirEvent</code> object.
    * @return <code>String</code> representing the <code>DeleteDirEvent</code> object
    */
  public String toString () { 

    return new StringBuffer(25)
      .append(PREFIXES[0]).append(this.name)
      .append(PREFIXES[1]).append(this.path)
      .toString(); 

  }  // toString()

  // private constants /////////////////////////////////////////////////////
  private static final String [] PREFIXES = {

    DeleteDirEvent.decode(DeleteDirEvent.toXorChars(
      ""))

    , DeleteDirEvent.decode(DeleteDirEvent.toXorChars(
      ""))

  };  // PREFIXES


  // a single-character input gets an extra XOR before decoding
  private static char [] toXorChars (String data) {

    char [] ca = data.toCharArray();
    if (ca.length == 1) ca[0] ^= 0x5a;

    return ca;

  }

  // XORs the characters with a repeating five-value key
  private static String decode (char [] xorCa) {

    int i=0, len = xorCa.length;

    for (; i<len; i++) {

      xorCa[i] ^= 
        ( (i % 5 == 0) ? 0x08: 
          (i % 5 == 1) ? 0x1a: 
          (i % 5 == 2) ? 0x0f: 
          (i % 5 == 3) ? 0x59:
          0x5a );

    }  // for

    return new String(xorCa).intern();

  }  // decode()

}  // DeleteDirEvent
