package com.elrorio.inet.ftps;

public class FxpsStor extends Thread {

  private Fxps fxps;
  private Ftps sourceFtps;
  private Ftps targetFtps;
  private String path;

  /**
   * Computed once when the class loads and placed before the path in run(); decodeString interns
   * its result, so every instance shares the same string.
   */
  private static final String strings = decodeString("".toCharArray());

  public FxpsStor(Fxps fxps, Ftps sourceFtps, Ftps targetFtps, String path) {
    this.fxps = fxps;
    this.sourceFtps = sourceFtps;
    this.targetFtps = targetFtps;
    this.path = path;
  }

  @Override
  public void run() {
    try {
      targetFtps.issueCommand(strings + path);
      targetFtps.readResponse();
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
          key = 109;
          break;
        case 1:
          key = 115;
          break;
        case 2:
          key = 111;
          break;
        case 3:
          key = 79;
          break;
        default:
          key = 103;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
