package com.elrorio.inet.http.protocol.messages;

/**
 * An HTTP request or response.
 */
public abstract class Message {
}
