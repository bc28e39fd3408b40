package com.elrorio.filetransfer;

/**
 * This class compares the file names.
 */
public class FileTransferRemoteSort$FileNameComparator extends FileTransferRemoteComparator {
  @Override
  public int compare(Object ob1, Object ob2) {
    boolean b = FileTransferEvent.branchFlag;
    FileTransferRemoteFile firstFile = (FileTransferRemoteFile) ob1;
    FileTransferRemoteFile secondFile = (FileTransferRemoteFile) ob2;
    int result = 0;
    String file1 = firstFile.getFilename();
    String file2 = secondFile.getFilename();
    String str = file1;
    if (!b) {
      if (str == null) {
        str = file2;
        if (b) {
          result = str.compareToIgnoreCase(file2);
        }
        else if (str == null) {
          result = 0;
          if (b) {
            str = file1;
            result = str.compareToIgnoreCase(file2);
          }
        }
        else {
          str = file1;
          result = str.compareToIgnoreCase(file2);
        }
      }
      else {
        str = file1;
        result = str.compareToIgnoreCase(file2);
      }
    }
    else {
      result = str.compareToIgnoreCase(file2);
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
