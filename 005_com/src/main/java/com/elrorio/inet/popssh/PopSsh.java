package com.elrorio.inet.popssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.pop.PopException;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Implements POP over SSH.
 */
public class PopSsh extends Pop {
  //~ Instance fields --------------------------------------------------------

  private SshParameters sshParameters;

  private IpClientSsh client;
  private static String key;

  private static final String[] strings;

  // Decodes the string table used by this class.
  static {
    String[] decoded = new String[2];
    int index = 0;
    String data = "";
    int length = "".length();
    setKey(null);
    char chunkLength = '\u001f';
    int position = -1;
    while (true) {
      position++;
      char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 43;
            break;
          case 1:
            mask = 40;
            break;
          case 2:
            mask = 29;
            break;
          case 3:
            mask = 65;
            break;
          case 4:
            mask = 66;
            break;
          case 5:
            mask = 56;
            break;
          default:
            mask = 38;
            break;
        }
        chars[k] = (char) (chars[k] ^ (72 ^ mask));
      }
      decoded[index++] = new String(chars).intern();
      if ((position += chunkLength) < length) {
        chunkLength = data.charAt(position);
      } else {
        break;
      }
    }
    strings = decoded;
  }
  //~ Constructors -----------------------------------------------------------

  /**
   * Creates a PopSsh.
   */
  public PopSsh() {
    super();
  }

  /**
   * Creates a PopSsh.
   *
   * @param hostname host name
   * @param username user name
   * @param password password
   */
  public PopSsh(String hostname, String username, String password) {
  super(hostname, username, password);
}

  /**
   * Creates an PopSsh.
   *
   * @param sshParameters SSH parameters
   * @param hostname      host name
   * @param username      user name
   * @param password      password
   */
  public PopSsh(SshParameters sshParameters, String hostname, String username,
      String password) {
  super(hostname, username, password);
  this.sshParameters = sshParameters;
}
//~ Methods ----------------------------------------------------------------

/**
 * {@inheritDoc}
 */
@Override
  public void connect() throws PopException {
  String currentKey = PopSsh.getKey();
try {
      client = new IpClientSsh(sshParameters, hostname, port,
            timeout);
      client.connect();
      in = new BufferedInputStream(client.getInputStream());
      out = new PrintWriter(new OutputStreamWriter(client.getOutputStream()));

      String data = readLine(in);
      debug(data);
      if (authMode == AUTH_APOP) {
        loginAPOP(data);
      } else {
        loginPASS(data);
      }
      firePopConnected();

    }
    catch (Exception e) {
      abandon(client);
      throw new PopException(e.getMessage(), e);
    }

     if (currentKey != null) {
      Message.setKey("");}
    }

  /**
   * {@inheritDoc}
   */
  @Override
  public void disconnect() throws PopException {
   PopSsh.getKey();
   try {
     synchronized (this) {
       issueCommand(strings[1]);
       client.disconnect();
     }
    }
    catch (NullPointerException npe) {
      throw new PopException(strings[0]);
    }
    catch (Exception e) {
      throw new PopException(e.getMessage(), e);
    } finally {
      out = null;
      in  = null;
      firePopDisconnected();
    }
    if (Message.getKey() == null) {
      PopSsh.setKey("");
    }
}

/**
   * Obtains a SSH parameters.
   *
   * @return SSH parameters
   */
  public SshParameters getSshParameters() {
    return sshParameters;
  }

  /**
   * Sets an SSH parameters.
   *
   * @param sshParameters SSH parameters
   */
  public void setSshParameters(SshParameters sshParameters) {
    this.sshParameters = sshParameters;
  }
  /**
   * Sets the <code>key</code> property.
   *
   * @param aKey a <code>String</code> value.
   */
  public static void setKey(String aKey) {
    key = aKey;
  }

  /**
   * Gets the <code>key</code> property.
   *
   * @return a <code>String</code> value.
   */
  public static String getKey() {
    return key;
  }
}
