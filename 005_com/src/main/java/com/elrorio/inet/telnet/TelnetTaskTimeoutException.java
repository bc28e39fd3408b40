/*
 * Signals that a telnet task timed out and keeps that task so a handler can inspect it; the
 * message places the task's end-prompt timeout between two entries of the class's message table.
 */
package com.elrorio.inet.telnet;

public class TelnetTaskTimeoutException extends TelnetException {
    
    /**
     * The timed-out task, returned unchanged by getTask.
     */
    private TelnetTask task;
    
    private static final String[] messages;

  public TelnetTaskTimeoutException(TelnetTask task) {
    // The task is dereferenced while the message is built, so a null task throws
    // NullPointerException before the field is set.
    super(messages[1] + task.getEndPromptTimeout() + messages[0]);
    this.task = task;
  }

  public TelnetTask getTask() {
    return task;
  }

  // decodes the message table
  static {
    String[] plainTextArray = new String[2];
    int cont = 0;
    String cypherText = "";
    int cypherTextLength = "".length();
    char fragmentLength = '\u0016';
    int i = -1;

    while (true) {
      i++;
      char[] cypherChars = cypherText.substring(i, Math.min(i + fragmentLength, cypherText.length())).toCharArray();

      for (int nChar = 0; nChar < cypherChars.length; nChar++) {
        int key;

        switch (nChar % 7) {
          case 0:
            key = 53;
            break;
          case 1:
            key = 122;
            break;
          case 2:
            key = 42;
            break;
          case 3:
            key = 76;
            break;
          case 4:
            key = 47;
            break;
          case 5:
            key = 96;
            break;
          default:
            key = 74;
            break;
        }

        cypherChars[nChar] = (char) (cypherChars[nChar] ^ (59 ^ key));
      }

      plainTextArray[cont++] = new String(cypherChars).intern();

      if ((i += fragmentLength) < cypherTextLength) {
        fragmentLength = cypherText.charAt(i);
        continue;
      }

      break;
    }

    messages = plainTextArray;
  }
}
