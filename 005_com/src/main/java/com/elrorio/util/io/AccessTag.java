/*
 * Empty type; Chunk's package-visible constructor takes one as its last argument, and ChunkQueue
 * passes null for it.
 */
package com.elrorio.util.io;

class AccessTag {
}
