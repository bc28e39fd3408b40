package com.elrorio.inet;

import com.elrorio.util.FileInfo;
import com.elrorio.util.Wildcard;

/**
 * The entries another filter accepts whose names match a wildcard (FTP LIST *.txt).
 */
public class WildcardFilter extends FileInfoFilter {

    private final Wildcard wildcard;
    private final FileInfoFilter filter;

    public WildcardFilter(Wildcard wildcard, FileInfoFilter filter) {
        this.wildcard = wildcard;
        this.filter = filter;
    }

    public boolean accept(FileInfo info) {
        // The inner filter runs first. Only the entry's name, not its path, is matched.
        return filter.accept(info) && wildcard.matches(info.getName());
    }
}
