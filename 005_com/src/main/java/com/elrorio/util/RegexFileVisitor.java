/*
 * Walks a file tree as a SimpleFileVisitor and deletes each visited file whose name alone matches
 * regexp, using FileUtils.deleteQuietly, then continues the walk.
 */
package com.elrorio.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

final class RegexFileVisitor extends SimpleFileVisitor<Path> {
    final String regexp;

    RegexFileVisitor(String regexp) {
        this.regexp = regexp;
    }

    @Override
    public FileVisitResult visitFile(Path path, BasicFileAttributes attributes) throws IOException {
        Path fileName = path.getFileName();
        // matches() requires the whole file name to match, so the pattern log does not match
        // app.log, while .*\.log does.
        if (fileName.toString().matches(regexp)) {
            FileUtils.deleteQuietly(path);
        }

        return FileVisitResult.CONTINUE;
    }
}
