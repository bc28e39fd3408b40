package com.elrorio.filetransfer;

import java.util.Date;

public class FileTransferRemoteSort$FileDateComparator
    extends FileTransferRemoteComparator
{

    public int compare(Object obj1, Object obj2)
    {
        FileTransferRemoteFile file1 = (FileTransferRemoteFile)obj1;
        FileTransferRemoteFile file2 = (FileTransferRemoteFile)obj2;
        int comparison = 0;
        Date date1 = file1.getFileDate();
        Date date2 = file2.getFileDate();
        if(date1 != null && date2 != null)
            comparison = date1.compareTo(date2);
        else
        if(date1 != null && date2 == null)
            comparison = date1.compareTo(date2);
        else
        if(date1 == null && date2 != null)
            comparison = date1.compareTo(date2);
        if(!isAscendent)
            comparison = -comparison;
        return comparison;
    }
}
