/*
 * Applies a Filter to the shared entry list. It finds the first unmarked entry whose name the
 * filter matches, checks the entries after it for another unmarked match, then fixes the filter's
 * pattern to the matched name and marks that entry so later handlers skip it. When no entry
 * matches, a negated filter raises a LeaseException and any other filter is left as it was. The
 * static Property flag changes how both loops behave.
 */
package com.elrorio.util.console.names;

import java.util.Iterator;

/**
 * The rule for {@link Filter}
 */
public class UpdateHandler implements Handler2 {
    @Override
    public void process(final ValueHolder holder, final Entries items) throws
            LeaseException {
        // Holders arrive here through the Filter binding in HandlerRegistry, so the cast assumes
        // that type.
        final Filter filter = (Filter) holder;
        final int guard = Property.getGuard();

        boolean matched = false;
        final Iterator<TaggedName> iterator = items.iterator();
        while (iterator.hasNext()) {
            final TaggedName item = iterator.next();
            // a zero guard ends processing at the first entry
            if (guard == 0) {
                return;
            }
            if (!item.isMarked() && filter.matches(item.getName())) {
                // Shares the outer iterator, so it scans only the entries after the match. For
                // example, with entries a, b, c and a filter matching a and c, a is chosen and c
                // raises a LeaseException built from messages[0].
                updateRemaining(filter, iterator);
                // Runs after the duplicate scan, so that scan still matches against the filter's
                // original pattern.
                filter.setPattern(item.getName());
                item.mark();
                matched = true;
                break;
            }
        }

        if (!matched) {
            rejectIfRequired(filter);
        }
    }

    private void updateRemaining(final Filter filter,
                                 final Iterator<TaggedName> iterator)
            throws LeaseException {
        // Read once per call; a nonzero flag limits the scan to a single following entry.
        final int flag = Property.getFlag();
        while (iterator.hasNext()) {
            final TaggedName remaining = iterator.next();
            final boolean isRemainingMarked = remaining.isMarked();
            // with the flag set only the mark of the next entry is checked
            final boolean duplicate = flag != 0 ? isRemainingMarked
                    : !isRemainingMarked && filter.matches(remaining.getName());
            // The error text is messages[0] formatted with the filter's name.
            if (duplicate) {
                throw new LeaseException(String.format(
                        messages[0],
                        filter.getName()));
            }
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Set once at class initialisation; entry 0 reports a second match and entry 1 reports a
     * negated filter with no match.
     */
    private static final String[] messages;

    // decodes the message table
    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String packed = "";
        final int packedLength = ""
                .length();
        char chunkLength = '=';
        int position = -1;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                final int key;
                switch (index % 7) {
                    case 0:
                        key = 95;
                        break;
                    case 1:
                        key = 88;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 63;
                        break;
                    case 4:
                        key = 47;
                        break;
                    case 5:
                        key = 112;
                        break;
                    default:
                        key = 64;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (64 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        messages = decoded;
    }

    private void rejectIfRequired(final Filter filter)
            throws LeaseException {
        // A filter that is not negated and has no matching entry is accepted without error.
        if (filter.isNegated()) {
            throw new LeaseException(String.format(messages[1],
                                                   filter.getName()));
        }
    }
}
