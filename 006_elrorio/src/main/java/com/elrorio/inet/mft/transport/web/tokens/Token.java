/*
 * Declares no members; it only gives the token classes a common type.
 */
package com.elrorio.inet.mft.transport.web.tokens;

public interface Token {

}
