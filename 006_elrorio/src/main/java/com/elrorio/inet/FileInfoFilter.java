package com.elrorio.inet;

import com.elrorio.util.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the entries of a directory listing the FTP client gets: all but the "." and ".." entries.
 */
public class FileInfoFilter {

    public boolean accept(FileInfo info) {
        String name = info.getName();
        // Only exact names are dropped, so "..." or ".hidden" still pass.
        return !".".equals(name) && !"..".equals(name);
    }

    public FileInfo[] filter(FileInfo[] infos) {
        List accepted = new ArrayList();
        for (int i = 0; i < infos.length; i++) {
            if (accept(infos[i])) accepted.add(infos[i]);
        }
        // Keeps input order. An input of only . and .. gives an empty array, not null.
        return (FileInfo[]) accepted.toArray(new FileInfo[accepted.size()]);
    }
}
