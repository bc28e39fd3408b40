/*
 * Declares a package-private class with no members.
 */
package com.elrorio.util;

class EmptyHolder {
}
