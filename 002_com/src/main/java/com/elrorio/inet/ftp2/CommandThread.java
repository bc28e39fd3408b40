package com.elrorio.inet.ftp2;

public class CommandThread extends Thread {
  private FolderSynchronizer errorHandler;
  private FtpClient local;
  private FtpClient remote;
  private String cmd;
  private static final String PREFIX = decodeString(decodeChars(""));

  public CommandThread(FolderSynchronizer synchronizer, FtpClient local, FtpClient remote, String cmd) {
    errorHandler = synchronizer;
    this.local = local;
    this.remote = remote;
    this.cmd = cmd;
  }

  public void run() {
    try {
      // send the prefixed command
      local.issueCommand(new StringBuffer().append(PREFIX).append(cmd).toString());
    }
    catch(Exception e){
      errorHandler.notifyError(local, remote, cmd, e);
    }
  }
  
  private static char[] decodeChars(String pattern) {
    char[] temp = pattern.toCharArray();
    if (temp.length == 1) {
      temp[0] ^= '\u0004';
    }
    return temp;
  }
  
  private static String decodeString(char[] temp) {
    for (int i = 0, length = temp.length, decodeValue = '\u0004'; i < length; i++) {
      switch(i % 5) {
        case 0: decodeValue = '\r'; break;
        case 1: decodeValue = '{'; break;
        case 2: decodeValue = 'C'; break;
        case 3: decodeValue = '\u0017'; break;
        default: decodeValue = '\u0004';
      }
      temp[i] = (char)(temp[i] ^ decodeValue);
    }
    return new String(temp).intern();
  }
}
