/*
 * Numeric reason codes used when refusing a channel open request.
 */
package com.elrorio.inet.ssh.connection;

public interface OpenFailures {

  int ADMINISTRATIVELY_PROHIBITED = 1;
  int CONNECT_FAILED = 2;
  int UNKNOWN_CHANNEL_TYPE = 3;
  int RESOURCE_SHORTAGE = 4;

}
