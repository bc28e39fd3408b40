/*
 * Exposes file entries and attribute calls of protocol 4 over a connection. Construction registers
 * three extra message types on top of the base ones and then initializes the client. The openFile
 * variants wrap names in RequestEntry objects tied to this session. The attribute and handle
 * methods each build one request message and pass it to sendRequest, requestAttributes or
 * requestHandle.
 */
package com.elrorio.inet;

import com.elrorio.inet.http.protocol.messages.PutRequest;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.ClientConfig;
import com.elrorio.inet.fs.AccessMode;
import com.elrorio.inet.fs.FileEntry;
import com.elrorio.inet.fs.FetchMode;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

public class RequestSession extends ServiceClient {
  public static final int PROTOCOL_ID = 4;

  public RequestSession(Connection connection, ClientConfig clientConfig) throws IOException {
    // The public constructor fixes the protocol id at 4 and runs registerTypes before initialize.
    // The protected constructor calls neither.
    super(4, connection, clientConfig);
    registerTypes();
    initialize();
  }

  protected RequestSession(int protocolId, Connection connection, ClientConfig clientConfig) throws IOException {
    super(protocolId, connection, clientConfig);
  }

  protected void registerTypes() {
    boolean flag = ProtocolFlags2.flag;
    super.registerTypes();
    // Each type id maps to a class that is loaded by name on first use and cached in its own
    // static field. Ids 105, 104 and 101 take string constants 0, 2 and 1 respectively.
    registerType(105, messageClassA != null ? messageClassA : (messageClassA = loadClass4(strings[0])));
    registerType(104, messageClassB != null ? messageClassB : (messageClassB = loadClass4(strings[2])));
    registerType(101, messageClassC != null ? messageClassC : (messageClassC = loadClass4(strings[1])));
    if (flag)
      Event.flag = !Event.flag;
  }

  public FileEntry openFile(String name) {
    Assert.notNull(name);
    return new RequestEntry(name, this);
  }

  public FileEntry openFileIn(FileEntry parentDir, String name) {
    Assert.notNull(parentDir);
    Assert.notNull(name);
    // Only entries made by this session type can serve as parents, so any other FileEntry fails
    // the assertion.
    Assert.isTrue(parentDir instanceof RequestEntry, strings[3]);
    return new RequestEntry((RequestEntry)parentDir, name, this);
  }

  public FileEntry openFileInWithAttrs(FileEntry parentDir, String name, Value attrs) {
    boolean flag = ProtocolFlags2.flag;
    Assert.notNull(parentDir);
    Assert.notNull(name);
    Assert.isTrue(parentDir instanceof RequestEntry, strings[3]);
    // The attributes must be the protocol's own AttributeValue, and other Value types are rejected
    // before the entry is built.
    Assert.isTrue(attrs instanceof AttributeValue, strings[4]);
    RequestEntry requestEntry = new RequestEntry((RequestEntry)parentDir, name, (AttributeValue)attrs, this);
    if (Event.flag)
      ProtocolFlags2.flag = !flag;
    return requestEntry;
  }

  public void setFileAttributes(String name, Value attrs) throws ProtocolException {
    // The cast throws ClassCastException if attrs is not an AttributeValue. Unlike
    // openFileInWithAttrs, there is no assertion first.
    sendRequest(new PutRequest(name, (AttributeValue)attrs));
  }

  public Value getAttributes(String name) throws ProtocolException {
    return requestAttributes(new FlaggedEntry(name, createContext()));
  }

  protected CodecContext createContext() {
    // Every attribute query asks for size, permissions, modification time and owner in one
    // context, built fresh for each call.
    CodecContext context = new CodecContext();
    context.includeSize();
    context.includePermissions();
    context.includeModificationTime();
    context.includeOwner();
    return context;
  }

  public Value getLinkAttributes(String name) throws ProtocolException {
    // The link variant differs from getAttributes only in the message class that wraps the name.
    return requestAttributes(new FlaggedMessage(name, createContext()));
  }

  public Value getHandleAttributes(byte handle[]) throws ProtocolException {
    return requestAttributes(new FlaggedPacket(handle, createContext()));
  }

  public void setAttributes(String name, Value attrs) throws ProtocolException {
    sendRequest(new ReplaceRequest(name, (AttributeValue)attrs));
  }

  public void setHandleAttributes(byte handle[], Value attrs) throws ProtocolException {
    sendRequest(new PutBytesRequest(handle, (AttributeValue)attrs));
  }

  public byte[] openHandle(String pathname, FetchMode openType, AccessMode access, Value attrs) throws ProtocolException {
    // The open type, access mode and attributes travel in one request, and requestHandle supplies
    // the returned handle bytes.
    return requestHandle(new FetchRequest(pathname, openType, access, (AttributeValue)attrs));
  }

  static Class loadClass4(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exception) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
    }
  }

  private static char[] toXorChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
      ac[0] ^= 0x74;
    return ac;
  }

  // Reverses the per-position XOR applied to the string constants
  private static String xorDecode(char ac[]) {
    for (int i = 0; i < ac.length; i++)
      ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? (i % 5) != 4 ? 22 : 116 : 30 : 127 : 122 : 103;

    return (new String(ac)).intern();
  }

  static Class messageClassA, messageClassB, messageClassC;

  private static final String[] strings = {
               
    xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
       
    xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
}
