/*
 * An empty package-private class with no members.
 */
package com.elrorio.util.io;

class Placeholder {
}
