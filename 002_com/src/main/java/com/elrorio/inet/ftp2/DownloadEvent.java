package com.elrorio.inet.ftp2;

/** The <code>DownloadEvent</code> class describes a downloaded remote
  * file and is dispatched to a listener via its
  * <code>download()</code> method.
  */

public class DownloadEvent
  extends BaseEvent {

  // private variables /////////////////////////////////////////////////////
  private String name;
  private String path;
  private long size, offset;

  // constructors //////////////////////////////////////////////////////////

  /** Constructs a new <code>DownloadEvent</code> instance.
    * @param source originator of the event  
    * @param name name of remote file downloaded
    * @param path path of the file
    * @param size number of bytes
    * @param offset byte offset
    */
  public DownloadEvent (Object source, String name, String path, 
    long size, long offset) {

    super(source);
    this.name = name;
    this.path = path;
    this.size = size;
    this.offset = offset;

  }  // DownloadEvent()

  // public methods ////////////////////////////////////////////////////////

  /** Returns the path of the file.
    * @return path of the file
    */
  public String getPath () { return this.path; }

  /** Returns the name of the remote file that was transferred. 
    * @return name of remote file
    */
  public String getName () { return this.name; }

  /** Returns the number of bytes.
    * @return byte count
    */
  public long getSize () { return this.size; }

  /** Returns the byte offset. 
    * @return byte offset
    */
  public long getOffset () { return this.offset; }

  /** Dispatches the <code>DownloadEvent</code> instance to a 
    * listener's <code>download()</code> method.
    * @param listener listener to notify; nothing happens when it is
    * <code>null</code>
    */
  public void fire (Navigator listener) {

    if (listener != null) listener.download(this);

  }  // fire()

  /** Returns a <code>String</code> representation of the 
    * <code>DownloadEvent</code> object.
    * @return <code>String</code> representing the <code>DownloadEvent</code> 
    * object
    */
  public String toString () { 

    return new StringBuffer(32)
      .append(PREFIXES[1]).append(this.name)
      .append(PREFIXES[0]).append(this.size)
      .append(PREFIXES[2]).append(this.offset)
      .append(PREFIXES[3]).append(this.path)
      .toString(); 

  }  // toString()

  // private constants /////////////////////////////////////////////////////
  private static final String [] PREFIXES = {

    DownloadEvent.decode(DownloadEvent.toXorChars(

      ""))
    
    , DownloadEvent.decode(DownloadEvent.toXorChars(

      ""))

    , DownloadEvent.decode(DownloadEvent.toXorChars(

      ""))

    , DownloadEvent.decode(DownloadEvent.toXorChars(

      ""))

  };  // PREFIXES

  // a single-character input gets an extra XOR before decoding
  private static char [] toXorChars (String data) {

    char [] ca = data.toCharArray();
    if (ca.length == 1) ca[0] ^= 0x4b;

    return ca;

  }

  // XORs the characters with a repeating five-value key
  private static String decode (char [] xorCa) {

    int i=0, len = xorCa.length;

    for (; i<len; i++) {

      xorCa[i] ^= 
        ( (i % 5 == 0) ? 0x13: 
          (i % 5 == 1) ? 0x5b: 
          (i % 5 == 2) ? 0x05: 
          (i % 5 == 3) ? 0x4e:
          0x4b );

    }  // for

    return new String(xorCa).intern();

  }  // decode()

}  // DownloadEvent
