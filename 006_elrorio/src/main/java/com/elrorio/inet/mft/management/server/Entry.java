package com.elrorio.inet.mft.management.server;

/**
 * An algorithm entry of the SFTP service handler (key exchange, cipher, MAC, compression): whether the
 * algorithm is offered by default.
 */
interface Entry {

    boolean isEnabled();
}
