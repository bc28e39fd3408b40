/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.elrorio.inet.mft.management.client.gui;

class GuiMarker {
}
