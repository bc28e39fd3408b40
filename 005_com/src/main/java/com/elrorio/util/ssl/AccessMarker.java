/*
 * Empty class; the constructors shown that accept it ignore the argument, and their callers pass
 * null.
 */
package com.elrorio.util.ssl;

public class AccessMarker {
}
