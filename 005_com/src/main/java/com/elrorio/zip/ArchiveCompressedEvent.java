package com.elrorio.zip;

import java.io.File;
import java.util.EventObject;

/**
 *  Used by <code>Archive</code> implementations to describe details related to a Archive compression operation.
 *  <p>
 *  @see Archive
 *  @see Archive#compress
 *  @see Archive#compress
 *  @see ArchiveListener
 *
 */
public class ArchiveCompressedEvent extends EventObject {

  private static final long serialVersionUID = -2519273170492992626L;

  public ArchiveCompressedEvent(final Object source, final File file) {
    super(source);
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  /**
   *  Causes the event to be passed to the given <code>ArchiveListener</code> for processing.
   *  @param listener Listener to receive the event
   *  @see ArchiveListener#compressed
   */
  public void accept(final ArchiveListener listener) {
    if (listener == null) {
      return;
    }
    listener.compressed(this);
  }

  private File file;
}
