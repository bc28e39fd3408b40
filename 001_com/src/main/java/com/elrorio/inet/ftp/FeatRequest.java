/*
 * Sends the feature-listing command and requires a positive reply. It then keeps the reply's lines
 * after the first, up to a line starting with the end marker, as feature strings that getFeatures
 * returns.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ArgChecks;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public final class FeatRequest extends AbstractRequest {

  private static final String endMarker;
  private static final String featCommand;
  /**
   * Null until execute succeeds, so getFeatures must come after a successful execute.
   */
  private String[] features;
  static {
    endMarker = "".toString().intern();
    featCommand = "".toString().intern();
  }

  public String[] getFeatures() {
    // Returns a copy, so callers cannot change the stored array.
    return (String[]) (String[]) features.clone();
  }

  public boolean isValid() {
    return true;
  }

  public void execute(ClientProtocolInterpreter protocolInterpreter) throws FtpException {
    ArgChecks.checkNotNull(protocolInterpreter);
    assertIsValid();
    protocolInterpreter.sendCommand(featCommand);
    String response = protocolInterpreter.receiveReply();
    assertIsPositive(response);
    BufferedReader featReader = new BufferedReader(new StringReader(response));
    List featLines = new ArrayList();
    try {
      String line = featReader.readLine(); // skip first reply line   
      while ((line = featReader.readLine()) != null) {
        if (FtpEvent.controlFlag == 0) {
          // The line is lowercased before the prefix test; the marker line and anything after it
          // are not kept.
          if (line.toLowerCase().startsWith(endMarker)) {
            break;
          }
          featLines.add(line);
        }
        if (FtpEvent.controlFlag != 0) {
          break;
        }
      }
      features = (String[]) featLines.toArray(new String[featLines.size()]);
    } catch (Exception e) {
      throw new FtpException(e.getMessage(), e);
    }

  }
}
