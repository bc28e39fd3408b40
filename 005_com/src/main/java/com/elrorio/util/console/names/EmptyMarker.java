/*
 * Declares a package-private class that has no fields or methods.
 */
package com.elrorio.util.console.names;

class EmptyMarker {

}
