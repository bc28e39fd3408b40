/*
 * Handles flag-style requirements that take no value. validate rewinds the item list, and the
 * first unconsumed item whose text equals the requirement's name marks the NamedRequirement done
 * and is consumed. If nothing matches, a required flag raises a ValidationException built from a
 * single message formatted with the name.
 */
package com.elrorio.util.check;

import com.elrorio.util.IndexedListIterator;

public class ValueMarker implements Validator {
    private static final String messages;

    @Override
    public void validate(Requirement requirement, IndexedListIterator<Item> args) throws ValidationException {
        // With the skip flag set, validate returns after the first item read, marking nothing and
        // skipping the required check.
        boolean b = CheckSettings.skip;
        NamedRequirement namedRequirement = (NamedRequirement) requirement;
        String name = namedRequirement.getName();

        args.reset();
        while (args.hasNext()) {
            Item item = args.next();
            if (b) {
                return;
            }

            // Unlike FieldValidator, only the name item is consumed; the item after it is left for
            // other requirements.
            if ((b || !item.isConsumed()) && name.equals(item.getText())) {
                namedRequirement.markDone();
                item.consume();
                return;
            }

            if (b) {
                break;
            }
        }
        // done is not touched when nothing matches, so a value set by an earlier run stays unless
        // reset was called.
        checkRequired(namedRequirement);
    }

    private void checkRequired(NamedRequirement namedRequirement) throws ValidationException {
        if (namedRequirement.isRequired()) {
            throw new ValidationException(String.format(messages, namedRequirement.getName()));
        }
    }

    // decodes the message
    static {
        // There is only one message, so a single XOR pass with keys 110, 102, 52, 54, 94, cycling
        // by position mod 5, builds it.
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        int argLength = length;
        char[] array = charArray;
        for (int i = 0; argLength > i; i++) {
            char[] array2 = array;
            int n = i;
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 94;
            }
            array2[n] = (char) (array[i] ^ key);
        }
        messages = new String(array).intern();
    }
}
