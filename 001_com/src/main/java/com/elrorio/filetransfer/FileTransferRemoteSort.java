package com.elrorio.filetransfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import java.util.Date;

/**
 * Sorts remote files.
 * <p/>
 * Directories, links and other files are each sorted with the comparator and returned as separate groups: directories, links, files in
 * ascending order, and the groups reversed in descending order.
 * <p/>
 * You can control whether to sort in ascending or descending order by {@link #setAscendent(boolean)}. The default behavior is to sort in
 * ascending order. You can also provide custom comparators by {@link #setComparator(FileTransferRemoteComparator)}.
 * <p/>
 * This class collects the remote files contained in the Enumeration object, then sorts and returns them in sorted order.
 *
 */
public class FileTransferRemoteSort
{

    private Enumeration data;
    private boolean ascendent = true;
    private FileTransferRemoteComparator comparator;

    /**
     * Constructor.
     *
     * @param inputData the collection to be sorted. Enclosed objects must be of type {@link com.elrorio.filetransfer.FileTransferRemoteFile}.
     * @param comparator the comparator to use in sorting.
     */
    public FileTransferRemoteSort(Enumeration inputData, FileTransferRemoteComparator comparator)
    {
        data = inputData;
        this.comparator = comparator;
    }

    /**
     * Returns the comparator used to sort the remote files.
     *
     * @return the comparator used to sort the remote files.
     */
    public FileTransferRemoteComparator getComparator()
    {
        return comparator;
    }

    /**
     * Sets the comparator to use in sorting the remote files.
     *
     * @param comparator the comparator to use in sorting the remote files.
     */
    public void setComparator(FileTransferRemoteComparator comparator)
    {
        this.comparator = comparator;
    }

    /**
     * Sets whether sorting should be ascending or descending.
     * <p/>
     * Use this method to control sorting in ascending or descending order. The default behavior is to sort in ascending order.
     * The setting is also passed on to the current comparator.
     *
     * @param ascendent Tells sorting should be ascending. Pass in false for descending sorting.
     */
    public void setAscendent(boolean ascendent)
    {
        this.ascendent = ascendent;
        comparator.setAscendent(ascendent);
    }

    /**
     * Indicates if sorting is ascending or descending.
     * <p/>
     * The default behavior is to sort in ascending order.
     *
     * @return Indicates if sorting is ascending or descending.
     */
    public boolean isAscendent()
    {
        return ascendent;
    }

    /**
     * Sets the collection to be sorted.
     *
     * @param data The collection to be sorted.
     * Contained objects within this list must be of type {@link com.elrorio.filetransfer.FileTransferRemoteFile}.
     */
    public void setData(Enumeration data)
    {
        this.data = data;
    }

    /**
     * Returns the collection to be sorted.
     *
     * @return The collection to be sorted.
     */
    public Enumeration getData()
    {
        return data;
    }

    /**
     * Sorts the remote files.
     * <p/>
     * This method sorts the remote files using the {@link #setComparator(FileTransferRemoteComparator) supplied comparator}.
     *
     * @return An Enumeration of the sorted remote files. This Enumeration stores only FileTransferRemoteFile.
     */
    public Enumeration sort()
    {
        List list = toList(data);

        List directories = partition(list, true, false);
        List links = partition(list, false, true);
        List files = partition(list, false, false);

        Collections.sort(directories, comparator);
        Collections.sort(links, comparator);
        Collections.sort(files, comparator);

        List data = new ArrayList();

        if (ascendent)
        {
            data.addAll(directories);
            data.addAll(links);
            data.addAll(files);
        } else
        {
            data.addAll(files);
            data.addAll(links);
            data.addAll(directories);
        }

        this.data = Collections.enumeration(data);

        return this.data;
    }

    /**
     *
     * Convert an enumeration to a list.
     *
     * @param enumeration
     *            the enumeration to convert.
     * @return the list of the enumeration's elements.
     */
    private List toList(final Enumeration enumeration) {
        final List list = new ArrayList();
        while (enumeration.hasMoreElements()) {
            list.add(enumeration.nextElement());
        }

        return list;
    }

    /**
     *
     * Selects the directories, the links or the plain files of the input list.
     *
     * @param list
     *            the input list.
     * @param directory
     *            true if to partition directories.
     * @param link
     *            true if to partition links.
     * @return the selected remote files.
     */
    private List partition(final List list, final boolean directory, final boolean link) {
        final Iterator iterator = list.iterator();
        final List partition = new ArrayList();
        while (iterator.hasNext()) {
            final FileTransferRemoteFile file = (FileTransferRemoteFile) iterator.next();
            if (file.isDirectory() && directory) {
                partition.add(file);
            } else if (file.isLink() && link) {
                partition.add(file);
            } else if (!file.isDirectory() && !file.isLink() && !directory && !link) {
                partition.add(file);
            }
        }

        return partition;
    }

    public static class FileDateComparator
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
                comparison = 1;
            else
            if(date1 == null && date2 != null)
                comparison = -1;
            if(!isAscendent)
                comparison = -comparison;
            return comparison;
        }
    }

    public static class FileNameComparator
        extends FileTransferRemoteComparator
    {

        public int compare(Object obj1, Object obj2)
        {
            FileTransferRemoteFile file1 = (FileTransferRemoteFile)obj1;
            FileTransferRemoteFile file2 = (FileTransferRemoteFile)obj2;
            String name1 = file1.getFilename();
            String name2 = file2.getFilename();
            int result;
            if(name1 != null && name2 != null)
                result = name1.compareToIgnoreCase(name2);
            else
            if(name1 != null && name2 == null)
                result = name1.compareToIgnoreCase(name2);
            else
            if(name1 == null && name2 != null)
                result = name1.compareToIgnoreCase(name2);
            else
                result = 0;
            if(!isAscendent)
                result = -result;
            return result;
        }
    }

    public static class FileSizeComparator
        extends FileTransferRemoteComparator
    {

        public int compare(Object obj1, Object obj2)
        {
            FileTransferRemoteFile file1 = (FileTransferRemoteFile)obj1;
            FileTransferRemoteFile file2 = (FileTransferRemoteFile)obj2;
            int comparison = 0;
            Long fileSize1 = new Long(file1.getFilesize());
            Long fileSize2 = new Long(file2.getFilesize());
            if(fileSize1 != null && fileSize2 != null)
                comparison = fileSize1.compareTo(fileSize2);
            else
            if(fileSize1 != null && fileSize2 == null)
                comparison = fileSize1.compareTo(fileSize2);
            else
            if(fileSize1 == null && fileSize2 != null)
                comparison = fileSize1.compareTo(fileSize2);
            if(!isAscendent)
                comparison = -comparison;
            return comparison;
        }
    }
}
