/*
 * Converts a FileInfo to one text line and parses it back.
 */
package com.elrorio.util;

import java.io.Serializable;

public interface FileInfoFormat extends Serializable
{
    String format(FileInfo info);

    FileInfo parse(String line);
}
