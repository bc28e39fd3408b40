/*
 * Fills a Property from the shared entry list. It finds an unmarked entry whose name equals the
 * property's name and takes the entry right after it as the value. Both entries are then marked so
 * later handlers ignore them. A value entry that is already marked, a value the property's type
 * cannot convert, or a required property left without a match each raises a LeaseException. Names
 * are compared with equals, so matching is exact and case-sensitive.
 */
package com.elrorio.util.console.names;

import java.util.Iterator;

/**
 * The rule for {@link Property}
 */
public class ValueMatchHandler implements Handler2 {
    @Override
    public void process(final ValueHolder holder,
                        final Entries items) throws LeaseException {
        // Holders arrive here through the Property binding in HandlerRegistry, so the raw cast
        // assumes that type.
        final Property property = (Property) holder;
        final int guard = Property.getGuard();

        final String name = property.getName();

        boolean matched = false;
        final Iterator<TaggedName> iterator = items.iterator();
        while (iterator.hasNext()) {
            final TaggedName item = iterator.next();
            // a zero guard ends processing at the first entry
            if (guard == 0) {
                return;
            }
            // For example, with entries port and 22 and a property named port, the first entry
            // matches, 22 is passed to setValue, and both entries are marked.
            if (!item.isMarked() && name.equals(item.getName())) {
                // the value is the entry right after the name
                if (!iterator.hasNext()) {
                    // A matching name at the end of the list has no value; continue then ends the
                    // loop, because nothing remains, and the property counts as unmatched.
                    continue;
                }
                final TaggedName assigned = iterator.next();
                // Checked before the assignment, so a rejected value entry leaves the property's
                // current value unchanged.
                rejectIfFlagged(property, assigned);
                assignValue(property, assigned.getName());
                // Marks are set only after a successful assignment, so any LeaseException leaves
                // both entries unmarked.
                item.mark();
                assigned.mark();
                matched = true;
                break;
            }
        }

        if (!matched) {
            rejectIfRequired(property);
        }
    }

    private void rejectIfFlagged(final Property property,
                                 final TaggedName item) throws LeaseException {
        if (item.isMarked()) {
            throw new LeaseException(String.format(messages[1],
                                                   property.getName()));
        }
    }

    private void assignValue(final Property property,
                             final String valueName) throws LeaseException {
        try {
            // setValue converts the text through the property's ValueType. Any exception from it
            // is replaced by a LeaseException built from messages[2], and the original exception
            // is not attached.
            property.setValue(valueName);
        } catch (final Exception e) {
            throw new LeaseException(String.format(messages[2],
                                                   property.getName()));
        }
    }

    /**
     * Set once at class initialisation; it holds three entries, for a missing required property,
     * an already marked value and a failed conversion.
     */
    private static final String[] messages;

    // decodes the message table
    static {
        final String[] decoded = new String[3];
        int count = 0;
        final String packed = "";
        final int packedLength = ""
                .length();
        char chunkLength = '\u001f';
        int position = -1;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                final int key;
                switch (index % 7) {
                    case 0:
                        key = 28;
                        break;
                    case 1:
                        key = 103;
                        break;
                    case 2:
                        key = 126;
                        break;
                    case 3:
                        key = 20;
                        break;
                    case 4:
                        key = 107;
                        break;
                    case 5:
                        key = 12;
                        break;
                    default:
                        key = 19;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (36 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        messages = decoded;
    }

    private void rejectIfRequired(final Property property) throws LeaseException {
        // An optional property with no match keeps whatever value it already held, because nothing
        // clears it here.
        if (property.isRequired()) {
            throw new LeaseException(String.format(messages[0],
                                                   property.getName()));
        }
    }
}
