package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The transfer quotas of the accounts (uploaded/downloaded bytes against their limits), by domain name and
 * login, kept in the server's quota file across restarts (AccountQuotaManager).
 */
class AccountQuotaStore {

    /**
     * Maps a domain name to a map from login to AccountTransferQuota. Domains sharing a name share
     * one entry.
     */
    private final Map domains;

    AccountQuotaStore(Map domains) {
        Assert.notNull(domains);
        this.domains = domains;
    }

    static AccountQuotaStore load(DataFile file) throws IOException {
        // A missing file starts an empty store. The file's content must be a Map, or the cast
        // fails.
        return new AccountQuotaStore(file.isAvailable() ? (Map) file.read() : new HashMap());
    }

    void save(DataFile file) throws IOException {
        file.write(domains);
    }

    void addDomain(MftDomain domain) {
        // Keeps an existing entry, so quotas already counted survive a repeated add.
        if (!domains.containsKey(domain.getName())) {
            domains.put(domain.getName(), new HashMap());
        }
    }

    void removeDomain(MftDomain domain) {
        domains.remove(domain.getName());
    }

    /** The quotas of the domain's accounts by login. */
    Map getQuotas(MftDomain domain) {
        Map quotas = (Map) domains.get(domain.getName());
        // A copy of the login map, so adding or removing entries does not change the store. The
        // quota objects themselves are shared.
        return quotas == null ? new HashMap() : new HashMap(quotas);
    }

    /** The account's quota, started when the account has none yet; null without account. */
    AccountTransferQuota getQuota(MftDomain domain, Account account) {
        if (account == null) {
            return null;
        }
        // accounts() creates the domain's entry if it is missing, so this never reads a null map.
        Map quotas = accounts(domain);
        AccountTransferQuota quota = (AccountTransferQuota) quotas.get(account.getLogin());
        if (quota == null) {
            quota = new AccountTransferQuota(account);
            quotas.put(account.getLogin(), quota);
        }
        return quota;
    }

    /** Takes the account's (possibly changed) limits, keeping what was transferred. */
    void updateAccount(MftDomain domain, Account account) {
        Map quotas = accounts(domain);
        AccountTransferQuota quota = (AccountTransferQuota) quotas.get(account.getLogin());
        // Replaces the entry with a new quota built from the old one and the account, or starts a
        // new quota when there was none.
        quotas.put(account.getLogin(), quota == null ? new AccountTransferQuota(account) : new AccountTransferQuota(quota, account));
    }

    void removeAccount(MftDomain domain, Account account) {
        accounts(domain).remove(account.getLogin());
    }

    private Map accounts(MftDomain domain) {
        // Adds the domain first, so callers always get a live map kept in the store.
        addDomain(domain);
        return (Map) domains.get(domain.getName());
    }
}
