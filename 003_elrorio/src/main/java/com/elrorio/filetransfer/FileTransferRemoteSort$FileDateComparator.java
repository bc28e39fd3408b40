package com.elrorio.filetransfer;

import java.util.Date;

/**
 * This class compares the file dates.
 */
public class FileTransferRemoteSort$FileDateComparator extends FileTransferRemoteComparator {
  @Override
  public int compare(Object ob1, Object ob2) {
    boolean b = FileTransferEvent.branchFlag;
    FileTransferRemoteFile f1 = null;

    FileTransferRemoteFile f2 = null;

    int result = 0;

    f1 = (FileTransferRemoteFile) ob1;
    f2 = (FileTransferRemoteFile) ob2;

    Date date1 = f1.getFileDate();
    Date date2 = f2.getFileDate();

    Date date = date1;
    if (!b) {
      if (date == null) {
        date = date2;
        if (b) {
          result = date.compareTo(date2);
        }
        else if (date == null) {
          result = 0;
          if (b) {
            date = date1;
            result = date.compareTo(date2);
          }
        }
        else {
          date = date1;
          result = date.compareTo(date2);
        }
      }
      else {
        date = date1;
        result = date.compareTo(date2);
      }
    }
    else {
      result = date.compareTo(date2);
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
