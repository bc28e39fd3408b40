package com.elrorio.inet.file;

/** An access control entry of a {@link JFile}. */
public class JAcl {

    /** The access rights of an ACL entry (ACE4 mask bits). */
    public static class Mask {

        /**
         * The single bit 0x2 of the mask. Other bits are stored but have no accessor here.
         */
        public static final int WRITE_DATA = 0x00000002;

        private final int mask;

        public Mask(int mask) {
            this.mask = mask;
        }

        public boolean writeData() {
            return (mask & WRITE_DATA) != 0;
        }
    }
}
