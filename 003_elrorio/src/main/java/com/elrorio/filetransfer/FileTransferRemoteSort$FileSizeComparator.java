package com.elrorio.filetransfer;

/**
 * This class compares the file sizes.
 */
public class FileTransferRemoteSort$FileSizeComparator extends FileTransferRemoteComparator {
  @Override
  public int compare(Object ob1, Object ob2) {
    boolean b = FileTransferEvent.branchFlag;
    FileTransferRemoteFile f1 = null;

    FileTransferRemoteFile f2 = null;

    int result = 0;

    f1 = (FileTransferRemoteFile) ob1;
    f2 = (FileTransferRemoteFile) ob2;

    Long fileSize1 = new Long(f1.getFilesize());
    Long fileSize2 = new Long(f2.getFilesize());

    Long l = fileSize1;
    if (!b) {
      if (l == null) {
        l = fileSize2;
        if (b) {
          result = l.compareTo(fileSize2);
        }
        else if (l == null) {
          result = 0;
          if (b) {
            l = fileSize1;
            result = l.compareTo(fileSize2);
          }
        }
        else {
          l = fileSize1;
          result = l.compareTo(fileSize2);
        }
      }
      else {
        l = fileSize1;
        result = l.compareTo(fileSize2);
      }
    }
    else {
      result = l.compareTo(fileSize2);
    }

    int ascendent = isAscendent ? 1 : 0;
    if (!b) {
      if (ascendent == 0) {
        result = -result;
      }
      ascendent = result;
    }

    return ascendent;
  }
}
