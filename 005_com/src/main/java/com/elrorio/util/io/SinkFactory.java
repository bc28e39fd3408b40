/*
 * ReadWriter that can be bound to a StreamResource; attach returns a SinkFactory for that
 * resource.
 */
package com.elrorio.util.io;

public interface SinkFactory<T> extends ReadWriter<T> {

    SinkFactory<T> attach(StreamResource s);
}
