/*
 * Checked exception that carries an error key. setupResult copies the key into a ResponseResult
 * only when it is non-null, and leaves the result's existing key otherwise.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

class ProcessException extends Exception {

  private final String errorKey;

  public ProcessException(String message, String errorKey) {
    super(message);
    this.errorKey = errorKey;
  }

  /**
   * Leaves the message null, so only the key describes the failure.
   */
  public ProcessException(String errorKey) {
    this.errorKey = errorKey;
  }

  public String getErrorKey() {
    return errorKey;
  }

  public void setupResult(ResponseResult result) {
    if (errorKey != null) {
      result.setErrorKey(errorKey);
    }
  }

}
