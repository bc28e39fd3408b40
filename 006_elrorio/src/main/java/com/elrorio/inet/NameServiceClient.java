package com.elrorio.inet;

import com.elrorio.inet.fs.AccessMask;
import com.elrorio.inet.fs.OpenFlags;
import com.elrorio.inet.fs.RemoteFile;

import com.elrorio.inet.session.ErrorBase;

import com.elrorio.inet.session.SessionFactory;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

/**
 * A client-side name service allowing the retrieval of file attributes
 * and file handles.
 */
public class NameServiceClient extends RemoteNameService {


  /**
   * The version of the protocol
   */
  public static final int VERSION = 4;
  static Class foo$105;
  static Class foo$104;
  static Class foo$101;

  private static final String[] strings = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
  };

  /**
   * Constructor
   *
   * @param connection the connection to use to send and receive messages
   * @param factory the session factory
   */
  public NameServiceClient(Connection connection, SessionFactory factory) throws IOException {
    super(VERSION, connection, factory);
    registerDefaultHandlers();
    init();
  }

  protected NameServiceClient(int version, Connection connection, SessionFactory factory) throws IOException {
    super(version, connection, factory);
  }

  protected void registerDefaultHandlers() {
    int count = FlowState.counter;
    super.registerDefaultHandlers();
    registerHandler(105, foo$105 == null ? (foo$105 = loadClass(strings[3])) : foo$105);
    registerHandler(104, foo$104 == null ? (foo$104 = loadClass(strings[1])) : foo$104);
    registerHandler(101, foo$101 == null ? (foo$101 = loadClass(strings[2])) : foo$101);
    // toggles the shared event flag when the flow counter is set
    if (count != 0) {
      Event.flag = !Event.flag;
    }
  }

  /**
   * Creates a file object for the given path.
   */
  public RemoteFile openFile(String path) {
    Assert.notNull(path);
    return new RemoteFileImpl(path, this);
  }

  /**
   * Creates a file object for a child of the given parent.
   *
   * @return a new <code>RemoteFile</code> instance
   */
  public RemoteFile openFileRelative(RemoteFile parent, String child) {
    Assert.notNull(parent);
    Assert.notNull(child);
    Assert.isTrue(parent instanceof RemoteFileImpl, strings[0]);
    return new RemoteFileImpl((RemoteFileImpl)parent, child, this);
  }

  /**
   * Creates a file object for a child of the given parent with the given
   * attributes.
   *
   * @return a new <code>RemoteFile</code> instance
   */
  public RemoteFile openFileRelativeWithAttrs(RemoteFile parent, String child, 
                                                  Attributes attrs) {
    int count = FlowState.counter;
    Assert.notNull(parent);
    Assert.notNull(child);
    Assert.isTrue(parent instanceof RemoteFileImpl, strings[0]);
    Assert.isTrue(attrs instanceof DomainReportsPanel,
                  strings[4]);
    RemoteFileImpl file = new RemoteFileImpl((RemoteFileImpl) parent, child, (DomainReportsPanel)attrs, this);
    // advances the shared flow counter when the event flag is set
    if (Event.flag) {
      count++;
      FlowState.counter = count;
    }
    return file;
  }


  /**
   * Set the attributes associated with a path.
   */
  public void setAttributes(String path, Attributes attributes)
      throws ErrorBase {
    sendStatusRequest(
        new SetAttributesRequest(path, (DomainReportsPanel)attributes));
  }

  /**
   * Retrieve attributes for a path.
   */
  public Attributes getAttributes(String path)
      throws ErrorBase {
    return requestAttributes(new FlaggedEntry(path, newOptions()));
  }

  /**
   * Retrieve attributes for a path.
   */
  public Attributes getAttributesNoFollow(String path)
      throws ErrorBase {
    return requestAttributes(new FlaggedPacket(path, newOptions()));
  }

  /**
   * Retrieve attributes for a file handle.
   */
  public Attributes getAttributesByHandle(byte[] handle) throws ErrorBase {
    return requestAttributes(new FlaggedMessage(handle, newOptions()));
  }

  /**
   * Set the attributes associated with a path.
   */
  public void setPathAttributes(String path, Attributes attributes)
      throws ErrorBase {
    sendStatusRequest(
        new SetPathAttributesRequest(path, (DomainReportsPanel)attributes));
  }

  /**
   * Set the attributes for a file handle.
   */
  public void setHandleAttributes(byte[] handle, Attributes attributes) throws ErrorBase {
    sendStatusRequest(new SetHandleAttributesRequest(handle, (DomainReportsPanel)attributes));
  }

  /**
   * Open a file handle for the given filename.
   */
  public byte[] openHandle(String filename, OpenFlags flags, AccessMask access,
                            Attributes attributes
                           ) throws ErrorBase {
    return requestHandle(new OpenRequest(filename, flags,
                                       access, (DomainReportsPanel) attributes));
  }

  /**
   * Creates a new options object and fills it up with default values.
   *
   * @return a new object containing default value
   */
  protected StatOptions newOptions() {
    StatOptions ret = new StatOptions();
    ret.includeType();
    ret.includeSize();
    ret.includeAccessTime();
    ret.includeModifyTime();
    return ret;
  }


  static Class loadClass(String name) {
    Class hc, tc;

    try {
      hc = Class.forName(name);
      tc = hc;
    } catch (ClassNotFoundException nfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(nfe);
    }

    return tc;
  }
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x76;
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      char key;
      switch (i % 5) {
        case 0:
          key = 0x9;
          break;
        case 1:
          key = 0x11;
          break;
        case 2:
          key = 0x5c;
          break;
        case 3:
          key = 0x61;
          break;
        default:
          key = 0x76;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
