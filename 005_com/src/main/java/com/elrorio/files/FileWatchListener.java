package com.elrorio.files;

import java.util.EventListener;

public interface FileWatchListener extends EventListener {

    void onFileModified(FileCopiedEvent e);
    void onFileAdded(FileAddedEvent e);
    void onFileRemoved(FileRemovedEvent e);
}
