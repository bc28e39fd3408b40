/*
 * Empty package-private class with no members or behaviour of its own.
 */
package com.elrorio.util.function;

class PlaceholderOne {
}
