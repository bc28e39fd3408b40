/*
 * Package-private marker type for ChainedConsumer's package-private constructor; it carries no
 * state.
 */
package com.elrorio.util.functional;

class ConsumerConstructorToken {
}
