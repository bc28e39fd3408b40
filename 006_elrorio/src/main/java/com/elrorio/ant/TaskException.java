/*
 * Checked exception that can hold a second Exception, which getNestedException returns or null.
 */
package com.elrorio.ant;

public class TaskException extends Exception {
  
  private Exception cause;
  public static int totalCount;
  
  public TaskException(String message) {
    super(message);
  }
  
  public TaskException(String message, Exception cause) {
    super(message);
    this.cause = cause;
  }
  
  public Exception getNestedException() {
    return cause;
  }
}
