/*
 * Holds mutable counters for one running period: start and stop times, session counts, file and
 * byte totals, logged-in user names, and several quota and current values. The counter methods
 * lock the instance, and event methods such as sessionStarted or fileUploaded update related
 * counters in one locked step. Setters overwrite values directly. The copy constructor locks the
 * source so that readers get a consistent snapshot.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class Statistics {
    
    private Date startDate;
    private Date stopDate;

    private int totalSessions;
    private int currentSessions;

    private long filesUploaded;
    private long filesDownloaded;
    private long filesDeleted;

    private long bytesUploaded;
    private long bytesDownloaded;

    /**
     * Can hold duplicate names, since userLogin always adds and does not check for an existing
     * entry.
     */
    private final List users;

    // metrics limits

    private Long uploadsQuota;
    private Long currentUploads;

    private Long downloadsQuota;
    private Long currentDownloads;

    private Long transfersQuota;
    private Long currentTransfers;

    // constructors

    public Statistics() {
        // A new instance starts out running: startDate is set and stopDate is null.
        setStartDate(new Date());
        users = new ArrayList();
    }

    public Statistics(Statistics other) {
        int fevt = AbstractDomainEvent.flags;
        
        // Locking the source stops its synchronized methods from changing fields during the copy.
        // The Date and Long references are shared, while the user list is copied into a new list.
        synchronized (other) {
            startDate = other.startDate;
            stopDate = other.stopDate;

            totalSessions = other.totalSessions;
            currentSessions = other.currentSessions;

            filesUploaded = other.filesUploaded;
            filesDownloaded = other.filesDownloaded;
            filesDeleted = other.filesDeleted;

            bytesUploaded = other.bytesUploaded;
            bytesDownloaded = other.bytesDownloaded;

            users = new ArrayList(other.users);

            uploadsQuota = other.uploadsQuota;
            currentUploads = other.currentUploads;

            downloadsQuota = other.downloadsQuota;
            currentDownloads = other.currentDownloads;

            transfersQuota = other.transfersQuota;
            currentTransfers = other.currentTransfers;
        }
        
        if (fevt != 0) Event.flag = !Event.flag;
    }

    // accessors

    public synchronized Date getStartDate() {
        return startDate;
    }

    public synchronized void setStartDate(Date date) {
        startDate = date;
    }

    public synchronized Date getStopDate() {
        return stopDate;
    }

    public synchronized void setStopDate(Date date) {
        stopDate = date;
    }

    public synchronized void stop() {
        setStopDate(new Date());
    }

    public synchronized boolean isRunning() {
        // Reads as false before any start date and after stop() has set a stop date. Calling
        // setStopDate(null) makes it running again.
        return startDate != null && stopDate == null;
    }

    public synchronized int getTotalSessions() {
        return totalSessions;
    }

    public synchronized void setTotalSessions(int total) {
        totalSessions = total;
    }

    public synchronized void sessionStarted() {
        // totalSessions counts every session ever started, while currentSessions counts the open
        // ones. Three starts and one close give total 3 and current 2.
        ++totalSessions;
        ++currentSessions;
    }

    public synchronized void sessionClosed() {
        // Nothing stops this from going below zero if closes outnumber starts.
        --currentSessions;
    }

    public synchronized int getCurrentSessions() {
        return currentSessions;
    }

    public synchronized void setCurrentSessions(int current) {
        currentSessions = current;
    }

    public synchronized long getFilesUploaded() {
        return filesUploaded;
    }

    public synchronized void setFilesUploaded(long total) {
        filesUploaded = total;
    }

    public synchronized void fileUploaded(long bytes) {
        ++filesUploaded;
        // Adds one file and the given byte count: fileUploaded(1024) raises filesUploaded by 1 and
        // bytesUploaded by 1024. fileDownloaded works the same way.
        bytesUploaded += bytes;
    }

    public synchronized long getFilesDownloaded() {
        return filesDownloaded;
    }

    public synchronized void setFilesDownloaded(long total) {
        filesDownloaded = total;
    }

    public synchronized void fileDownloaded(long bytes) {
        ++filesDownloaded;
        bytesDownloaded += bytes;
    }

    public synchronized long getFilesDeleted() {
        return filesDeleted;
    }

    public synchronized void setFilesDeleted(long total) {
        filesDeleted = total;
    }

    public synchronized void fileDeleted() {
        ++filesDeleted;
    }

    public synchronized long getBytesUploaded() {
        return bytesUploaded;
    }

    public synchronized void setBytesUploaded(long total) {
        bytesUploaded = total;
    }

    public synchronized long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public synchronized void setBytesDownloaded(long total) {
        bytesDownloaded = total;
    }

    public synchronized String[] getUsers() {
        // Returns a new array each time, so callers cannot change the internal list through it.
        return (String[]) users.toArray(new String[users.size()]);
    }

    public synchronized void setUsers(String[] u) {
        // The list is cleared before the new names are added, so a null array leaves it empty and
        // then throws.
        users.clear();
        users.addAll(Arrays.asList(u));
    }

    public synchronized void userLogin(String user) {
        users.add(user);
    }

    public synchronized void userLogout(String user) {
        // List.remove drops only the first match. After two logins as bob and one logout, one bob
        // stays.
        users.remove(user);
    }

    /**
     * The quota and current values are nullable Long references passed through as they are. Unlike
     * the counters above, these accessors do not take the instance lock.
     */
    public Long getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Long quota) {
        uploadsQuota = quota;
    }

    public Long getCurrentUploads() {
        return currentUploads;
    }

    public void setCurrentUploads(Long current) {
        currentUploads = current;
    }

    public Long getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Long quota) {
        downloadsQuota = quota;
    }

    public Long getCurrentDownloads() {
        return currentDownloads;
    }

    public void setCurrentDownloads(Long current) {
        currentDownloads = current;
    }

    public Long getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Long quota) {
        transfersQuota = quota;
    }

    public Long getCurrentTransfers() {
        return currentTransfers;
    }

    public void setCurrentTransfers(Long current) {
        currentTransfers = current;
    }

}
