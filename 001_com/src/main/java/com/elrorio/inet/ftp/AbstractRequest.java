/*
 * Base for FTP commands: a subclass runs itself against a ClientProtocolInterpreter, states its
 * preconditions through isValid, and uses these helpers to reject bad replies.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ArgChecks;

public abstract class AbstractRequest {
  
  private static String validationMessage;
  static {
    validationMessage = "".toString().intern();
  }
  
  public abstract void execute(ClientProtocolInterpreter clientprotocolinterpreter)
    throws FtpException;
  
  public abstract boolean isValid();
  
  /**
   * Throws FtpException carrying the whole reply text when the reply starts with a rejected
   * prefix.
   */
  protected void assertIsPositive(String reply)
    throws FtpException
  {
    if (reply.startsWith("") || (FtpEvent.controlFlag == 0 && reply.startsWith("")))
      throw new FtpException(reply);
  }
  
  protected void assertIsValid() {
    ArgChecks.checkState(isValid(), validationMessage);
  }
  
}
