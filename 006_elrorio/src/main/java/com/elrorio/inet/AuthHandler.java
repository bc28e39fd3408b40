/*
 * Ties a session's login to its later file-system events. handle installs the default codec set as
 * session options and binds this object to seven classes looked up by name. authenticate fires a
 * LoginEvent and stores its account, group and file-system session as session options, and the
 * three process methods copy those options onto FileWriteEvent, FileCopyEvent and SessionLookup,
 * so they find values only after a successful authenticate on the same context. Named
 * ContextHandlers kept in handlers are reached through dispatch, which acceptUser calls to decide
 * a login.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileCopyEvent;
import com.elrorio.inet.vfs.FileCopyHandler;
import com.elrorio.inet.vfs.FileSystemSession;
import com.elrorio.inet.vfs.FileWriteEvent;
import com.elrorio.inet.vfs.FileWriteHandler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.SessionLookup;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.security.PublicKey;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base that answers the event callbacks it implements and offers the protected helpers
 * authenticate, acceptUser, rejectUser and beginRequest to subclasses.
 */
public abstract class AuthHandler extends OptionContext implements ContextHandler, FileWriteHandler, FileCopyHandler, SessionLookup.Handler, RequestVisitor {
  
  /**
   * Option keys under which authenticate stores the login results and the process methods read
   * them back; BOUND_FLAG_OPTION marks a session that beginRequest has already served.
   */
  protected static final String ACCOUNT_OPTION;
  protected static final String GROUP_OPTION;
  protected static final String ACCESS_OPTION;
  protected static final String BOUND_FLAG_OPTION;
  /**
   * Codec instances created once in the static block, so the same objects are registered by handle
   * for every session.
   */
  protected static final ProtocolCodecType[] defaultHandlers;
  /**
   * Ten strings built in the static block: entries 0 to 6 name the classes bound in
   * bindSessionClasses, 7 is sent by beginRequest, 8 names the class unbound in acceptUser and 9
   * is the error text of a refused login.
   */
  private static final String[] messages;

  static {
    // Each string constant is produced once, at class load, by running a literal through
    // prepareKey and then decodeString.
    BOUND_FLAG_OPTION = decodeString(prepareKey(""));
    GROUP_OPTION = decodeString(prepareKey(""));
    ACCOUNT_OPTION = decodeString(prepareKey(""));
    ACCESS_OPTION = decodeString(prepareKey(""));
    String[] strings = new String[10];
    strings[0] = decodeString(prepareKey(""));
    strings[1] = decodeString(prepareKey(""));
    strings[2] = decodeString(prepareKey(""));
    strings[3] = decodeString(prepareKey(""));
    strings[4] = decodeString(prepareKey(""));
    strings[5] = decodeString(prepareKey(""));
    strings[6] = decodeString(prepareKey(""));
    strings[7] = decodeString(prepareKey(""));
    strings[8] = decodeString(prepareKey(""));
    strings[9] = decodeString(prepareKey(""));
    messages = strings;
    // The typed codec wraps three handlers, for credentials, optional-byte and token messages;
    // handle passes this whole array to registerOptions.
    defaultHandlers = new ProtocolCodecType[] { new DataPacketCodec2(), new BasicProtocolCodec(), new TypedProtocolCodec(new TypedProtocolHandler[] { new DefaultCredentialsCodec(), new OptionalBytesMessageCodec(), new TokenMessageCodec() }), new RawBytesSerializer(), new MessageSerializer3() };
  }

  /**
   * Name announced by beginRequest; when StringTools.isValidString rejects it, beginRequest sends
   * nothing.
   */
  protected final String sessionName;

  /**
   * Raw map from handler name to ContextHandler, filled by registerHandler and read by dispatch
   * and getHandler.
   */
  protected final Map handlers;

  
  protected AuthHandler(String sessionName) {
    this.sessionName = sessionName;
    handlers = new HashMap();
  }

  
  
  /**
   * Stores the handler under its name after both pass Assert.notNull; a name already present is
   * replaced, as HashMap.put does.
   */
  public void registerHandler(String handlerName, ContextHandler handler) {
    Assert.notNull(handlerName);
    Assert.notNull(handler);
    handlers.put(handlerName, handler);
  }

  
  public void removeHandler(String handlerName) {
    handlers.remove(handlerName);
  }

  
  /**
   * Returns null for a name that was never registered or has been removed.
   */
  public ContextHandler getHandler(String handlerName) {
    return (ContextHandler)handlers.get(handlerName);
  }

  
  /**
   * Copies the current keys into a new array, so later registrations do not change it; HashMap
   * gives the names no fixed order.
   */
  public String[] getHandlerNames() {
    Collection keys = handlers.keySet();
    return (String[])keys.toArray(new String[keys.size()]);
  }

  
  /**
   * Installs the default codecs and binds this object for the session's events, then returns true
   * in every case.
   */
  public boolean handle(Session session) {
    registerOptions(session, defaultHandlers);
    bindSessionClasses(session);
    return true;
  }

  
  /**
   * Applies the account stored by authenticate; with no account option this method leaves the
   * event untouched.
   */
  public void process(FileWriteEvent event) {
    Account account
      = (Account)event.getContext().getOption(ACCOUNT_OPTION);
    if (account != null) {
      event.setAccount(account);
    }
  }

  
  public void process(FileCopyEvent event) {
    Group group
      = (Group)event.getContext().getOption(GROUP_OPTION);
    if (group != null) {
      event.setGroup(group);
    }
  }

  
  /**
   * Hands the lookup the file-system session stored by authenticate, if there is one.
   */
  public void process(SessionLookup event) {
    FileSystemSession fsSession
      = (FileSystemSession)event.getContext().getOption(ACCESS_OPTION);
    if (fsSession != null) {
      event.setFileSystem(fsSession);
    }
  }

  
  /**
   * Each class object is looked up once and cached in its static field, so later sessions skip
   * Class.forName; a missing class surfaces as NoClassDefFoundError from loadClassByName.
   */
  protected void bindSessionClasses(Session session) {
      session.bind(
        cachedClass1 != null ? cachedClass1 : (cachedClass1 = loadClassByName(messages[5])), this);
      session.bind(
        cachedClass2 != null ? cachedClass2 : (cachedClass2 = loadClassByName(messages[2])), this);
      session.bind(
        cachedClass3 != null ? cachedClass3 : (cachedClass3 = loadClassByName(messages[1])), this);
      session.bind(
        cachedClass4 != null ? cachedClass4 : (cachedClass4 = loadClassByName(messages[0])), this);
      session.bind(
        cachedClass5 != null ? cachedClass5 : (cachedClass5 = loadClassByName(messages[4])), this);
      session.bind(
        cachedClass6 != null ? cachedClass6 : (cachedClass6 = loadClassByName(messages[6])), this);
      session.bind(
        cachedClass7 != null ? cachedClass7 : (cachedClass7 = loadClassByName(messages[3])), this);
  }

  
  /**
   * Fires a LoginEvent and keeps its account, group and file-system session as session options;
   * any exception, whether from the event or from storing the options, makes the method return
   * false.
   */
  protected boolean authenticate(Session session,
                                 String userName,
                                 String domain,
                                 PublicKey key) {
    try {
      com.elrorio.inet.vfs.LoginEvent loginEvent
        = new com.elrorio.inet.vfs.LoginEvent(session, userName, domain, key).fire();
      session.setOption(ACCOUNT_OPTION, loginEvent.getAccount());
      session.setOption(GROUP_OPTION, loginEvent.getGroup());
      session.setOption(ACCESS_OPTION, loginEvent.getFileSystemSession());
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  
  /**
   * Removes this object's binding for one class, then uses the password argument as the handler
   * name for dispatch: a registered handler means acceptance, so a header is sent and a successful
   * LoginResultEvent fired; otherwise the session gets error code 7 with messages[9].
   */
  protected void acceptUser(Session session, String userName, String password) {
    session.unbind(
      cachedClass8 != null ? cachedClass8 : (cachedClass8 = loadClassByName(messages[8])), this);
    if (dispatch(session, password)) {
      sendHeader(session);
      new LoginResultEvent(session, userName, true).fire();
    } else {
      sendError(session, 7, messages[9]);
    }
  }

  
  /**
   * Sends the given names as a non-binary string array and fires a failed LoginResultEvent that
   * carries path as its user argument.
   */
  protected void rejectUser(Session session, String path, String[] fileNames) {
    sendFailure(session, fileNames, false);
    new LoginResultEvent(session, path, false).fire();
  }

  
  /**
   * Runs the handler registered under cmd against the session; when no handler matches, it returns
   * false and does nothing else.
   */
  protected boolean dispatch(Session session, String cmd) {
    ContextHandler handler = (ContextHandler)handlers.get(cmd);
    if (handler != null) {
      handler.handle(session);
      return true;
    }
    return false;
  }

  
  /**
   * Sends the credentials packet at most once per session: after sending, BOUND_FLAG_OPTION is
   * set, and later calls find it non-null and skip.
   */
  protected void beginRequest(Session session) {
    if (StringTools.isValidString(sessionName) &&
      session.getOption(BOUND_FLAG_OPTION) == null) {
      new CredentialsPacket(session, sessionName, messages[7])
        .send();
      session.setOption(BOUND_FLAG_OPTION, Boolean.TRUE);
    }
  }

  
  protected void sendFailure(Session session, String[] strings, boolean binary) {
    new StringArrayCommand(session, strings, binary)
      .send();
  }

  
  protected void sendHeader(Session session) {
    new ParameterizedCommand(session)
      .send();
  }
  
  

  
  /**
   * Filled lazily by bindSessionClasses and acceptUser; each holds the class loaded for one
   * messages entry.
   */
  static Class cachedClass1, cachedClass2, cachedClass3, 
    cachedClass4, cachedClass5, cachedClass6, cachedClass7, cachedClass8;
  
  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so callers
   * need no checked-exception handling.
   */
  static Class loadClassByName(String className) {
    try {return Class.forName(className);}
    
    catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()
        .initCause(cnfe));
    } 
  }
  
  
  
  /**
   * Only a one-character input is altered, by XOR with 0x7b; longer input comes back as its plain
   * characters.
   */
  private static char[] prepareKey(String keyAsString) {
    char[] bytes = keyAsString.toCharArray();
    if (bytes.length == 1) {
      bytes[0] = (char)(bytes[0] ^ 0x7b);
    }
    return bytes;
  }

  /**
   * XORs each character in place with one of five constants chosen by its index modulo 5, then
   * interns the result so equal strings share one instance.
   */
  private static String decodeString(char[] chars) {
    int length = chars.length;
    for (int i = 0; i < length; ++i) {
      switch (i % 5) {
        case 0: {
          chars[i] = (char) (chars[i] ^ 0x5b);
          break;
        }
        case 1: {
          chars[i] = (char) (chars[i] ^ 0x52);
          break;
        }
        case 2: {
          chars[i] = (char) (chars[i] ^ 0x71);
          break;
        }
        case 3: {
          chars[i] = (char) (chars[i] ^ 0x10);
          break;
        }
        default: {
          chars[i] = (char) (chars[i] ^ 0x7b);
        }
      }
    }
    return new String(chars).intern();
  }
  
}
