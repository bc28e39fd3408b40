package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles SFTP rename requests (PasswordAuthRequest carries the old and the new path).
 */
public interface RenameFileListener extends EventHandler {

    /**
     * The request's two fields are the old path and the new path.
     */
    void renameFile(PasswordAuthRequest request);
}
