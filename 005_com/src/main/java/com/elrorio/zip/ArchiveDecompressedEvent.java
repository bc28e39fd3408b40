package com.elrorio.zip;

import java.io.File;
import java.util.EventObject;

/**
 *  Used by <code>Archive</code> implementations to describe details related to a Archive decompression operation.
 *  <p>
 *  @see Archive
 *  @see Archive#decompress
 *  @see ArchiveListener
 *
 */
public class ArchiveDecompressedEvent extends EventObject {

  private static final long serialVersionUID = -2669016231815638504L;

  public ArchiveDecompressedEvent(final Object source, final File file) {
    super(source);
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  /**
   *  Causes the event to be passed to the given <code>ArchiveListener</code> for processing.
   *  @param listener Listener to receive the event
   *  @see ArchiveListener#decompressed
   */
  public void accept(final ArchiveListener listener) {
    if (listener == null) {
      return;
    }
    listener.decompressed(this);
  }

  private File file;
}
