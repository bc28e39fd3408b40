/*
 * Directory stream filter whose accept returns true for every entry, so listings exclude no path.
 */
package com.elrorio.util;

import java.nio.file.DirectoryStream;
import java.nio.file.Path;

final class AcceptAllFilter implements DirectoryStream.Filter<Path> {

    @Override
    public boolean accept(Path entry) {
        return true;
    }
}
