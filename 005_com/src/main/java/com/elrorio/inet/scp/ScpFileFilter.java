/*
 * Directory-stream filter that keeps regular files whose bare name, with no parent path, the
 * matcher accepts.
 */
package com.elrorio.inet.scp;

import com.elrorio.util.matching.NameMatcher;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

class ScpFileFilter implements DirectoryStream.Filter<Path> {

    final Scp scp;
    final NameMatcher matcher;

    ScpFileFilter(Scp scp, NameMatcher matcher) {
        this.scp = scp;
        this.matcher = matcher;
    }

    @Override
    public boolean accept(Path entry) throws IOException {
        // Directories and other non-regular entries fail the first check, so the matcher never
        // sees them.
        return Files.isRegularFile(entry) && matcher.matches(entry.getFileName().toString());
    }
}
