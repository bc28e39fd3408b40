/*
 * Runs one command on its own thread: run sends a fixed prefix followed by the stored command
 * through the local client. Any exception goes to the synchronizer's notifyError along with both
 * clients and the command. The prefix is built once, when the class loads, by the two static
 * helpers.
 */
package com.elrorio.inet.ftp2;

public class AlternateCommandThread extends Thread {
  private FolderSynchronizer errorHandler;
  private FtpClient remote;
  private FtpClient local;
  private String cmd;
  private static final String PREFIX = decodeString(decodeChars(""));

     /**
      * The constructor takes remote before local, and notifyError receives them in that same
      * order.
      */
     public AlternateCommandThread(FolderSynchronizer synchronizer, FtpClient remote, FtpClient local, String cmd) {
        // set event notifier
        errorHandler = synchronizer;
        // set local & remote clients
        this.remote = remote;
        this.local = local;
        // set command
        this.cmd = cmd;
    }

     public void run() {
        try {
            // send the prefixed command
            local.issueCommand(new StringBuffer().append(PREFIX).append(cmd).toString());
        }
        catch(Exception e){
            // The error is reported, not rethrown, so the thread ends normally after a failed
            // command.
            errorHandler.notifyError(remote, local, cmd, e);
        }
     }
     
     /**
      * Only a single-character input gets an extra XOR here before decodeString applies its
      * per-position key; longer input passes through unchanged.
      */
     private static char[] decodeChars(String pattern) {
       char[] temp = pattern.toCharArray();
       if (temp.length == 1) {
         temp[0] ^= 'B';
       }
       return temp;
     }
     
     /**
      * XORs each character in place with a key picked by its index modulo 5, then returns the
      * interned string.
      */
     private static String decodeString(char[] temp) {
       for (int i = 0, length = temp.length, decodeValue = 'B'; i < length; i++) {
         switch(i % 5) {
           case 0: decodeValue = '+'; break;
           case 1: decodeValue = '\035'; break;
           case 2: decodeValue = 'e'; break;
           case 3: decodeValue = 'N'; break;
           default: decodeValue = 'B';
         }
         temp[i] = (char)(temp[i] ^ decodeValue);
       }
       return new String(temp).intern();
     }

}
