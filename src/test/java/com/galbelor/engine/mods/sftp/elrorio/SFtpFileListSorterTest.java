/*
 * Tests an in-place sorter of SFTP file arrays, which sorts by size, name or modification time in
 * ascending or descending order, with the order given as a text constant.
 */
package com.galbelor.engine.mods.sftp.elrorio;

import static org.junit.Assert.assertArrayEquals;

import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.util.file.UnixFileType;

import org.junit.Test;

public class SFtpFileListSorterTest {

    @Test
    public void listsSortBySizeOrName() {
        SftpFile a = file("a", 30, 0), b = file("B", 10, 0), c = file("c", 20, 0);
        SftpFile[] list = {a, b, c};
        // The constructor sorts the passed array itself, so the result is read back from list.
        new SFtpFileListSorter_elrorio(list, SFtpFileListSorter_elrorio.SORT_BY_SIZE, "VariablesTask.DESCENDING_ORDER");
        assertArrayEquals(new SftpFile[] {a, c, b}, list);
        new SFtpFileListSorter_elrorio(list, SFtpFileListSorter_elrorio.SORT_BY_NAME, "VariablesTask.ASCENDING_ORDER");
        // Names compare by character code here, so the upper-case B comes before a and c.
        assertArrayEquals(new SftpFile[] {b, a, c}, list);
    }

    @Test
    public void listsSortByModificationDate() {
        long now = System.currentTimeMillis() / 1000;
        // Modification times are seconds since the epoch, offset from the current time so the
        // expected order does not depend on the clock.
        SftpFile mid = file("mid", 1, now - 2), nu = file("new", 1, now), old = file("old", 1, now - 9);
        SftpFile[] list = {mid, nu, old};
        new SFtpFileListSorter_elrorio(list, SFtpFileListSorter_elrorio.SORT_BY_DATE, "VariablesTask.ASCENDING_ORDER");
        assertArrayEquals(new SftpFile[] {old, mid, nu}, list);
        new SFtpFileListSorter_elrorio(list, SFtpFileListSorter_elrorio.SORT_BY_DATE, "VariablesTask.DESCENDING_ORDER");
        assertArrayEquals(new SftpFile[] {nu, mid, old}, list);
    }

    private static SftpFile file(String name, long size, long modified) {
        return new SftpFile(name, UnixFileType.REGULAR, size, "ann", "ann", null, 0, modified);
    }
}
