package com.elrorio.util;

/**
 * This class allows to save/parse objects to a textual format.
 */
public interface TextCodec {

    /**
     * Writes object to a textual format.
     *
     * @param object parsed object.
     * @return text that represents object.
     */
    public String format(byte[] object);

    /**
     * Reads object from a textual format.
     *
     * @param text text to parse object from.
     * @return parsed object.
     */
    public byte[] parse(String text);
}
