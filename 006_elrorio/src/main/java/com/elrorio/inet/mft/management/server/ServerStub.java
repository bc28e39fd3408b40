/*
 * Package-private class with no members beyond the implicit default constructor.
 */
package com.elrorio.inet.mft.management.server;

class ServerStub {
  }
