package com.elrorio.zip;

import java.util.EventListener;

//---------------------------------------------------------------------------

/**
 * This is the listener interface that defines the
 * <code>ArchiveCompressedEvent</code> and <code>ArchiveDecompressedEvent
 * </code> events.
 *
 * @see ArchiveCompressedEvent
 */
public interface ArchiveListener extends EventListener {

    public void compressed(ArchiveCompressedEvent evt);
    public void decompressed(ArchiveDecompressedEvent evt);
    public void compressionProgress(CompressionEvent evt);
    public void decompressionProgress(DecompressionEvent evt);

}
