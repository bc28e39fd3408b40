/*
 * Marker interface with no members; StringField implements it for PropertyDescriptor field types.
 */
package com.elrorio.util.reflection;

public interface FieldType {
}
