package com.elrorio.inet.finger;

/**
 * <p>
 * This exception is thrown when an error occurs using the Finger classes.
 * </p>
 */
public class FingerException extends Exception {

  private static boolean enabled;

  // Static Initializer
  static {
    if (!FingerException.isDisabled()) {
      FingerException.setEnabled(true);
    }
  }

  /**
   * Constructs a FingerException with the specified detail message.
   *
   * @param message the error message.
   */
  public FingerException(String message) {
    super(message);
  }

  /**
   * Constructs a FingerException with the specified detail message and cause.
   *
   * @param message the error message.
   * @param cause Throwable causing this FingerException
   */
  public FingerException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructs a new FingerException from Throwable.
   *
   * @param cause Throwable causing this FingerException
   */
  public FingerException(Throwable cause) {
    super(
        cause.getMessage() != null
            ? cause.getMessage()
            : cause.toString(),
        cause
    );
  }

  /**
   * Disables or enables this component.
   *
   * @param enabled false disables, true enables component
   */
  public static void setEnabled(boolean enabled) {
    FingerException.enabled = enabled;
  }

  /**
   * Returns true if the component is enabled.
   *
   * @return true if the component is enabled
   */
  public static boolean isEnabled() {
    return FingerException.enabled;
  }

  /**
   * Returns true if the component is disabled.
   *
   * @return true if the component is disabled
   */
  public static boolean isDisabled() {
    return !FingerException.isEnabled();
  }

}
