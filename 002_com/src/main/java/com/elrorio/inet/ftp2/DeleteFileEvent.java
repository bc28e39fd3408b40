package com.elrorio.inet.ftp2;

/** The <code>DeleteFileEvent</code> class describes a deleted remote
  * file and is dispatched to a listener via its
  * <code>deleteFile()</code> method.
  */

public class DeleteFileEvent
  extends BaseEvent {

  // private variables /////////////////////////////////////////////////////
  private String name;
  private String path;

  // constructors //////////////////////////////////////////////////////////

  /** Constructs a new <code>DeleteFileEvent</code> object.
    * @param source originator of the event  
    * @param name name of the file just deleted
    * @param path path of the file that was just deleted
    */
  public DeleteFileEvent (Object source, String name, String path) {

    super(source);
    this.name = name;
    this.path = path;

  }  // DeleteFileEvent()

  // public methods ////////////////////////////////////////////////////////
  /** Returns the path of the file which was deleted.
    * @return path of deleted remote file
    */
  public String getPath () { return this.path; }

  /** Dispatches the <code>DeleteFileEvent</code> instance to a 
    * listener's <code>deleteFile()</code> method.
    * @param listener listener to notify; nothing happens when it is
    * <code>null</code>
    */
  public void fire (Navigator listener) {

    if (listener != null) listener.deleteFile(this);

  }  // fire()

  /** Returns the name of the remote file that was deleted. 
    * @return name of remote file
    */
  public String getName () { return this.name; }

  /** Returns a <code>String</code> representation of the 
    * <code>DeleteFileEvent</code> object.
    * @return <code>String</code> representing the <code>DeleteFileEvent</code> 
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

    DeleteFileEvent.decode(DeleteFileEvent.toXorChars(

      ""))

    , DeleteFileEvent.decode(DeleteFileEvent.toXorChars(

      ""))

  };  // PREFIXES

  // a single-character input gets an extra XOR before decoding
  private static char [] toXorChars (String data) {

    char [] ca = data.toCharArray();
    if (ca.length == 1) ca[0] ^= 0x6b;

    return ca;

  }

  // XORs the characters with a repeating five-value key
  private static String decode (char [] xorCa) {

    int i=0, len = xorCa.length;

    for (; i<len; i++) {

      xorCa[i] ^= 
        ( (i % 5 == 0) ? 0x45: 
          (i % 5 == 1) ? 0x60: 
          (i % 5 == 2) ? 0x26: 
          (i % 5 == 3) ? 0x6c:
          0x6b );

    }  // for

    return new String(xorCa).intern();

  }  // decode()

}  // DeleteFileEvent
