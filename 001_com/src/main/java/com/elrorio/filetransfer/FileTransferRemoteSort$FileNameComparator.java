package com.elrorio.filetransfer;

public class FileTransferRemoteSort$FileNameComparator
    extends FileTransferRemoteComparator
{

    public int compare(Object obj1, Object obj2)
    {
        FileTransferRemoteFile file1 = (FileTransferRemoteFile)obj1;
        FileTransferRemoteFile file2 = (FileTransferRemoteFile)obj2;
        String name1 = file1.getFilename();
        String name2 = file2.getFilename();
        int result;
        if(name1 != null && name2 != null)
            result = name1.compareToIgnoreCase(name2);
        else
        if(name1 != null && name2 == null)
            result = name1.compareToIgnoreCase(name2);
        else
        if(name1 == null && name2 != null)
            result = name1.compareToIgnoreCase(name2);
        else
            result = 0;
        if(!isAscendent)
            result = -result;
        return result;
    }
}
