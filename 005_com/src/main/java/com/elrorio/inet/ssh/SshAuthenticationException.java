/*
 * A checked SshException subtype that carries an optional message, so any handler that catches
 * SshException also catches it.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Marker;

@Marker
public class SshAuthenticationException extends SshException {

  private static final long serialVersionUID = 6569449994448108688L;

  public SshAuthenticationException(String message) {
    super(message);
  }

  public SshAuthenticationException() {
  }
}
