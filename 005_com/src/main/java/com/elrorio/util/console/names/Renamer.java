/*
 * An EntryHandler that searches the entries for the first unmarked one whose name starts with the
 * account name and takes the entry right after it as the token. The rest of the matching name,
 * after the account name, becomes the secret. Both are set with setCredentials, and both entries
 * are then marked so later calls skip them. Problems raise a LeaseException whose text comes from
 * messages. If nothing matches, or the only match is the last entry, the account is left
 * unchanged.
 */
package com.elrorio.util.console.names;

import java.util.Iterator;

public class Renamer implements EntryHandler {

    private static final String[] messages;

    static {
        String[] strArr = new String[2];
        int count = 0;
        String packed = "";
        int length = packed.length();
        int chunk = 31;
        int offset = -1;
        // each chunk is followed by the length of the next one
        while (true) {
            offset++;
            char[] charArray = packed.substring(offset, Math.min(offset + chunk, packed.length())).toCharArray();
            for (int pos = 0; pos < charArray.length; pos++) {
                int slot = pos % 7;
                charArray[pos] = (char) (charArray[pos] ^ (53 ^ (slot == 0 ? 22 : slot == 1 ? 83 : slot == 2 ? 16 : slot == 3 ? 43 : slot == 4 ? 48 : slot == 5 ? 108 : 111)));
            }
            strArr[count++] = new String(charArray).intern();
            offset += chunk;
            if (offset >= length) {
                break;
            }
            chunk = packed.charAt(offset);
        }
        messages = strArr;
    }
    
    @Override
    public void process(ValueHolder valueHolder, Entries entries) throws LeaseException {
        // A holder that is not an Account makes this cast throw ClassCastException.
        Account account = (Account) valueHolder;
        String name = account.getName();
        Iterator<TaggedName> iterator = entries.iterator();
        while (iterator.hasNext()) {
            TaggedName taggedName = iterator.next();
            // Example: account "db" with entries ["dbuser", "tok"] matches "dbuser", giving secret
            // "user" and token "tok".
            if (!taggedName.isMarked() && taggedName.getName().startsWith(name)) {
                // the entry right after the matching one holds the value
                if (iterator.hasNext()) {
                    TaggedName next = iterator.next();
                    // Runs before renameEntry, so a marked value entry throws before the account
                    // is changed, although the iterator has already moved past it.
                    ensureUnmarked(account, next);
                    renameEntry(account, taggedName, next);

                    // Marking happens only after setCredentials succeeds, so a thrown
                    // LeaseException leaves both entries unmarked.
                    taggedName.mark();
                    next.mark();
                    return;
                }
            }
        }
    }

    /**
     * The message is formatted with the account's current secret, which is the one held before
     * this call and may be null.
     */
    private void ensureUnmarked(Account account, TaggedName next) throws LeaseException {
        if (next.isMarked()) {
            throw new LeaseException(String.format(messages[1], account.getSecret()));
        }
    }
    
    /**
     * alias is the matched name with the account-name prefix cut off. A name exactly equal to the
     * account name, such as "db" for account "db", gives an empty alias and is rejected.
     */
    private void renameEntry(Account acc, TaggedName tn, TaggedName next) throws LeaseException {
        String alias = tn.getName().substring(acc.getName().length());
        
        ensureNonEmpty(alias, tn.getName());
        
        acc.setCredentials(alias, next.getName());
    }
    
    private void ensureNonEmpty(String alias, String name) throws LeaseException {
        if (alias.length() == 0) {
            throw new LeaseException(messages[0] + name);
        }
    }

}
