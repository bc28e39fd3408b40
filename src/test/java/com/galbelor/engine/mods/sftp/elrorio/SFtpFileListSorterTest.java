package com.galbelor.engine.mods.sftp.elrorio;

import static org.junit.Assert.assertArrayEquals;

import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.util.file.UnixFileType;

import org.junit.Test;

public class SFtpFileListSorterTest {

    @Test
    public void listsSortBySizeOrName() {
        SftpFile a = file("a", 30), b = file("B", 10), c = file("c", 20);
        SftpFile[] list = {a, b, c};
        new SFtpFileListSorter_elrorio(list, SFtpFileListSorter_elrorio.SORT_BY_SIZE, "VariablesTask.DESCENDING_ORDER");
        assertArrayEquals(new SftpFile[] {a, c, b}, list);
        new SFtpFileListSorter_elrorio(list, SFtpFileListSorter_elrorio.SORT_BY_NAME, "VariablesTask.ASCENDING_ORDER");
        assertArrayEquals(new SftpFile[] {b, a, c}, list);
    }

    private static SftpFile file(String name, long size) {
        return new SftpFile(name, UnixFileType.REGULAR, size, "ann", "ann", null, 0, 0);
    }
}
