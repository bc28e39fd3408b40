/*
 * Tracks one login's optional upload, download and combined transfer quotas. An instance is built
 * either fresh from an Account or by merging earlier quota state with the account's current
 * limits. dataUploaded and dataDownloaded lock each quota that applies, advance its timer, add the
 * bytes, and fire a matching exceeded event whenever the quota is over after the update. Uploads
 * and downloads both count toward transfersQuota, so either direction can be blocked by the shared
 * quota.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class AccountTransferQuota
{
	/**
	 * Each quota field may be null, meaning no limit in that direction. A null quota is never
	 * updated and never reported as exceeded.
	 */
	private String login;
	private TransferQuota uploadsQuota;
	private TransferQuota downloadsQuota;
    private TransferQuota transfersQuota;

	/**
	 * Name passed into every quota-exceeded event fired by this class.
	 */
	private static final String eventName = xorDecode(toXorChars(""));
	
	/**
	 * Leaves login and all quotas null until the setters run.
	 */
	public AccountTransferQuota()
	{
	}
	
	/**
	 * A quota is created only for limits the account actually has. Each one starts from the
	 * account's value alone.
	 */
	public AccountTransferQuota(Account account)
	{
		login = account.getLogin();
		if (account.getUploadsQuota() != null) {
			uploadsQuota = new TransferQuota(account.getUploadsQuota());
		}
		if (account.getDownloadsQuota() != null) {
			downloadsQuota = new TransferQuota(account.getDownloadsQuota());
		}
        if (account.getTransfersQuota() != null) {
            transfersQuota = new TransferQuota(account.getTransfersQuota());
        }
	}

    /**
     * Only limits the account still has survive. Where the earlier state holds a quota, a
     * TransferQuota is built from both the old quota and the new limit; otherwise it starts fresh.
     * For example, old upload and download quotas with an account that now has only an upload
     * limit yield a merged upload quota and a null download quota.
     */
    public AccountTransferQuota(AccountTransferQuota quota, Account account)
    {
        login = account.getLogin();
        if (account.getUploadsQuota() != null) {
            if (quota.getUploadsQuota() != null) {
                uploadsQuota = new TransferQuota(quota.getUploadsQuota(), account.getUploadsQuota());
            }
            else {
                uploadsQuota = new TransferQuota(account.getUploadsQuota());
            }
        }
        if (account.getDownloadsQuota() != null) {
            if (quota.getDownloadsQuota() != null) {
                downloadsQuota = new TransferQuota(quota.getDownloadsQuota(), account.getDownloadsQuota());
            }
            else {
                downloadsQuota = new TransferQuota(account.getDownloadsQuota());
            }
        }
        if (account.getTransfersQuota() != null) {
            if (quota.getTransfersQuota() != null) {
                transfersQuota = new TransferQuota(quota.getTransfersQuota(), account.getTransfersQuota());
            }
            else {
                transfersQuota = new TransferQuota(account.getTransfersQuota());
            }
        }
    }

	public String getLogin()
	{
		return login;
	}
	
	/**
	 * Rejects null here, although the constructors copy the account's login without this check.
	 */
	public void setLogin(String login)
	{
		Assert.notNull(login);
		this.login = login;
	}
	
	public TransferQuota getUploadsQuota()
	{
		return uploadsQuota;
	}
	
	public void setUploadsQuota(TransferQuota uploadsQuota)
	{
		this.uploadsQuota = uploadsQuota;
	}
	
	public TransferQuota getDownloadsQuota()
	{
		return downloadsQuota;
	}
	
	public void setDownloadsQuota(TransferQuota downloadsQuota)
	{
		this.downloadsQuota = downloadsQuota;
	}
	
    public TransferQuota getTransfersQuota()
    {
        return transfersQuota;
    }

    public void setTransfersQuota(TransferQuota transfersQuota)
    {
        this.transfersQuota = transfersQuota;
    }

    public boolean isUploadQuotaExceeded()
    {
        // Either quota can block an upload. For example, a null uploadsQuota with an exceeded
        // transfersQuota still returns true.
        if (uploadsQuota != null && uploadsQuota.isExceeded()) {
            return true;
        }
        if (transfersQuota != null && transfersQuota.isExceeded()) {
            return true;
        }
        return false;
    }

    public boolean isDownloadQuotaExceeded()
    {
        if (downloadsQuota != null && downloadsQuota.isExceeded()) {
            return true;
        }
        if (transfersQuota != null && transfersQuota.isExceeded()) {
            return true;
        }
        return false;
    }

    public void dataUploaded(long amount, MftDomain domain)
    {
        if (uploadsQuota != null) {
            // Each quota object is locked on its own while its timer, byte count and exceeded
            // check run as one step. The two quotas are never locked together. The event fires on
            // every call made while the quota is over, not only when the limit is first crossed.
            synchronized (uploadsQuota) {
                uploadsQuota.onTimer();
                uploadsQuota.onBytesTransferred(amount);
                if (uploadsQuota.isExceeded()) {
                    new FileUploadQuotaExceededEvent(domain, uploadsQuota.getValue(), eventName, login).fire();
                }
            }
        }
        if (transfersQuota != null) {
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(amount);
                if (transfersQuota.isExceeded()) {
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), eventName, login).fire();
                }
            }
        }
    }

    public void dataDownloaded(long amount, MftDomain domain)
    {
        // Mirrors dataUploaded, with downloadsQuota in place of uploadsQuota and a download event
        // in place of the upload event. The same transfersQuota is charged too.
        if (downloadsQuota != null) {
            synchronized (downloadsQuota) {
                downloadsQuota.onTimer();
                downloadsQuota.onBytesTransferred(amount);
                if (downloadsQuota.isExceeded()) {
                    new FileDownloadQuotaExceededEvent(domain, downloadsQuota.getValue(), eventName, login).fire();
                }
            }
        }
        if (transfersQuota != null) {
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(amount);
                if (transfersQuota.isExceeded()) {
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), eventName, login).fire();
                }
            }
        }
    }

    // string constants are stored XOR-encoded
    private static char[] toXorChars(String string)
    {
        // Applies the same pair of XOR steps as the other classes, with this class's own character
        // and keys.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'S');
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        final int n = chars.length;
        for (int i = 0; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 0x29;
                    break;
                case 1:
                    key = 0x54;
                    break;
                case 2:
                    key = 0x4A;
                    break;
                case 3:
                    key = 0x05;
                    break;
                default:
                    key = 0x53;
                    break;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
