package com.elrorio.filetransfer;

import com.elrorio.util.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Sorts remote files, grouping directories, links and plain files.
 * <p/>
 * Call setComparator to set your comparator and call sort(). Your
 * data will be sorted and available via getData().
 * <p/>
 * The data passed in must consist of FileTransferRemoteFile objects.
 */
@Marker
public class FileTransferRemoteSort {
    /**
     * the Enumeration holding the data to be sorted
     */
    private Enumeration data;

    /**
     * tells the world that the data should be sorted in an ascending order.
     */
    private boolean ascendent = true;

    private FileTransferRemoteComparator comparator;

    /**
     * Creates a sort over the given data; the order is ascending by default.
     *
     * @param dataPar    files information for sorting
     * @param comparator comparator
     */
    public FileTransferRemoteSort(Enumeration dataPar, FileTransferRemoteComparator comparator) {
        this.data = dataPar;
        this.comparator = comparator;
    }

    /**
     * Gets comparator
     *
     * @return comparator
     */
    public FileTransferRemoteComparator getComparator() {
        return comparator;
    }

    /**
     * Sets comparator
     *
     * @param comparator comparator
     */
    public void setComparator(FileTransferRemoteComparator comparator) {
        this.comparator = comparator;
    }

    /**
     * set the ascending state.
     *
     * @param ascendentBoolean true if sort should be ascending.
     */
    public void setAscendent(boolean ascendentBoolean) {
        this.ascendent = ascendentBoolean;
        comparator.setAscendent(ascendentBoolean);
    }

    /**
     * @return whether this is an ascending sort.
     */
    public boolean isAscendent() {
        return this.ascendent;
    }

    /**
     * Sets the enumeration of data to be sorted.
     *
     * @param dataPar a new set of data
     */
    public void setData(Enumeration dataPar) {
        this.data = dataPar;
    }

    /**
     * @return the data
     */
    public Enumeration getData() {
        return this.data;
    }

    /**
     * Sorts the supplied data according to the rules set herein.
     *
     * @return the Enumeration sorted data
     */
    public Enumeration sort() {
        List sortedVector = new ArrayList();

        List source = asArrayList(data);

        List direcVector = getDataByType(source, true, false);

        List linkDirecVector = getDataByType(source, false, true);

        List fileVector = getDataByType(source, false, false);

        Collections.sort(direcVector, comparator);
        Collections.sort(linkDirecVector, comparator);
        Collections.sort(fileVector, comparator);

        if (ascendent) {
            sortedVector.addAll(direcVector);

            sortedVector.addAll(linkDirecVector);

            sortedVector.addAll(fileVector);
        } else {
            sortedVector.addAll(fileVector);

            sortedVector.addAll(linkDirecVector);

            sortedVector.addAll(direcVector);
        }

        this.data = Collections.enumeration(sortedVector);
        return this.data;
    }

    private List asArrayList(Enumeration en) {
        List v = new ArrayList();
        while (en.hasMoreElements()) {
            v.add(en.nextElement());
        }

        return v;
    }

    private List getDataByType(List source, boolean wantDirs, boolean wantLinks) {
        Iterator fileIt = source.iterator();
        List fileList = new ArrayList();

        while (fileIt.hasNext()) {
            FileTransferRemoteFile file = (FileTransferRemoteFile) fileIt.next();

            // It has to be the right type - of course
            if (file.isDirectory() && wantDirs) {
                fileList.add(file);
            } else if (file.isLink() && wantLinks) {
                fileList.add(file);
            } else if (!file.isDirectory() && !file.isLink() && !wantDirs && !wantLinks) {
                fileList.add(file);
            }
        }

        return fileList;
    }

    // All future comparators have to use FileTransferRemoteFile objects
    // to work with this class.
    @Marker
    public abstract static class FileTransferRemoteComparator implements Comparator {
        /**
         * whether the sort order is ascending
         */
        protected boolean isAscendent = true;

        /**
         * Sets the ascendance
         *
         * @param b default value is true, setting it false will reverse the sorting
         */
        public void setAscendent(boolean b) {
            isAscendent = b;
        }

        /**
         * @return whether this is an ascending sort
         */
        public boolean getAscendent() {
            return isAscendent;
        }

        @Override
        public abstract int compare(Object obj1, Object obj2);

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            FileTransferRemoteComparator that =
                (FileTransferRemoteComparator) obj;
            return isAscendent == that.isAscendent;
        }

        @Override
        public int hashCode() {
            return isAscendent ? 1 : 0;
        }
    }

    /**
     * Compares files by size.
     */
    @Marker
    public static class FileSizeComparator extends FileTransferRemoteComparator {
        @Override
        public int compare(Object a, Object b) {
            FileTransferRemoteFile filea = (FileTransferRemoteFile) a;
            FileTransferRemoteFile fileb = (FileTransferRemoteFile) b;

            Long lengtha = new Long(filea.getFilesize());
            Long lengthb = new Long(fileb.getFilesize());

            int res = lengtha != null && lengthb != null ? lengtha.compareTo(lengthb) : 0;
            return isAscendent ? res : -res;
        }
    }

    /**
     * Compares files by date. Note that the remote file system might have
     * different date formats than the local one.
     */
    @Marker
    public static class FileDateComparator extends FileTransferRemoteComparator {
        @Override
        public int compare(Object a, Object b) {
            FileTransferRemoteFile filea = (FileTransferRemoteFile) a;
            FileTransferRemoteFile fileb = (FileTransferRemoteFile) b;

            Date datea = filea.getFileDate();
            Date dateb = fileb.getFileDate();

            int res = datea != null && dateb != null ? datea.compareTo(dateb) : 0;
            return isAscendent ? res : -res;
        }
    }

    /**
     * Compares files by name in alphabetical order, ignoring case.
     */
    @Marker
    public static class FileNameComparator extends FileTransferRemoteComparator {
        @Override
        public int compare(Object a, Object b) {
            FileTransferRemoteFile filea = (FileTransferRemoteFile) a;
            FileTransferRemoteFile fileb = (FileTransferRemoteFile) b;

            String namea = filea.getFilename();
            String nameb = fileb.getFilename();

            int res = namea != null && nameb != null ? namea.compareToIgnoreCase(nameb) : 0;
            return isAscendent ? res : -res;
        }
    }
}
