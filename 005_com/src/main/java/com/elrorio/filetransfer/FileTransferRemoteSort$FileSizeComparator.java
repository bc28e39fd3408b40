package com.elrorio.filetransfer;

import com.elrorio.util.KeepAnnotation;

@KeepAnnotation
public class FileTransferRemoteSort$FileSizeComparator extends FileTransferRemoteSort$FileTransferRemoteComparator {
   public int compare(Object obj1, Object obj2) {
      String[] flags = FileTransferEvent.getBranchFlags();
      FileTransferRemoteFile file = (FileTransferRemoteFile)obj1;
      FileTransferRemoteFile other = (FileTransferRemoteFile)obj2;
      Long filesize = new Long(file.getFilesize());
      String[] branchFlags = flags;
      Long otherFilesize = new Long(other.getFilesize());
      Long current = filesize;
      int result;
      if (flags == null) {
         if (filesize == null) {
            result = 0;
            return result;
         }

         current = otherFilesize;
      }

      if (flags == null) {
         if (current == null) {
            result = 0;
         } else {
            current = filesize;
            result = current.compareTo(otherFilesize);
         }
      } else {
         result = filesize.compareTo(otherFilesize);
      }

      int signed = result;
      int ordered = this.isAscendent ? 1 : 0;
      if (branchFlags == null) {
         if (ordered == 0) {
            signed = -result;
         }

         ordered = signed;
      }

      return ordered;
   }
}
