package com.elrorio.inet.mft.common;

import java.io.Serializable;
import java.util.Date;

/**
 * One audit-log record of a domain: when, between which client and server addresses, which user, the command
 * and its details, the summary of what happened and its target (e.g. the file), and the bytes moved in and out.
 * Written by the audit loggers, stored in the database log (LogTable) or, while that is unavailable, in the
 * backup files of DirectoryAuditLog, and read back by the reports (metrics) and BackupLogApplication.
 */
public class LogEntry implements Serializable {

    /**
     * No serialVersionUID is declared, so adding, removing or retyping fields changes the default
     * ID of the serialized form.
     */
    private long id;
    /**
     * Defaults to the moment the entry object was created, not the moment it is stored.
     */
    private Date date = new Date();
    private String clientIp;
    /**
     * Ports stay 0 and strings null until set, so readers must allow for unset fields.
     */
    private int clientPort;
    private String serverIp;
    private int serverPort;
    private String username;
    private String command;
    private String detail;
    private String summary;
    private String target;
    private long bytesIn;
    private long bytesOut;

    public long getId() {
        return id;
    }

    /**
     * Stays 0 until this is called.
     */
    public void setId(long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Stores the given Date object itself, and getDate returns that same object, so later changes
     * to it show here.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public int getClientPort() {
        return clientPort;
    }

    public void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /** the command's parameters or other details */
    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /** what happened (the event), e.g. the server's reply or the logged event's text */
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /** what it happened to, e.g. the file */
    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /** bytes received from the client (uploaded) */
    public long getBytesIn() {
        return bytesIn;
    }

    public void setBytesIn(long bytesIn) {
        this.bytesIn = bytesIn;
    }

    /** bytes sent to the client (downloaded) */
    public long getBytesOut() {
        return bytesOut;
    }

    public void setBytesOut(long bytesOut) {
        this.bytesOut = bytesOut;
    }
}
