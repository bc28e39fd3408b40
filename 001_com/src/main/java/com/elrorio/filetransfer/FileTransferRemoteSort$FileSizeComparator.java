package com.elrorio.filetransfer;

public class FileTransferRemoteSort$FileSizeComparator
    extends FileTransferRemoteComparator
{

    public int compare(Object obj1, Object obj2)
    {
        FileTransferRemoteFile file1 = (FileTransferRemoteFile)obj1;
        FileTransferRemoteFile file2 = (FileTransferRemoteFile)obj2;
        int comparison = 0;
        Long fileSize1 = new Long(file1.getFilesize());
        Long fileSize2 = new Long(file2.getFilesize());
        if(fileSize1 != null && fileSize2 != null)
            comparison = fileSize1.compareTo(fileSize2);
        else
        if(fileSize1 != null && fileSize2 == null)
            comparison = fileSize1.compareTo(fileSize2);
        else
        if(fileSize1 == null && fileSize2 != null)
            comparison = fileSize1.compareTo(fileSize2);
        if(!isAscendent)
            comparison = -comparison;
        return comparison;
    }
}
