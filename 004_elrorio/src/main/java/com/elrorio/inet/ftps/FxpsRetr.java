/*
 * Runs, on its own thread, one command on the source connection made of a fixed prefix followed by
 * the path, then waits for that connection's reply. Any exception from either step is handed to
 * the Fxps object's fxp-failed callback together with both connections and the path, so failure is
 * reported through the callback and not to the code that started the thread.
 */
package com.elrorio.inet.ftps;

public class FxpsRetr extends Thread {

  private Fxps fxps;
  private Ftps sourceFtps;
  private Ftps targetFtps;
  private String path;

  /**
   * Computed once when the class loads and placed before the path in run(); decodeString interns
   * its result, so every instance shares the same string.
   */
  private static final String strings = decodeString("".toCharArray());

  public FxpsRetr(Fxps fxps, Ftps sourceFtps, Ftps targetFtps, String path) {
    this.fxps = fxps;
    this.sourceFtps = sourceFtps;
    this.targetFtps = targetFtps;
    this.path = path;
  }

  @Override
  public void run() {
    try {
      sourceFtps.issueCommand(strings + path);
      sourceFtps.readResponse();
    } catch (Exception e) {
      fxps.fireFxpFailed(sourceFtps, targetFtps, path, e);
    }
  }

  // XOR-decodes an obfuscated string constant with a five-character key.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 81;
          break;
        case 1:
          key = 121;
          break;
        case 2:
          key = 117;
          break;
        case 3:
          key = 58;
          break;
        default:
          key = 119;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
