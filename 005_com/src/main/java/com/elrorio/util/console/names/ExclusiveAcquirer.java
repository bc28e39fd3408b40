/*
 * Binds a Lease to one name entry. While Flags.mode() is 0, it scans the entries in order, skips
 * any that are already marked, and stops at the first whose name equals the lease's name. There it
 * acquires the lease and marks the entry, so a later call cannot take the same entry. If no entry
 * qualifies, an exclusive lease raises a LeaseException built from its name, and a non-exclusive
 * lease is left unchanged.
 */
package com.elrorio.util.console.names;

import java.util.Iterator;

/**
 * Acquires a lease from the first unmarked entry carrying the lease's name.
 */
public class ExclusiveAcquirer implements ValueHandler {

    private static final String ERROR_FORMAT;

    // Decodes the packed error message format.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 27;
                    break;
                case 4:
                    key = 112;
                    break;
                case 5:
                    key = 88;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (58 ^ key));
        }
        ERROR_FORMAT = new String(chars).intern();
    }

    @Override
    public void process(ValueHolder component, Entries entries) throws LeaseException {
        // The component must be a Lease and every entry a TaggedName; otherwise the casts throw
        // ClassCastException.
        Lease lease = (Lease) component;
        int flag = Flags.mode();
        String name = lease.getName();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            TaggedName entry = (TaggedName) iterator.next();
            if (flag != 0) {
                return;
            }
            boolean matches = entry.isMarked();
            if (flag == 0) {
                // Entries already marked are skipped.
                if (matches) {
                    continue;
                }
                // Only checked for unmarked entries, and the name must match exactly, case
                // included.
                matches = name.equals(entry.getName());
            }
            if (matches) {
                // The return right after marking means at most one entry is claimed per call.
                lease.acquire();
                entry.mark();
                return;
            }
            if (flag != 0) {
                break;
            }
        }
        // Reached when the entries are empty or none matched.
        checkExclusive(lease);
    }

    private void checkExclusive(Lease lease) throws LeaseException {
        if (lease.isExclusive()) {
            // The lease name is the one argument given to the format.
            throw new LeaseException(String.format(ERROR_FORMAT, lease.getName()));
        }
    }
}
