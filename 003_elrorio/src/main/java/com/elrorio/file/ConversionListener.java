package com.elrorio.file;

import java.util.EventListener;

/**
 * Told when a {@link LineEndingConverter} has converted a file.
 */
public interface ConversionListener extends EventListener {

    /**
     * Called once for each file converted.
     */
    void converted(FileConversionEvent event);
}
