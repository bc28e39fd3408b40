/*
 * Converts FileInfo to and from a text line through a shared PolicyBuilder. format copies the
 * name, length and modification time into a FileInfoBuilder, picks a cookie tag from the entry
 * type, and spreads the readable and writable flags over per-action permissions. parse does the
 * reverse and sets only the fields the parsed builder holds. The round trip loses detail, because
 * parse folds all permissions back into two flags.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

import java.util.Date;

public final class FileInfoTextFormat implements FileInfoFormat {


    /**
     * Static, so every FileInfoTextFormat instance uses this same formatter.
     */
    private static final PolicyBuilder formatter = new PolicyBuilder();


    public FileInfoTextFormat() {
    }

    public String format(FileInfo fileInfo) {
        FileInfoBuilder fileInfoBuilder = new FileInfoBuilder(fileInfo.getName());
        fileInfoBuilder.setLength(new Long(fileInfo.getLength()));
        fileInfoBuilder.setDate(new Date(fileInfo.getModificationTime()));

        // A directory named "." gets SECONDARY, any other directory gets QUATERNARY, and every
        // other type gets PRIMARY. For example, type 'd' with name "docs" gives QUATERNARY, and
        // type '-' gives PRIMARY.
        if (fileInfo.getType() == 'd' && fileInfo.getName().equals(".")) {
            fileInfoBuilder.setCookie(TaggedString.SECONDARY);
        } else {
            fileInfoBuilder.setCookie(fileInfo.getType() == 'd' ? TaggedString.QUATERNARY : TaggedString.PRIMARY);
        }

        FilePermissions permissions = new FilePermissions();
        // Directories get create, enter, mkdir, purge, list and delete; files get append, read and
        // write. Rename is set for both kinds afterwards.
        if (fileInfo.getType() == 'd') {
            permissions.setCreate(fileInfo.isWritable());
            permissions.setEnter(fileInfo.isReadable());
            permissions.setMakeDir(fileInfo.isWritable());
            permissions.setPurge(fileInfo.isWritable());
            permissions.setList(fileInfo.isReadable());
            permissions.setDelete(fileInfo.isWritable());
        } else {
            permissions.setAppend(fileInfo.isWritable());
            permissions.setRead(fileInfo.isReadable());
            permissions.setWrite(fileInfo.isWritable());
        }

        permissions.setRename(fileInfo.isWritable());
        fileInfoBuilder.setPermissions(permissions);

        return formatter.format2(fileInfoBuilder);
    }

    public FileInfo parse(String s) {
        FileInfoBuilder fileInfoBuilder = formatter.parse2(s);
        FileInfo info = new FileInfo();

        if (fileInfoBuilder.getFileName() != null) info.setName(fileInfoBuilder.getFileName());
        if (fileInfoBuilder.getLength() != null) info.setLength(fileInfoBuilder.getLength().longValue());
        if (fileInfoBuilder.getDate() != null) info.setModificationTime(fileInfoBuilder.getDate().getTime());
        // Only QUATERNARY maps back to 'd'. SECONDARY, which marks the "." directory, and PRIMARY
        // both become '-'.
        if (fileInfoBuilder.getCookie() != null) info.setType(fileInfoBuilder.getCookie() == TaggedString.QUATERNARY ? 'd' : '-');
        if (fileInfoBuilder.getPermissions() != null) {
            FilePermissions permissions = fileInfoBuilder.getPermissions();
            // Readable if any read-like permission is set, and writable if any write-like one is.
            // canRename is not checked, so a line with only rename set parses as not writable.
            info.setReadable(
                permissions.canEnter() || permissions.canList() || permissions.canRead()
            );
            info.setWritable(
                permissions.canCreate() || permissions.canMakeDir() || permissions.canPurge() || permissions.canDelete() || permissions.canAppend() || permissions.canWrite()
            );
        }

        // Fields missing from the parsed line keep FileInfo's default values.
        return info;
    }
}
