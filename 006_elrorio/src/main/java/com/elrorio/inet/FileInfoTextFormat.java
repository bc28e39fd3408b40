package com.elrorio.inet;

import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

import java.util.Date;

public final class FileInfoTextFormat implements FileInfoFormat {


    private static final PolicyBuilder formatter = new PolicyBuilder();


    public FileInfoTextFormat() {
    }

    public String format(FileInfo fileInfo) {
        FileInfoBuilder fileInfoBuilder = new FileInfoBuilder(fileInfo.getName());
        fileInfoBuilder.setLength(new Long(fileInfo.getLength()));
        fileInfoBuilder.setModified(new Date(fileInfo.getModificationTime()));

        if (fileInfo.getType() == 'd' && fileInfo.getName().equals(".")) {
            fileInfoBuilder.setType(TaggedString.SECONDARY);
        } else {
            fileInfoBuilder.setType(fileInfo.getType() == 'd' ? TaggedString.QUATERNARY : TaggedString.PRIMARY);
        }

        FilePermissions permissions = new FilePermissions();
        if (fileInfo.getType() == 'd') {
            permissions.allowCreate(fileInfo.isWritable());
            permissions.allowEnter(fileInfo.isReadable());
            permissions.allowMakeDirectory(fileInfo.isWritable());
            permissions.allowPurge(fileInfo.isWritable());
            permissions.allowList(fileInfo.isReadable());
            permissions.allowDelete(fileInfo.isWritable());
        } else {
            permissions.allowAppend(fileInfo.isWritable());
            permissions.allowRead(fileInfo.isReadable());
            permissions.allowWrite(fileInfo.isWritable());
        }

        permissions.allowRename(fileInfo.isWritable());
        fileInfoBuilder.setPermissions(permissions);

        return formatter.format2(fileInfoBuilder);
    }

    public FileInfo parse(String s) {
        FileInfoBuilder fileInfoBuilder = formatter.parse2(s);
        FileInfo info = new FileInfo();

        if (fileInfoBuilder.getName() != null) info.setName(fileInfoBuilder.getName());
        if (fileInfoBuilder.getLength() != null) info.setLength(fileInfoBuilder.getLength().longValue());
        if (fileInfoBuilder.getModified() != null) info.setModificationTime(fileInfoBuilder.getModified().getTime());
        if (fileInfoBuilder.getType() != null) info.setType(fileInfoBuilder.getType() == TaggedString.QUATERNARY ? 'd' : '-');
        if (fileInfoBuilder.getPermissions() != null) {
            FilePermissions permissions = fileInfoBuilder.getPermissions();
            info.setReadable(
                permissions.canEnter() || permissions.canList() || permissions.canRead()
            );
            info.setWritable(
                permissions.canCreate() || permissions.canMakeDirectory() || permissions.canPurge() || permissions.canDelete() || permissions.canAppend() || permissions.canWrite()
            );
        }

        return info;
    }
}
