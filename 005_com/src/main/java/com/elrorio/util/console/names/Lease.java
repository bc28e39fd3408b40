/*
 * Holds a name and an exclusive flag, both fixed at construction, plus a mutable held flag.
 * acquire sets held, clear resets it and hasValue reports it; ExclusiveAcquirer calls acquire when
 * it binds a lease to a name. copy builds a separate Lease whose held state then changes
 * independently of the original.
 */
package com.elrorio.util.console.names;

import com.elrorio.util.ArgChecks;

/**
 * Named lease that may be exclusive and tracks whether it is currently held.
 */
public class Lease implements ValueHolder {

    private final String name;
    private final boolean exclusive;
    /**
     * The only mutable field; acquire and clear are the sole writers after construction.
     */
    private boolean held;
    private static final String[] LABELS;

    // Decodes the packed label strings used by toString().
    static {
        String[] labels = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0014';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 14;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 48;
                        break;
                    case 4:
                        key = 82;
                        break;
                    case 5:
                        key = 25;
                        break;
                    default:
                        key = 41;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (2 ^ key));
            }
            labels[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        LABELS = labels;
    }

    /**
     * The name goes through ArgChecks.checkNotNull before any field is assigned.
     */
    public Lease(String name, boolean exclusive, boolean held) {
        ArgChecks.checkNotNull((Object) name);
        this.name = name;
        this.exclusive = exclusive;
        this.held = held;
    }

    public Lease(String name, boolean exclusive) {
        // A lease built this way starts out not held.
        this(name, exclusive, false);
    }

    public Lease(Lease lease) {
        // Copies all three fields, held included, so a copy of an acquired lease starts out held.
        this(lease.name, lease.exclusive, lease.held);
    }

    public String getName() {
        return name;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    @Override
    public boolean hasValue() {
        return held;
    }

    @Override
    public void clear() {
        // Only held is reset; name and exclusivity stay as constructed.
        held = false;
    }

    public void acquire() {
        held = true;
    }

    public Lease copy() {
        return new Lease(this);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Writes LABELS[0], the name and a quote, then LABELS[2] with exclusive, then LABELS[1]
        // with held, and closes with '}'. The label order 0, 2, 1 is set by this chain.
        return builder.append(LABELS[0]).append(name).append('\'').
            append(LABELS[2]).append(exclusive).append(LABELS[1]).append(held).append('}').
            toString();
    }
}
