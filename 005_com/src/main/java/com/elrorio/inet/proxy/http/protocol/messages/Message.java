package com.elrorio.inet.proxy.http.protocol.messages;

/**
 * A message of the HTTP CONNECT exchange with a proxy.
 */
public abstract class Message {

    // flow counter read by the messages; 0 in normal runs
    public static int counter;
}
