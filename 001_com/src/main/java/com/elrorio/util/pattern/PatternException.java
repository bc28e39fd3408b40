package com.elrorio.util.pattern;

/**
 * Indicates pattern related exception.
 */
public class PatternException extends Exception {

  private final Throwable cause;


  /**
   * Constructor
   */
  public PatternException() {
    this(null, null);
  }


  /**
   * Constructor
   */
  public PatternException(String message) {
    this(message, null);
  }



  /**
   * Constructor
   */
  public PatternException(String message, Throwable cause) {
    super(message);
    this.cause = cause;
  }



  /**
   * Constructor
   */
  public PatternException(Throwable cause) {
    this(cause.getMessage(), cause);
  }



  /**
   * Returns the nested cause.
   *
   * @return the cause
   */
  public Throwable getCause() {
    return cause;
  }


}
