/*
 * Listener callbacks for a watched file being modified, added or removed, each receiving its own
 * event type.
 */
package com.elrorio.files;

import com.elrorio.file.NamePairEvent;
import com.elrorio.file.StringEvent;
import com.elrorio.file.StringPairEvent;
import java.util.EventListener;

public interface FileWatchListener extends EventListener {

    void onFileModified(StringEvent e);
    void onFileAdded(NamePairEvent e);
    void onFileRemoved(StringPairEvent e);
}
