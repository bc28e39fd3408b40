/*
 * Binds a named target to its value in an argument list. validate rewinds the items and scans for
 * an unconsumed item whose text equals the target's name. It hands the text of the item right
 * after that one to the target, then marks both items consumed so a later scan here or in
 * ValueMarker does not match them again. If no such pair is found, a required target raises a
 * ValidationException and an optional one is left untouched. The three formatted error texts come
 * from a static table filled once when the class loads.
 */
package com.elrorio.util.check;

import com.elrorio.util.IndexedListIterator;

public class FieldValidator implements Validator {
    private static final String[] messages;

    @Override
    public void validate(Requirement requirement, IndexedListIterator<Item> args) throws ValidationException {
        // The shared skip flag is read once. When it is set, the first item read ends validate at
        // once, so nothing is bound and the required check never runs.
        boolean b = CheckSettings.skip;
        // The cast assumes this validator is only given Target requirements; any other Requirement
        // type throws ClassCastException here.
        Target target = (Target) requirement;
        String name = target.getName();
        // Rewinds the shared iterator so the search covers every item, wherever an earlier
        // validator left it.
        args.reset();
        while (args.hasNext()) {
            Item item = args.next();
            if (b) {
                return;
            }
            // A name that is the last item has no value after it, so it is not matched and the
            // search goes on. For example, items ["-o"] for target "-o" end in the required check.
            if ((b || !item.isConsumed()) && name.equals(item.getText()) && (b || args.hasNext())) {
                // the item following the matching name holds the value
                Item nextItem = args.next();
                // A value item that was already consumed by another match raises an error rather
                // than being reused for a second target.
                checkNotLocked(target, nextItem);
                assignValue(target, nextItem.getText());
                // Items are consumed only after setValue succeeds, so a failed conversion leaves
                // both of them free.
                item.consume();
                nextItem.consume();
                return;
            }
            if (b) {
                break;
            }
        }
        checkRequired(target);
    }

    private void checkNotLocked(Target target, Item nextItem) throws ValidationException {
        if (nextItem.isConsumed()) {
            throw new ValidationException(String.format(messages[2], target.getName()));
        }
    }

    /**
     * Any exception from setValue, checked or runtime, becomes a ValidationException naming the
     * target; the caught exception is not attached as its cause.
     */
    private void assignValue(Target target, String data) throws ValidationException {
        try {
            target.setValue(data);
        } catch (Exception e) {
            throw new ValidationException(String.format(messages[0], target.getName()));
        }
    }

    /**
     * Reached only when no name/value pair was found; an optional target passes silently.
     */
    private void checkRequired(Target target) throws ValidationException {
        if (target.isRequired()) {
            throw new ValidationException(String.format(messages[1], target.getName()));
        }
    }

    // decodes the message table
    static {
        // Fills the three message slots in order 0, 1, 2. n2 starts at -1, so the first pass falls
        // past the switch into slot 0, the second pass (n2 = 0) writes slot 1, and the third (n2 =
        // 1) writes slot 2 and leaves the loop.
        String[] strings = new String[3];
        String[] strings1 = strings;
        int n = 0;
        String string = "";
        int n2 = -1;

        decode:
        while (true) {
            int n3 = n2;
            char[] charArray = string.toCharArray();
            int length = charArray.length;
            int n4 = length;
            char[] array = charArray;
            for (int i = 0; n4 > i; i++) {
                char[] array2 = array;
                int n5 = i;
                int key;
                // Each character is XORed with one of five keys picked by its position mod 5. For
                // example, position 7 gives 7 % 5 = 2 and key 123.
                switch (i % 5) {
                    case 0:
                        key = 10;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 123;
                        break;
                    case 3:
                        key = 58;
                        break;
                    default:
                        key = 56;
                }
                array2[n5] = (char) (array[i] ^ key);
            }
            string = new String(array).intern();
            switch (n3) {
                case 0:
                    strings1[n] = string;
                    strings1 = strings;
                    n = 2;
                    string = "";
                    n2 = 1;
                    continue;
                case 1:
                    strings1[n] = string;
                    break decode;
            }
            strings1[n] = string;
            strings1 = strings;
            n = 1;
            string = "";
            n2 = 0;
        }
        messages = strings;
    }
}
