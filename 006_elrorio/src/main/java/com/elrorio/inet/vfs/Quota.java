package com.elrorio.inet.vfs;

/**
 * A transfer quota of an account: so many bytes per reset period (milliseconds).
 */
public class Quota {

    private long bytes;

    private long resetPeriod;

    public Quota() {
    }

    public Quota(long bytes, long resetPeriod) {
        this.bytes = bytes;
        this.resetPeriod = resetPeriod;
    }

    public Quota(Quota other) {
        this(other.bytes, other.resetPeriod);
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        this.resetPeriod = resetPeriod;
    }

    public boolean equals(Object object) {
        return object instanceof Quota && ((Quota) object).bytes == bytes && ((Quota) object).resetPeriod == resetPeriod;
    }

    public int hashCode() {
        return (int) (bytes ^ (bytes >>> 32) ^ resetPeriod);
    }
}
