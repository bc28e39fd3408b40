/*
 * Package-private marker type for ComposedFunction's package-private constructor; it carries no
 * state.
 */
package com.elrorio.util.functional;

class ConstructorToken {
}
