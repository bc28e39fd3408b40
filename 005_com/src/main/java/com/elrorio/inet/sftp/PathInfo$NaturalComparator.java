package com.elrorio.inet.sftp;

import java.util.Comparator;

public class PathInfo$NaturalComparator implements Comparator<PathInfo> {

        @Override
        public int compare(PathInfo p1, PathInfo p2) {
            if (Sftp.isStandardMode()) {
                if (p1.directory()) {
                    if (!p2.directory()) {
                        return -1;
                    }
                } else {
                    if (p2.directory()) {
                        return 1;
                    }
                }
                return p1.name.compareTo(p2.name);
            }
            return p1.directory() ? 1 : 0;
        }

    }
