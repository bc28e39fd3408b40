package com.elrorio.filetransfer;

import com.elrorio.util.KeepAnnotation;

import java.util.Date;

@KeepAnnotation
public class FileTransferRemoteSort$FileDateComparator extends FileTransferRemoteSort$FileTransferRemoteComparator {
   public int compare(Object obj1, Object obj2) {
      FileTransferRemoteFile file = (FileTransferRemoteFile)obj1;
      FileTransferRemoteFile other = (FileTransferRemoteFile)obj2;
      Date fileDate = file.getFileDate();
      String[] flags = FileTransferEvent.getBranchFlags();
      Date otherFileDate = other.getFileDate();
      String[] branchFlags = flags;
      Date current = fileDate;
      int result;
      if (flags == null) {
         if (fileDate == null) {
            result = 0;
            return result;
         }

         current = otherFileDate;
      }

      if (flags == null) {
         if (current == null) {
            result = 0;
         } else {
            current = fileDate;
            result = current.compareTo(otherFileDate);
         }
      } else {
         result = fileDate.compareTo(otherFileDate);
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
