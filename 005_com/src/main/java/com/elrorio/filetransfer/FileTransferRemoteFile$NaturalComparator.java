package com.elrorio.filetransfer;

import java.util.Comparator;

/** Orders directories before other files, then by filename. */
public class FileTransferRemoteFile$NaturalComparator implements Comparator<FileTransferRemoteFile> {
   public int compare(FileTransferRemoteFile file, FileTransferRemoteFile other) {
      String[] flags = FileTransferEvent.getBranchFlags();
      int result = FileTransferRemoteFile.isDirectoryOf(file) ? 1 : 0;
      if (flags == null) {
         if (result != 0) {
            result = FileTransferRemoteFile.isDirectoryOf(other) ? 1 : 0;
            if (flags == null) {
               if (result == 0) {
                  return -1;
               }

               result = FileTransferRemoteFile.isDirectoryOf(other) ? 1 : 0;
            }
         } else {
            result = FileTransferRemoteFile.isDirectoryOf(other) ? 1 : 0;
         }
      }

      if (flags == null) {
         if (result != 0) {
            result = FileTransferRemoteFile.isDirectoryOf(file) ? 1 : 0;
            if (flags != null) {
               return result;
            }

            if (result == 0) {
               return 1;
            }
         }

         result = FileTransferRemoteFile.getFilenameOf(file).compareTo(FileTransferRemoteFile.getFilenameOf(other));
      }

      return result;
   }
}
