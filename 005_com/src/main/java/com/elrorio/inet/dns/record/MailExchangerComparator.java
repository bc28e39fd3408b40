package com.elrorio.inet.dns.record;

import java.util.Comparator;

/**
 * Orders records by MX preference, lowest first; records that are not MX come after them.
 */
public class MailExchangerComparator implements Comparator<Object> {

    @Override
    public int compare(Object first, Object second) {
        // Integer.compare avoids the overflow a subtraction would hit against MAX_VALUE.
        return Integer.compare(rank(first), rank(second));
    }

    private static int rank(Object record) {
        // Non-MX records rank above any 16-bit preference, so they sort last and tie among
        // themselves.
        return record instanceof MailExchanger ? ((MailExchanger) record).getPreference() : Integer.MAX_VALUE;
    }
}
