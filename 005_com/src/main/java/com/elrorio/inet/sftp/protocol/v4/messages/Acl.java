/*
 * Holds one immutable access-control entry for the SFTP version 4 message package: an integer type
 * code, a Flag of seven booleans, a Mask of seventeen booleans and a principal string. Each of the
 * three classes fills a private LABELS array once, in a static initializer, by running a small
 * state machine that XORs characters with a repeating five-key cycle. Its toString methods then
 * join those labels with the field values. Construction runs no logic beyond the null checks in
 * Acl, so instances can be shared freely once built.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.util.ArgChecks;

public class Acl {

    /**
     * Raw type code; the int constructor stores any value unchecked, while the AceType constructor
     * takes it from that enum's code field.
     */
    public final int type;
    /**
     * Flag, mask and who are each passed to ArgChecks.checkNotNull in the constructor before
     * assignment; type is assigned first, with no check.
     */
    public final Acl.Flag flag;
    public final Acl.Mask mask;
    public final String who;

    // Label texts used by toString.
    private static final String[] LABELS;

    static {
        // The array length equals the number of decoding passes below: four passes, each writing
        // exactly one slot.
        String[] labels = new String[4];
        int index = 0;
        String encoded = "";
        // Starting at -1 sends the first pass to the default branch, which writes slot 0 and moves
        // to state 0.
        int state = -1;
        // Each iteration decodes the current encoded text, stores it at index, then either loads
        // the next text and continues or breaks out when the last slot is written.
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            // With an empty input this loop runs zero times and the pass still stores a string, so
            // every slot is assigned.
            for (int pos = 0; length > pos; pos++) {
                char c = chars[pos];
                int key;
                // The key repeats every five characters, chosen by position modulo 5; for example
                // position 7 uses the case 2 key, as 7 % 5 = 2.
                switch (pos % 5) {
                    case 0:
                        key = 14;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 77;
                        break;
                    case 3:
                        key = 119;
                        break;
                    default:
                        key = 13;
                        break;
                }
                // XOR of two 16-bit char values fits in a char, so the cast loses nothing.
                chars[pos] = (char) (c ^ key);
            }
            // Interning makes equal labels share one pooled String instance.
            String decoded = new String(chars).intern();
            // Trace of the passes: state -1 writes slot 0, state 0 writes slot 1, state 1 writes
            // slot 2 and state 2 writes slot 3, so slots fill in order 0 to 3.
            switch (current) {
                case 0:
                    labels[index] = decoded;
                    index = 2;
                    encoded = "";
                    state = 1;
                    continue;
                case 1:
                    labels[index] = decoded;
                    index = 3;
                    encoded = "";
                    state = 2;
                    continue;
                case 2:
                    labels[index] = decoded;
                    // Only this final state leaves the switch by break rather than continue, which
                    // lets the loop break below run.
                    break;
                default:
                    labels[index] = decoded;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
            }
            // Reached only after the last slot is written; every other branch skips it with
            // continue.
            break;
        }
        // Assigned only after all four slots hold values, so the final field is never seen half
        // filled.
        LABELS = labels;
    }

    /**
     * The type argument is stored before the checks run, so any int code is accepted as given.
     */
    public Acl(int type, Acl.Flag flag, Acl.Mask mask, String who) {
        this.type = type;
        ArgChecks.checkNotNull(flag);
        this.flag = flag;
        ArgChecks.checkNotNull(mask);
        this.mask = mask;
        ArgChecks.checkNotNull((Object) who);
        this.who = who;
    }

    /**
     * Reading type.code on a null type throws NullPointerException before the delegated
     * constructor runs.
     */
    public Acl(AceType type, Acl.Flag flag, Acl.Mask mask, String who) {
        this(type.code, flag, mask, who);
    }

    @Override
    public String toString() {
        // Labels are used in the order 1, 0, 3, 2 rather than by index, and each slot appears
        // exactly once. The who value is followed by a quote character and then a closing brace.
        return LABELS[1] + type +
                LABELS[0] + flag +
                LABELS[3] + mask +
                LABELS[2] + who + '\'' +
                '}';
    }

    /**
     * Seven immutable inheritance and audit booleans for one entry, with no validation or
     * combination rules applied.
     */
    public static class Flag {

        public final boolean fileInheritAce;
        public final boolean directoryInheritAce;
        public final boolean noPropagateInheritAce;
        public final boolean inheritOnlyAce;
        public final boolean successfulAccessAceFlag;
        public final boolean failedAccessAceFlag;
        public final boolean identifierGroup;

        // Label texts used by toString.
        private static final String[] LABELS;

        static {
            // Seven slots for seven passes: cases 0 to 5 plus the initial default pass.
            String[] labels = new String[7];
            int index = 0;
            String encoded = "";
            // Same scheme as in Acl: -1 writes slot 0 first, and each later state writes the next
            // slot in order.
            int state = -1;
            while (true) {
                int current = state;
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                for (int pos = 0; length > pos; pos++) {
                    char c = chars[pos];
                    int key;
                    // This class uses its own five keys, so its labels do not depend on the Acl or
                    // Mask tables.
                    switch (pos % 5) {
                        case 0:
                            key = 118;
                            break;
                        case 1:
                            key = 115;
                            break;
                        case 2:
                            key = 9;
                            break;
                        case 3:
                            key = 70;
                            break;
                        default:
                            key = 71;
                            break;
                    }
                    chars[pos] = (char) (c ^ key);
                }
                String decoded = new String(chars).intern();
                // States advance 0 to 5 while index runs 1 to 6; the pass in state 5 writes slot 6
                // and ends the loop.
                switch (current) {
                    case 0:
                        labels[index] = decoded;
                        index = 2;
                        encoded = "";
                        state = 1;
                        continue;
                    case 1:
                        labels[index] = decoded;
                        index = 3;
                        encoded = "";
                        state = 2;
                        continue;
                    case 2:
                        labels[index] = decoded;
                        index = 4;
                        encoded = "";
                        state = 3;
                        continue;
                    case 3:
                        labels[index] = decoded;
                        index = 5;
                        encoded = "";
                        state = 4;
                        continue;
                    case 4:
                        labels[index] = decoded;
                        index = 6;
                        encoded = "";
                        state = 5;
                        continue;
                    case 5:
                        labels[index] = decoded;
                        // Final slot written; control falls to the loop break.
                        break;
                    default:
                        labels[index] = decoded;
                        index = 1;
                        encoded = "";
                        state = 0;
                        continue;
                }
                break;
            }
            // Published only once all seven slots are filled.
            LABELS = labels;
        }

        /**
         * Arguments are copied into the fields in parameter order with no checks, because any
         * combination of booleans is accepted.
         */
        public Flag(boolean fileInheritAce, boolean directoryInheritAce, boolean noPropagateInheritAce, boolean inheritOnlyAce,
                    boolean successfulAccessAceFlag, boolean failedAccessAceFlag, boolean identifierGroup) {
            this.fileInheritAce = fileInheritAce;
            this.directoryInheritAce = directoryInheritAce;
            this.noPropagateInheritAce = noPropagateInheritAce;
            this.inheritOnlyAce = inheritOnlyAce;
            this.successfulAccessAceFlag = successfulAccessAceFlag;
            this.failedAccessAceFlag = failedAccessAceFlag;
            this.identifierGroup = identifierGroup;
        }

        @Override
        public String toString() {
            // The label order is 1, 0, 6, 5, 2, 4, 3; each of the seven slots appears once. Each
            // boolean prints as true or false through string concatenation.
            return LABELS[1] + fileInheritAce +
                    LABELS[0] + directoryInheritAce +
                    LABELS[6] + noPropagateInheritAce +
                    LABELS[5] + inheritOnlyAce +
                    LABELS[2] + successfulAccessAceFlag +
                    LABELS[4] + failedAccessAceFlag +
                    LABELS[3] + identifierGroup +
                    '}';
        }
    }

    /**
     * Seventeen immutable access-right booleans for one entry, stored exactly as given.
     */
    public static class Mask {

        public final boolean readData;
        public final boolean listDirectory;
        public final boolean writeData;
        public final boolean addFile;
        public final boolean appendData;
        public final boolean addSubdirectory;
        public final boolean readNamedAttrs;
        public final boolean writeNamedAttrs;
        public final boolean execute;
        public final boolean deleteChild;
        public final boolean readAttributes;
        public final boolean writeAttributes;
        public final boolean delete;
        public final boolean readAcl;
        public final boolean writeAcl;
        public final boolean writeOwner;
        public final boolean synchronize;

        // Label texts used by toString.
        private static final String[] LABELS;

        static {
            // Seventeen slots, one per decoding pass and one per field printed by toString.
            String[] labels = new String[17];
            int index = 0;
            String encoded = "";
            int state = -1;
            while (true) {
                int current = state;
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                for (int pos = 0; length > pos; pos++) {
                    char c = chars[pos];
                    int key;
                    // A third, distinct key cycle, chosen by position modulo 5 in the same way as
                    // in the two tables above.
                    switch (pos % 5) {
                        case 0:
                            key = 115;
                            break;
                        case 1:
                            key = 58;
                            break;
                        case 2:
                            key = 70;
                            break;
                        case 3:
                            key = 51;
                            break;
                        default:
                            key = 34;
                            break;
                    }
                    chars[pos] = (char) (c ^ key);
                }
                String decoded = new String(chars).intern();
                // Sixteen numbered states plus the initial default: state -1 writes slot 0, and
                // state n writes slot n + 1, up to state 15, which writes slot 16.
                switch (current) {
                    case 0:
                        labels[index] = decoded;
                        index = 2;
                        encoded = "";
                        state = 1;
                        continue;
                    case 1:
                        labels[index] = decoded;
                        index = 3;
                        encoded = "";
                        state = 2;
                        continue;
                    case 2:
                        labels[index] = decoded;
                        index = 4;
                        encoded = "";
                        state = 3;
                        continue;
                    case 3:
                        labels[index] = decoded;
                        index = 5;
                        encoded = "";
                        state = 4;
                        continue;
                    case 4:
                        labels[index] = decoded;
                        index = 6;
                        encoded = "";
                        state = 5;
                        continue;
                    case 5:
                        labels[index] = decoded;
                        index = 7;
                        encoded = "";
                        state = 6;
                        continue;
                    case 6:
                        labels[index] = decoded;
                        index = 8;
                        encoded = "";
                        state = 7;
                        continue;
                    case 7:
                        labels[index] = decoded;
                        index = 9;
                        encoded = "";
                        state = 8;
                        continue;
                    case 8:
                        labels[index] = decoded;
                        index = 10;
                        encoded = "";
                        state = 9;
                        continue;
                    case 9:
                        labels[index] = decoded;
                        index = 11;
                        encoded = "";
                        state = 10;
                        continue;
                    case 10:
                        labels[index] = decoded;
                        index = 12;
                        encoded = "";
                        state = 11;
                        continue;
                    case 11:
                        labels[index] = decoded;
                        index = 13;
                        encoded = "";
                        state = 12;
                        continue;
                    case 12:
                        labels[index] = decoded;
                        index = 14;
                        encoded = "";
                        state = 13;
                        continue;
                    case 13:
                        labels[index] = decoded;
                        index = 15;
                        encoded = "";
                        state = 14;
                        continue;
                    case 14:
                        labels[index] = decoded;
                        index = 16;
                        encoded = "";
                        state = 15;
                        continue;
                    case 15:
                        labels[index] = decoded;
                        // Last of the seventeen passes; every earlier case continues instead.
                        break;
                    default:
                        labels[index] = decoded;
                        index = 1;
                        encoded = "";
                        state = 0;
                        continue;
                }
                break;
            }
            LABELS = labels;
        }

        /**
         * The parameter order must match the field order; as all seventeen are booleans, swapped
         * arguments still compile, so callers must keep that order.
         */
        public Mask(boolean readData, boolean listDirectory, boolean writeData, boolean addFile, boolean appendData,
                    boolean addSubdirectory, boolean readNamedAttrs, boolean writeNamedAttrs, boolean execute,
                    boolean deleteChild, boolean readAttributes, boolean writeAttributes, boolean delete, boolean readAcl,
                    boolean writeAcl, boolean writeOwner, boolean synchronize) {
            this.readData = readData;
            this.listDirectory = listDirectory;
            this.writeData = writeData;
            this.addFile = addFile;
            this.appendData = appendData;
            this.addSubdirectory = addSubdirectory;
            this.readNamedAttrs = readNamedAttrs;
            this.writeNamedAttrs = writeNamedAttrs;
            this.execute = execute;
            this.deleteChild = deleteChild;
            this.readAttributes = readAttributes;
            this.writeAttributes = writeAttributes;
            this.delete = delete;
            this.readAcl = readAcl;
            this.writeAcl = writeAcl;
            this.writeOwner = writeOwner;
            this.synchronize = synchronize;
        }

        @Override
        public String toString() {
            // The label slots are used out of order, starting 11, 6, 10, 16, but each of the
            // seventeen appears exactly once. A reordered field therefore needs its label index
            // moved with it.
            return LABELS[11] + readData +
                    LABELS[6] + listDirectory +
                    LABELS[10] + writeData +
                    LABELS[16] + addFile +
                    LABELS[1] + appendData +
                    LABELS[4] + addSubdirectory +
                    LABELS[7] + readNamedAttrs +
                    LABELS[3] + writeNamedAttrs +
                    LABELS[2] + execute +
                    LABELS[13] + deleteChild +
                    LABELS[8] + readAttributes +
                    LABELS[5] + writeAttributes +
                    LABELS[9] + delete +
                    LABELS[15] + readAcl +
                    LABELS[12] + writeAcl +
                    LABELS[14] + writeOwner +
                    LABELS[0] + synchronize +
                    '}';
        }
    }
}
