/*
 * Sorts an array of SFTP directory entries in place by modification time, size or name, ascending
 * unless the order string asks for descending.
 */
package com.galbelor.engine.mods.sftp.elrorio;

import com.elrorio.inet.sftp.SftpFile;

import java.util.Arrays;
import java.util.Comparator;

public  class SFtpFileListSorter_elrorio {
	 public static final  String SORT_BY_SIZE = "FileListSorter.SORT_BY_SIZE";
	 public static final  String SORT_BY_NAME = "FileListSorter.SORT_BY_NAME";
	 public static final  String SORT_BY_DATE = "FileListSorter.SORT_BY_DATE";

	 public SFtpFileListSorter_elrorio()
	  {
	  super();
	  }
	  /**
	   * The sort runs during construction. Any sortBy other than the date or size key, including a
	   * misspelled one, falls through to name order. A null sortBy throws before anything is
	   * sorted.
	   */
	  public SFtpFileListSorter_elrorio(SftpFile listToSort[], String sortBy, String sortOrder) {
		if( sortBy.equals(SORT_BY_DATE)) {
			sortFilesByModDate( listToSort,  sortOrder);
		}else if( sortBy.equals(SORT_BY_SIZE)) {
			sortFilesBySize( listToSort,  sortOrder);
		}else {
			sortFilesByName( listToSort,  sortOrder);
		}
	}
	 
	 public void sortFilesByModDate(SftpFile listToSort[],final  String sortOrder){
		 
		 Arrays.sort(listToSort, new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					
					 // Older modification times sort first
					 int retVal = Long.compare((( SftpFile)o1).getModificationTime(), (( SftpFile)o2).getModificationTime());
					
					 // Only this exact string reverses the order; any other sortOrder value sorts
					 // ascending.
					 if (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
						retVal= -retVal;
					 }
					 return retVal;
				}
			});
	
	 }
	 
	 public void sortFilesBySize(SftpFile listToSort[],final  String sortOrder){
		 
		 Arrays.sort(listToSort, new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					
					// Only the sign of the difference is kept. For example, sizes 10 and 3 give 7,
					// so val is 1 and the 10-byte file sorts after the 3-byte one in ascending
					// order.
					long retVal = (( SftpFile)o1).getFilesize() - (( SftpFile)o2).getFilesize();
					int val=0;
					
					if( retVal >0) {
						val = 1;
					}else if( retVal <0) {
						val = -1;
					}
					if (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
						val= -val;
					}
					return val;
				}
			});
	
	 }
	 public void sortFilesByName(SftpFile listToSort[],final  String sortOrder){
		 
		 Arrays.sort(listToSort, new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					
					 // String.compareTo compares character codes, so uppercase names sort before
					 // lowercase ones: "Zeta" comes before "alpha".
					 int retVal = (( SftpFile)o1).getFilename().compareTo((( SftpFile)o2).getFilename());
					 if (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
						retVal= -retVal;
					 }
					 return retVal;
				}
			});
	
	 }

}
