package com.elrorio.inet.ftp2;

/** The <code>RenameFileEvent</code> class describes a renamed remote
  * file and is dispatched to a listener via its
  * <code>renameFile()</code> method.
  */

public class RenameFileEvent
  extends BaseEvent {

  // private variables /////////////////////////////////////////////////////
  private String oldName;
  private String newName;
  private String path;

  // constructors //////////////////////////////////////////////////////////
  /** Constructs a new <code>RenameFileEvent</code> object.
    * @param source originator of the event  
    * @param oldName initial name of the file
    * @param newName new name for the file
    * @param path path of the file
    */
  public RenameFileEvent (Object source, String oldName, String newName, 
    String path) {

    super(source);
    this.oldName = oldName;
    this.newName = newName;
    this.path = path;

  }  // RenameFileEvent()

  // public methods ////////////////////////////////////////////////////////

  /** Dispatches the <code>RenameFileEvent</code> instance to a 
    * listener's <code>renameFile()</code> method.
    * @param listener listener to notify; nothing happens when it is
    * <code>null</code>
    */
  public void fire (Navigator listener) {

    if (listener != null) listener.renameFile(this);

  }  // fire()

  /** Returns the path of the renamed file.
    * @return path of the renamed file
    */
  public String getPath () { return this.path; }

  /** Returns the previous name of the remote file.
    * @return name of remote file
    */
  public String getOldName () { return this.oldName; }

  /** Returns the new name of the remote file. 
    * @return name of remote file
    */
  public String getNewName () { return this.newName; }

  /** Returns a <code>String</code> representation of the 
    * <code>RenameFileEvent</code> object.
    * @return <code>String</code> representing the <code>RenameFileEvent</code> object
    */
  public String toString () { 

    return new StringBuffer(128)
      .append(PREFIXES[2]).append(this.oldName)
      .append(PREFIXES[0]).append(this.newName)
      .append(PREFIXES[1]).append(this.path)
      .toString(); 

  }  // toString()

  // private constants /////////////////////////////////////////////////////
  private static final String [] PREFIXES = {

    RenameFileEvent.decode(RenameFileEvent.toXorChars(

      ""))

    , RenameFileEvent.decode(RenameFileEvent.toXorChars(
      ""))

    , RenameFileEvent.decode(RenameFileEvent.toXorChars(
      ""))

  };  // PREFIXES

  // a single-character input gets an extra XOR before decoding
  private static char [] toXorChars (String data) {

    char [] ca = data.toCharArray();
    if (ca.length == 1) ca[0] ^= 0x2f;

    return ca;

  }

  // XORs the characters with a repeating five-value key
  private static String decode (char [] xorCa) {

    int i=0, len = xorCa.length;

    for (; i<len; i++) {

      xorCa[i] ^= 
        ( (i % 5 == 0) ? 0x3d: 
          (i % 5 == 1) ? 0x4e: 
          (i % 5 == 2) ? 0x76: 
          (i % 5 == 3) ? 0x12:
          0x2f );

    }  // for

    return new String(xorCa).intern();

  }  // decode()

}  // RenameFileEvent
