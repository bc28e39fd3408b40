package com.elrorio.inet.scp;

/** The server refused the credentials. */
public class ScpAuthenticationException extends ScpException {
}
