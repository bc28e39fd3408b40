/*
 * Holds an immutable set of POSIX-style permissions: a file type code plus read, write and execute
 * flags for owner, group and others. Instances are built from a numeric mode, from a ten-character
 * listing string such as "drwxr-xr-x", or from explicit values, and are turned back into either
 * form by toMode and toString. The type code occupies the 0xF000 bits of a mode and the nine flags
 * the low nine bits, three per class. Other mode bits are dropped, so only these twelve survive a
 * pass through the mode constructor and toMode.
 */
package com.elrorio.util;

/**
 * Contains the permissions of an element in the server file system.
 */

public class PosixPermissions {
    
    /**
     * Each type letter is paired with its mode code, and typeFromChar and typeToChar translate
     * between the two, so a new type needs a case in both switches.
     */
    private static final char      FIFO_CHAR        = 'p';
    public  static final int       FIFO_TYPE        = 0x1000;
    private static final char      CHAR_DEVICE_CHAR = 'c';
    public  static final int       CHAR_DEVICE_TYPE = 0x2000;
    private static final char      DIRECTORY_CHAR   = 'd';
    public  static final int       DIRECTORY_TYPE   = 0x4000;
    private static final char      BLOCK_CHAR       = 'b';
    public  static final int       BLOCK_TYPE       = 0x6000;
    private static final char      REGULAR_CHAR     = '-';
    public  static final int       REGULAR_TYPE     = 0x8000;
    private static final char      LINK_CHAR        = 'l';
    public  static final int       LINK_TYPE        = 0xA000;
    private static final char      SOCKET_CHAR      = 's';
    public  static final int       SOCKET_TYPE      = 0xC000;
    private static final char      SPACE_CHAR       = ' ';
    public  static final int       UNKNOWN_TYPE     = 0x0;
    /**
     * Selects the type bits of a mode; for example 0x41ED & 0xf000 gives DIRECTORY_TYPE.
     */
    private static final int       TYPE_MASK        = 0xf000;

    /**
     * After a shift, PERMISSION_MASK keeps one three-bit class, and the read, write and execute
     * bit values pick a single flag within it.
     */
    private static final int       PERMISSION_MASK  = 0x7;
    private static final char      READ_CHAR        = 'r';
    private static final int       READ_BIT         = 0x4;
    private static final char      WRITE_CHAR       = 'w';
    private static final int       WRITE_BIT        = 0x2;
    private static final int       EXECUTE_BIT      = 0x1;
    private static final char      EXECUTE_CHAR     = 'x';
    private static final char      NO_PERMISSION_CHAR = '-';
    
    
    /**
     * Every field is final and set once in a constructor, so an instance cannot change after
     * creation.
     */
    private final int type;
    private final boolean ownerRead;
    private final boolean ownerWrite;
    private final boolean ownerExecute;
    private final boolean groupRead;
    private final boolean groupWrite;
    private final boolean groupExecute;
    private final boolean otherRead;
    private final boolean otherWrite;
    private final boolean otherExecute;

    /**
     * Constucts a PosixPermissions object from a set of parameters.
     *
     * @param type The element type.
     */
    public PosixPermissions(int type,
                            boolean ownerRead,
                            boolean ownerWrite,
                            boolean ownerExecute,
                            boolean groupRead,
                            boolean groupWrite,
                            boolean groupExecute,
                            boolean otherRead,
                            boolean otherWrite,
                            boolean otherExecute) {
        // The type is stored as given, without masking, so toMode ORs it in unchanged and toString
        // prints a space for any value other than the seven type codes.
        this.type         = type;
        this.ownerRead    = ownerRead;
        this.ownerWrite   = ownerWrite;
        this.ownerExecute = ownerExecute;
        this.groupRead    = groupRead;
        this.groupWrite   = groupWrite;
        this.groupExecute = groupExecute;
        this.otherRead    = otherRead;
        this.otherWrite   = otherWrite;
        this.otherExecute = otherExecute;
    }

    /**
     * Constructs a PosixPermissions object from a file mode.
     *
     * @param mode The file mode.
     */
    public PosixPermissions(int mode) {
        // Owner bits sit at shift 6, group bits at 3 and other bits at 0; bits outside 0xF000 and
        // the low nine, such as 0xE00, are not kept. For example 0x81A4 gives type 0x8000 with
        // owner read and write, group read and other read.
        type         = mode & TYPE_MASK;
        ownerRead    = ((mode >>> 6) & PERMISSION_MASK & READ_BIT) != 0;
        ownerWrite   = ((mode >>> 6) & PERMISSION_MASK & WRITE_BIT) != 0;
        ownerExecute = ((mode >>> 6) & PERMISSION_MASK & EXECUTE_BIT) != 0;
        groupRead    = ((mode >>> 3) & PERMISSION_MASK & READ_BIT) != 0;
        groupWrite   = ((mode >>> 3) & PERMISSION_MASK & WRITE_BIT) != 0;
        groupExecute = ((mode >>> 3) & PERMISSION_MASK & EXECUTE_BIT) != 0;
        otherRead    = ((mode >>> 0) & PERMISSION_MASK & READ_BIT) != 0;
        otherWrite   = ((mode >>> 0) & PERMISSION_MASK & WRITE_BIT) != 0;
        otherExecute = ((mode >>> 0) & PERMISSION_MASK & EXECUTE_BIT) != 0;
    }

    public PosixPermissions(String stringPermission) {
        // The string needs at least ten characters, or charAt throws
        // StringIndexOutOfBoundsException, and a null string throws NullPointerException. An
        // unrecognised first character gives type 0.
        this.type = typeFromChar(stringPermission.charAt(0));
        // Each position is true only for its exact letter, so any other character there, '-'
        // included, reads as no permission.
        this.ownerRead = stringPermission.charAt(1) == READ_CHAR;
        this.ownerWrite = stringPermission.charAt(2) == WRITE_CHAR;
        this.ownerExecute = stringPermission.charAt(3) == EXECUTE_CHAR;
        this.groupRead = stringPermission.charAt(4) == READ_CHAR;
        this.groupWrite = stringPermission.charAt(5) == WRITE_CHAR;
        this.groupExecute = stringPermission.charAt(6) == EXECUTE_CHAR;
        this.otherRead = stringPermission.charAt(7) == READ_CHAR;
        this.otherWrite = stringPermission.charAt(8) == WRITE_CHAR;
        this.otherExecute = stringPermission.charAt(9) == EXECUTE_CHAR;
    }

    /**
     * Retrieves the element type.
     *
     * @return The element type.
     */
    public int getType() {
        return type;
    }

    /**
     * Retrieves the owner read permission.
     *
     * @return The permission.
     */
    public boolean getOwnerRead() {
        return ownerRead;
    }

    /**
     * Retrieves the owner write permission.
     *
     * @return The permission.
     */
    public boolean getOwnerWrite() {
        return ownerWrite;
    }

    /**
     * Retrieves the owner execute permission.
     *
     * @return The permission.
     */
    public boolean getOwnerExecute() {
        return ownerExecute;
    }

    /**
     * Retrieves the owner group read permission.
     *
     * @return The permission.
     */
    public boolean getGroupRead() {
        return groupRead;
    }

    /**
     * Retrieves the owner group write permission.
     *
     * @return The permission.
     */
    public boolean getGroupWrite() {
        return groupWrite;
    }

    /**
     * Retrieves the owner group execute permission.
     *
     * @return The permission.
     */
    public boolean getGroupExecute() {
        return groupExecute;
    }

    /**
     * Retrieves the other read permission.
     *
     * @return The permission.
     */
    public boolean getOtherRead() {
        return otherRead;
    }

    /**
     * Retrieves the other write permission.
     *
     * @return The permission.
     */
    public boolean getOtherWrite() {
        return otherWrite;
    }

    /**
     * Retrieves the other execute permission.
     *
     * @return The permission.
     */
    public boolean getOtherExecute() {
        return otherExecute;
    }

    /**
     * Retrieves the mode.
     *
     * @return The mode.
     */
    public int toMode() {
        // Starts from the type bits and ORs in one bit per flag, the inverse of the mode
        // constructor; for "-rw-r--r--" this gives 0x8000 | 0x100 | 0x080 | 0x020 | 0x004 =
        // 0x81A4.
        int mode = type;
        mode |= ownerRead    ? 0x100 : 0;
        mode |= ownerWrite   ? 0x080 : 0;
        mode |= ownerExecute ? 0x040 : 0;
        mode |= groupRead    ? 0x020 : 0;
        mode |= groupWrite   ? 0x010 : 0;
        mode |= groupExecute ? 0x008 : 0;
        mode |= otherRead    ? 0x004 : 0;
        mode |= otherWrite   ? 0x002 : 0;
        mode |= otherExecute ? 0x001 : 0;
        return mode;
    }

    /**
     * Returns a string representation of the permissions.
     *
     * @return The string.
     */
    @Override
    public String toString() {
        // Builds the ten-character form that the String constructor reads: the type letter first,
        // then the owner, group and other triples.
        StringBuffer permissions = new StringBuffer();
        permissions.append(typeToChar(type));
        permissions.append(ownerRead    ? READ_CHAR    : NO_PERMISSION_CHAR);
        permissions.append(ownerWrite   ? WRITE_CHAR   : NO_PERMISSION_CHAR);
        permissions.append(ownerExecute ? EXECUTE_CHAR : NO_PERMISSION_CHAR);
        permissions.append(groupRead    ? READ_CHAR    : NO_PERMISSION_CHAR);
        permissions.append(groupWrite   ? WRITE_CHAR   : NO_PERMISSION_CHAR);
        permissions.append(groupExecute ? EXECUTE_CHAR : NO_PERMISSION_CHAR);
        permissions.append(otherRead    ? READ_CHAR    : NO_PERMISSION_CHAR);
        permissions.append(otherWrite   ? WRITE_CHAR   : NO_PERMISSION_CHAR);
        permissions.append(otherExecute ? EXECUTE_CHAR : NO_PERMISSION_CHAR);
        return permissions.toString();
    }

    /**
     * Unknown letters, including the space that typeToChar writes, map to 0, the UNKNOWN_TYPE
     * value, so an unrecognised type comes back as 0 after a toString and String-constructor round
     * trip.
     */
    private int typeFromChar(char type) {
        switch (type) {
            case FIFO_CHAR         :   return FIFO_TYPE;
            case CHAR_DEVICE_CHAR  :   return CHAR_DEVICE_TYPE;
            case DIRECTORY_CHAR    :   return DIRECTORY_TYPE;
            case BLOCK_CHAR        :   return BLOCK_TYPE;
            case REGULAR_CHAR      :   return REGULAR_TYPE;
            case LINK_CHAR         :   return LINK_TYPE;
            case SOCKET_CHAR       :   return SOCKET_TYPE;
            default                :   return 0;
        }
    }

    /**
     * The switch matches the exact type value, so a type holding any extra bits falls to the
     * default.
     */
    private char typeToChar(int type) {
        switch (type) {
            case FIFO_TYPE           :   return FIFO_CHAR;
            case CHAR_DEVICE_TYPE    :   return CHAR_DEVICE_CHAR;
            case DIRECTORY_TYPE      :   return DIRECTORY_CHAR;
            case BLOCK_TYPE          :   return BLOCK_CHAR;
            case REGULAR_TYPE        :   return REGULAR_CHAR;
            case LINK_TYPE           :   return LINK_CHAR;
            case SOCKET_TYPE         :   return SOCKET_CHAR;
            // A space fills the type position for 0 and for any other unlisted code.
            default                  :   return SPACE_CHAR;
        }
    }
}
