/*
 * Combines ValueWriter and StreamReader so one object can both write and read T.
 */
package com.elrorio.util.io;

public interface StreamCodec<T> extends ValueWriter<T>, StreamReader<T> {}
