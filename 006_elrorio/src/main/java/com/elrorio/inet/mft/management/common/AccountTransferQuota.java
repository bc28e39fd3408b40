/*
 * Tracks upload, download and combined transfer limits for one account login, where each limit is
 * optional and a null one is simply skipped. An instance is built from an `Account`, or from an
 * `Account` together with an earlier instance, whose existing `TransferQuota` is passed along with
 * the account's setting. Uploads count against the upload and combined quotas, and downloads
 * against the download and combined quotas. Each count locks the quota, advances its timer, adds
 * the bytes and fires an exceeded event tagged with `sourceTag` and the login.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

/**
 * Represents data transfer quota for one user account.
 *
 */
public class AccountTransferQuota {

    private String login;
    private TransferQuota uploadsQuota;
    private TransferQuota downloadsQuota;
    private TransferQuota transfersQuota;
    /**
     * Source tag attached to every quota-exceeded event this class fires.
     */
    private static final String sourceTag = xorDecode(toXorChars(""));

    /**
     * Leaves the login and all three quotas null until the setters are called.
     */
    public AccountTransferQuota() {
    }

    /**
     * Copies only the limits the account defines; any the account leaves null stay null here.
     */
    public AccountTransferQuota(Account account) {
        this.login = account.getLogin();
        if (account.getUploadsQuota() != null) {
            this.uploadsQuota = new TransferQuota(account.getUploadsQuota());
        }
        if (account.getDownloadsQuota() != null) {
            this.downloadsQuota = new TransferQuota(account.getDownloadsQuota());
        }
        if (account.getTransfersQuota() != null) {
            this.transfersQuota = new TransferQuota(account.getTransfersQuota());
        }
    }

    /**
     * Only kinds the account defines survive: a kind the account lacks stays null even if
     * `accountQuota` had one. For a defined kind, an existing quota is passed with the account
     * value, and a missing one starts fresh.
     */
    public AccountTransferQuota(AccountTransferQuota accountQuota, Account account) {
        this.login = account.getLogin();
        if (account.getUploadsQuota() != null) {
            this.uploadsQuota = accountQuota.getUploadsQuota() != null ? new TransferQuota(accountQuota.getUploadsQuota(), account.getUploadsQuota())
                    : new TransferQuota(account.getUploadsQuota());
        }
        if (account.getDownloadsQuota() != null) {
            this.downloadsQuota = accountQuota.getDownloadsQuota() != null ? new TransferQuota(accountQuota.getDownloadsQuota(), account.getDownloadsQuota())
                    : new TransferQuota(account.getDownloadsQuota());
        }
        if (account.getTransfersQuota() != null) {
            this.transfersQuota = accountQuota.getTransfersQuota() != null ? new TransferQuota(accountQuota.getTransfersQuota(), account.getTransfersQuota())
                    : new TransferQuota(account.getTransfersQuota());
        }
    }

    public String getLogin() {
        return login;
    }

    /**
     * The login must be non-null, unlike the quota setters, which accept null to drop that limit.
     */
    public void setLogin(String login) {
        Assert.notNull(login);
        this.login = login;
    }

    public TransferQuota getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(TransferQuota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public TransferQuota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(TransferQuota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public TransferQuota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(TransferQuota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    /**
     * Either limit is enough: if the upload quota is not exceeded but the combined quota is, this
     * returns true; it returns false when both are null.
     */
    public boolean isUploadQuotaExceeded() {
        if (uploadsQuota != null) {
            if (uploadsQuota.isExceeded()) {
                return true;
            }
        }
        if (transfersQuota != null) {
            if (transfersQuota.isExceeded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as uploads, using the download quota and the combined transfer quota.
     */
    public boolean isDownloadQuotaExceeded() {
        if (downloadsQuota != null) {
            if (downloadsQuota.isExceeded()) {
                return true;
            }
        }
        if (transfersQuota != null) {
            if (transfersQuota.isExceeded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The two quotas are locked one after the other, never nested. Each one runs `onTimer` before
     * adding bytes, then fires an event on every call that leaves it exceeded, not only when it
     * first crosses the limit.
     */
    public void dataUploaded(long bytesCount, MftDomain domain) {
        if (uploadsQuota != null) {
            synchronized(uploadsQuota) {
                uploadsQuota.onTimer();
                uploadsQuota.onBytesTransferred(bytesCount);
                if (uploadsQuota.isExceeded()) {
                    new FileUploadQuotaExceededEvent(domain, uploadsQuota.getValue(), sourceTag, login).fire();
                }
            }
        }
        if (transfersQuota != null) {
            synchronized(transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(bytesCount);
                if (transfersQuota.isExceeded()) {
                    // The event carries the quota's current value after this transfer was added.
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), sourceTag, login).fire();
                }
            }
        }
    }

    /**
     * Mirror of `dataUploaded` for the download quota; the combined transfer quota is shared, so
     * uploads and downloads both add to it.
     */
    public void dataDownloaded(long bytesCount, MftDomain domain) {
        if (downloadsQuota != null) {
            synchronized(downloadsQuota) {
                downloadsQuota.onTimer();
                downloadsQuota.onBytesTransferred(bytesCount);
                if (downloadsQuota.isExceeded()) {
                    new FileDownloadQuotaExceededEvent(domain, downloadsQuota.getValue(), sourceTag, login).fire();
                }
            }
        }
        if (transfersQuota != null) {
            synchronized(transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(bytesCount);
                if (transfersQuota.isExceeded()) {
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), sourceTag, login).fire();
                }
            }
        }
    }

    /**
     * A one-char string gets its char XORed with 9 here; other lengths are returned unchanged.
     */
    private static char[] toXorChars(String str){
        char[] encodedChars = str.toCharArray();
        if (encodedChars.length == 1) {
            encodedChars[0] = (char) (encodedChars[0] ^ 9);
        }
        return encodedChars;
    }

    /**
     * XORs in place with keys 46, 80, 121, 42, 9, chosen by position mod 5; for example, index 6
     * gives key 80. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int max = chars.length; i<max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
