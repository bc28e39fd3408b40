/*
 * Declares a message type that adds nothing to BaseMessage.
 */
package com.elrorio.inet;

public class DefaultRequest extends BaseMessage {

}
