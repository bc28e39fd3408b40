/*
 * Handles authentication commands for a session. Anything other than an AuthCommand is answered
 * with the failure reasons. For an AuthCommand, the user's public key is decoded and checked
 * through a challenge. When a token is present, the signature over a data block built here is
 * verified before a key login is tried. A HandleException resends the failure reasons, while any
 * other Throwable, or a rejected key login, disconnects with code 11. Every path marks the command
 * handled.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class AuthHandler2
  extends AbstractSessionHandler2
{
  /**
   * Built once at class load. Entry 0 is the encoding passed to writeString, entry 1 is both the
   * single failure reason and a field of the signed data, and entry 2 is the disconnect message.
   */
  private static final String[] strings = { decode(prepare("")), decode(prepare("")), decode(prepare("")) };
  private static final String[] failureReasons = { strings[1] };
  
  public AuthHandler2(String user)
  {
    super(user);
  }
  
  public void handleRequest(TripleBytesCommand command)
  {
    Session session = command.getSession();
    // Runs before the type check, so every command reaching this handler triggers it, whether it
    // authenticates or not.
    notifyOnce(session);
    if ((command instanceof AuthCommand)) {
      authenticate((AuthCommand)command);
    } else {
      sendCommands(session, failureReasons, false);
    }
    // For an AuthCommand, authenticate has already marked the command handled in its finally
    // block.
    command.setHandled();
  }
  
  private void authenticate(AuthCommand command)
  {
    Session session = command.getSession();
    String user = command.getUserName();
    String service = command.getServiceName();
    try
    {
      KeyImportRequest request = new KeyImportRequest(session, command.getUser(), command.getPassword());
      PublicKey userKey = request.decode().getKey();
      
      new ChallengeSender(session, user, userKey).check();
      // With no token, the key is only answered through sendResponse and no login happens. With a
      // token, the signature must verify first.
      if (command.getToken() == null)
      {
        sendResponse(session, command);
      }
      else
      {
        // The verifier checks the signature over exactly these bytes, so the field order in
        // buildSignedData must match the order the signer used.
        byte[] data = buildSignedData(session, user, service, command.getUserBytes(), command.getPassword());
        new SignatureSender(session, data, command.getToken(), userKey).verify();
        if (loginWithKey(session, user, null, userKey)) {
          handleLogin(session, user, command.getServiceName());
        } else {
          disconnect(session, 11, strings[2]);
        }
      }
    }
    catch (HandleException e)
    {
      processCommands(session, user, failureReasons);
    }
    catch (Throwable e)
    {
      disconnect(session, 11, strings[2]);
    }
    finally
    {
      command.setHandled();
    }
  }
  
  /**
   * Byte layout, in order: the session's third bytes, the raw byte 50, then user, service and
   * table entry 1, each encoded with entry 0. A true flag follows, then the user bytes and the
   * password.
   */
  private byte[] buildSignedData(Session session, String user, String serviceName, byte[] userBytes, byte[] password)
    throws Exception
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    BytesCodec2.writeBytes(SessionOptions.getThirdBytes(session), buf);
    UnsignedByte.writeRaw(50, buf);
    BytesCodec2.writeString(user, strings[0], buf);
    BytesCodec2.writeString(serviceName, strings[0], buf);
    BytesCodec2.writeString(strings[1], strings[0], buf);
    BooleanWrapper.writeFlag(true, buf);
    BytesCodec2.writeBytes(userBytes, buf);
    BytesCodec2.writeBytes(password, buf);
    return buf.toByteArray();
  }
  
  private void sendResponse(Session session, AuthCommand command)
  {
    new PacketEnvelope(session, command.getUser(), command.getPassword()).toFrame().send();
  }
  
  /**
   * XORs the char of a one-character input with a fixed constant. Other lengths pass through
   * unchanged.
   */
  private static char[] prepare(String str)
  {
    char[] ach = str.toCharArray();
    if (ach.length == 1) {
      ach[0] ^= 0x40;
    }
    return ach;
  }
  
  /**
   * Each char is XORed in place with the key char at index i mod 5, and the result is interned.
   */
  private static String decode(char[] ac)
  {
    for (int i = 0; i < ac.length; i++) {
      ac[i] = ((char)(ac[i] ^ "il;K@".charAt(i % 5)));
    }
    return new String(ac).intern();
  }
}
