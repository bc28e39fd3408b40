/*
 * Empty package-private type that serves as the marker parameter of CompositeBiConsumer's
 * package-visible constructor.
 */
package com.elrorio.util.function;

class PlaceholderTwo {
}
