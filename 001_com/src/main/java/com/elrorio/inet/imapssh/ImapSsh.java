/*
 * Opens an IMAP session through an SSH connection: connect builds an IpClientSsh from the stored
 * SshParameters, host, port and timeout, wraps its streams in buffers, announces the connection,
 * logs the server greeting, logs in and issues a table command before recording the current
 * mailbox. disconnect sends two table commands, closes the SSH client and, in a finally block,
 * clears the streams and fires the disconnected event. The static sshFlag is shared by all
 * instances and decides which login runs.
 */
package com.elrorio.inet.imapssh;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ArgChecks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

public class ImapSsh extends Imap {
   private SshParameters sshParameters;
   private IpClientSsh ipClientSsh;
   public static boolean sshFlag;
   private static String[] strings;

   /**
    * Leaves sshParameters null; connect passes whatever value is held when it runs, so
    * setSshParameters is the way to supply it.
    */
   public ImapSsh() {
   }

   public ImapSsh(String host, String username, String password) {
      super(host, username, password);
   }

   public ImapSsh(SshParameters sshParameters, String host, String username, String password) {
      super(host, username, password);
      this.sshParameters = sshParameters;
   }

   @Override
   public void connect() throws ImapException {
      // Copies the shared flag once, so every check in this call sees one value even if another
      // instance changes sshFlag meanwhile.
      boolean flag = sshFlag;

      try {
         this.ipClientSsh = new IpClientSsh(this.sshParameters, this.hostname, this.port, this.timeout);
         this.ipClientSsh.connect();
         this.input = new BufferedInputStream(this.ipClientSsh.getInputStream());
         this.output = new BufferedOutputStream(this.ipClientSsh.getOutputStream());
         this.fireImapConnected(this.hostname);
         this.debug(this.readLine(this.input));
         // With the flag clear, authMode 1 selects CRAM-MD5 and any other mode the PASS login;
         // with it set, PASS runs whatever authMode is.
         if (!flag) {
            if (this.authMode == 1) {
               this.loginCRAMMD5();
               if (flag) {
                  ArgChecks.flag = !ArgChecks.flag;
                  this.loginPASS();
               }
            } else {
               this.loginPASS();
            }
         } else {
            this.loginPASS();
         }

         this.issueCommand(strings[3]);
         this.currentMailbox = strings[4];
      } catch (Exception e) {
         throw new ImapException(e.getMessage(), e);
      }
   }

   @Override
   public void disconnect() throws ImapException {
      boolean flag = sshFlag;

      try {
         synchronized (this) {
            this.issueCommand(strings[2]);
            this.issueCommand(strings[0]);
            this.ipClientSsh.disconnect();
         }
      } catch (NullPointerException e) {
         // A NullPointerException from anywhere in the block, such as ipClientSsh still being null
         // because connect never ran, is reported with a fixed table message and no cause.
         throw new ImapException(strings[1]);
      } catch (Exception e) {
         throw new ImapException(e.getMessage(), e);
      } finally {
         this.output = null;
         this.input = null;
         this.fireImapDisconnected(this.hostname);
      }

      // Reached only when no exception escaped; it then sets sshFlag to the opposite of the value
      // read on entry, but only while ArgChecks.flag is set.
      if (ArgChecks.flag) {
         sshFlag = !flag;
      }
   }

   public SshParameters getSshParameters() {
      return this.sshParameters;
   }

   public void setSshParameters(SshParameters sshParameters) {
      this.sshParameters = sshParameters;
   }

   static {
      String[] encoded = {"", "", "", "", ""};
      String[] values = new String[5];
      for (int index = 0; index < values.length; index++) {
         char[] chars = encoded[index].toCharArray();
         for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with a key picked by its position modulo 5, so position 7
            // gives 7 % 5 = 2 and key 125; the position count restarts at 0 for every entry.
            switch (i % 5) {
            case 0:
               key = 100;
               break;
            case 1:
               key = 93;
               break;
            case 2:
               key = 125;
               break;
            case 3:
               key = 44;
               break;
            default:
               key = 9;
               break;
            }
            chars[i] = (char) (chars[i] ^ key);
         }
         values[index] = new String(chars).intern();
      }
      strings = values;
   }
}
