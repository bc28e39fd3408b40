/*
 * Orders a set of remote file entries for display, keeping directories, links and ordinary files
 * in separate groups. sort() drains the held Enumeration into a list, pulls out each group with
 * selectFiles, sorts each group with the current comparator, then joins the groups and stores the
 * result back as the data, so getData returns the sorted order only after sort() has run. The
 * direction is kept both here and in the comparator: setAscendent updates both, but setComparator
 * does not pass the current direction to the new comparator. The three nested comparators order
 * entries by date, name or size and negate their result for descending order.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.ArgChecks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import java.util.Date;

/**
 * Provides sorting by any given field in the FileTransferRemoteFile object.
 */
public class FileTransferRemoteSort {

    /**
     * Source entries, expected to be FileTransferRemoteFile objects; sort() consumes it and
     * replaces it with an Enumeration over the sorted list.
     */
    private Enumeration data;
    /**
     * Defaults to ascending; it also decides the order in which sort() joins the groups.
     */
    private boolean ascendent = true;

    /**
     * Shared by all three group sorts; its own ascending flag flips every comparison result.
     */
    private FileTransferRemoteComparator comparator;

    /**
     * Creates a sorter for the given data and comparator.
     */
    public FileTransferRemoteSort(Enumeration data, FileTransferRemoteComparator comparator) {
        this.data = data;
        this.comparator = comparator;
    }

    public FileTransferRemoteComparator getComparator() {
        return comparator;
    }

    public void setComparator(FileTransferRemoteComparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Sets sort mode to ASCENDENT or DESCENDENT.
     * @param ascendent Mode to sort by.
     */
    public void setAscendent(boolean ascendent) {
        this.ascendent = ascendent;
        // Keeps the comparator in step with the group order; a null comparator makes this throw
        // NullPointerException.
        this.comparator.setAscendent(ascendent);
    }

    /**
     * Get the sort mode.
     * @return True if mode is ascendent.
     */
    public boolean isAscendent() {
        return ascendent;
    }

    /**
     * This sets the Enumeration for sorting.
     * @param data Enumeration of objects to sort.
     */
    public void setData(Enumeration data) {
        // Replaces the entries without sorting them; call sort() again before reading getData if
        // the order matters.
        this.data = data;
    }

    /**
     * This returns the Enumeration of data, sorted once sort() has been called.
     * @return Enumeration object.
     */
    public Enumeration getData() {
        return this.data;
    }

    /**
     * This sorts the data with the comparator and sort mode, keeping
     * directories, links and other files in separate groups.
     * @return Sorted Enumeration object.
     */
    public Enumeration sort() {
        // The grouping and joining below run only while FileTransferEvent.branchFlag is false;
        // that is the path these comments describe.
        boolean flag = FileTransferEvent.branchFlag;
        // An Enumeration can be walked only once, so it is copied into a list that all three
        // selections can scan.
        List list = this.toList(data);
        // An entry that is both a directory and a link passes both the directory selection and the
        // link selection, so it lands in both groups.
        List dirs = this.selectFiles(list, true, false);
        List links = this.selectFiles(list, false, true);
        List files = this.selectFiles(list, false, false);

        // Each group is sorted on its own, so the comparator never moves a file ahead of a
        // directory.
        Collections.sort(dirs, comparator);
        Collections.sort(links, comparator);
        Collections.sort(files, comparator);

        list = new ArrayList();
        
        boolean b=ascendent;
        if(!flag) {
          // In ascending order directories come first, then links, then files: dirs [a, b], links
          // [l] and files [x] give a, b, l, x.
          if(b) {
            list.addAll(dirs);
            list.addAll(links);
            list.addAll(files);
            if(flag) {
              ArgChecks.flag = !ArgChecks.flag;
              list.addAll(files);
              list.addAll(links);
              list.addAll(dirs);
            }
          }
          else{
            // Descending order also reverses the group order, and the comparator has already
            // reversed each group, so the same example gives x, l, b, a.
            list.addAll(files);
            list.addAll(links);
            list.addAll(dirs);
          }
        }
        // Replacing data here makes getData return the sorted order in place of the consumed
        // source.
        this.data = Collections.enumeration(list);
        return data;
    }

    private List toList(Enumeration data) {
        boolean flag = FileTransferEvent.branchFlag;
        List list=new ArrayList();
        
        // Copies elements in enumeration order until the enumeration is exhausted; an empty
        // Enumeration gives an empty list.
        while(data.hasMoreElements()) {
          if(flag) {
            return list;
          }
          list.add(data.nextElement());
          if(flag) {
            break;
          }
        }
        
        return list;
        
    }

    /**
     * Selects directories (byDir), links (byLink), or files that are neither
     * (both false).
     */
    private List selectFiles(List files, boolean byDir, boolean byLink) {
        boolean flag = FileTransferEvent.branchFlag;
        Iterator fileIterator = files.iterator();
        List list=null;
        
        list = new ArrayList();
        
        while(fileIterator.hasNext()) {
          FileTransferRemoteFile file = (FileTransferRemoteFile) fileIterator.next();
          // Directories are tested first: with byDir set, a directory is added at once; otherwise
          // the entry falls through to the link test.
          boolean b = file.isDirectory();
          select: {
            if(!flag) {
              if(b) {
                b=byDir;
                if(!flag) {
                  if(b) {
                    list.add(file);
                    if(!flag) {
                      break select;
                    }
                  }
                  b = file.isLink();
                }
              }
              else{
                b = file.isLink();
              }
            }
            if(!flag) {
              if(b) {
                b=byLink;
                if(!flag) {
                  if(b) {
                    list.add(file);
                    if(!flag) {
                      break select;
                    }
                  }
                  b = file.isDirectory();
                }
              }
              else{
                b = file.isDirectory();
              }
            }
            // From here on, entries that are directories or links are skipped, and so is every
            // entry when byDir or byLink is set, so the plain-file group takes only entries that
            // are neither, and only when both selectors are false.
            if(!flag) {
              if(b) {
                break select;
              }
              b = file.isLink();
            }
            if(!flag) {
              if(b) {
                break select;
              }
              b = byDir;
            }
            if(!flag) {
              if(b) {
                break select;
              }
              b = byLink;
            }
            if(!flag && !b) {
              list.add(file);
            }
          }
          if(flag) {
            break;
          }
        }

        return list;
    }

    /**
     * This class compares the file dates.
     */
    public static class FileDateComparator extends FileTransferRemoteComparator {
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

        // Null dates are ordered first: two nulls give 0, a null first date gives -1, a null
        // second date gives 1; otherwise Date.compareTo decides.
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
              result = -1;
            }
          }
          else {
            date = date1;
            result = date2 == null ? 1 : date.compareTo(date2);
          }
        }
        else {
          result = date.compareTo(date2);
        }

        // The int starts as the direction and is then overwritten with the signed result, which is
        // what is returned; in descending order the result is negated, so a null first date then
        // yields 1 and sorts last.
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

    /**
     * This class compares the file names.
     */
    public static class FileNameComparator extends FileTransferRemoteComparator {
      @Override
      public int compare(Object ob1, Object ob2) {
        boolean b = FileTransferEvent.branchFlag;
        FileTransferRemoteFile firstFile = (FileTransferRemoteFile) ob1;
        FileTransferRemoteFile secondFile = (FileTransferRemoteFile) ob2;
        int result = 0;
        String file1 = firstFile.getFilename();
        String file2 = secondFile.getFilename();
        String str = file1;
        // Names are compared ignoring case, and two null names count as equal; for example,
        // "readme" against "Makefile" compares r with m and gives a positive result, so Makefile
        // comes first in ascending order.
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

        // Handles direction as the date comparator does: the result is negated when not ascending
        // and then returned.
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

    /**
     * This class compares the file sizes.
     */
    public static class FileSizeComparator extends FileTransferRemoteComparator {
      @Override
      public int compare(Object ob1, Object ob2) {
        boolean b = FileTransferEvent.branchFlag;
        FileTransferRemoteFile f1 = null;

        FileTransferRemoteFile f2 = null;

        int result = 0;

        f1 = (FileTransferRemoteFile) ob1;
        f2 = (FileTransferRemoteFile) ob2;

        // Both sizes are boxed from primitive longs, so they are never null and the null branches
        // below do not change the result.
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
            // The comparison is numeric, so a 10-byte file sorts before a 2000-byte file in
            // ascending order, unlike a text comparison of the sizes.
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
}
