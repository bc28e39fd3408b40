package com.elrorio.file;

import java.util.EventListener;

/**
 * Told of the files that a {@link FileOperations} copies, deletes and moves.
 */
public interface FileListener extends EventListener {

    /**
     * Called after each copy, delete or move.
     */
    void fileCopied(NamePairEvent event);

    void fileDeleted(StringEvent event);

    void fileMoved(StringPairEvent event);
}
