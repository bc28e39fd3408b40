package com.elrorio.inet.vfs;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ByteStrings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class PathSystem {

    private static final String ROOT = "";
    private static final String FIRST_NAME;
    private static final String CURRENT_DIRECTORY = "";
    private static final char SEPARATOR_CHAR = 47;
    private static final char BACKSLASH = 92;
    private static final String EMPTY_PREFIX = "";
    private static final String EMPTY_SUFFIX = "";
    private static final String[] NAMES;

    // Decodes the obfuscated name table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0002';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
            int key = 84;
            int index = 0;
            while (true) {
                if (chars.length <= index) {
                    decoded[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    NAMES = decoded;
                    FIRST_NAME = NAMES[0];
                    break outer;
                }
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 95;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
        }
    }

    /**
     * Returns the basic root for a path
     *
     * @return the root
     */
    public static String root() {
        return ROOT;
    }

    /**
     * Returns whether a path represents a root.
     *
     * @param path the path
     * @return the path represents a root
     */
    public static boolean isRoot(String path) {
        return "".equals(path) || root().equals(path);
    }

    /**
     * Returns the basic "current directory" name for a path.  This is any relative path that represents the current
     * directory in a path system.
     *
     * @return the name
     */
    public static String currentDirectory() {
        return CURRENT_DIRECTORY;
    }

    /**
     * Returns the basic "parent directory" name for a path.  This is any relative path that represents the parent
     * directory in a path system.
     *
     * @return the name
     */
    public static String parentDirectory() {
        return NAMES[1];
    }

    /**
     * Returns the separator character for a path system.
     *
     * @return the separator
     * @see #separatorChar()
     */
    public static String separator() {
        return EMPTY_SUFFIX;
    }

    /**
     * Returns the separator character for a path system.
     *
     * @return the separator character
     * @see #separator()
     */
    public static char separatorChar() {
        return SEPARATOR_CHAR;
    }

    /**
     * Return the parent directory of a path.
     *  The resulting path will never have a trailing separator.
     *
     * @param path the path
     * @return the resulting path
     */
    public static String parentOf(String path) {
        if (!path.equals(EMPTY_PREFIX)) {
            List<String> elements = new ArrayList(Arrays.asList(elementsOf(resolve(root(), path))));
            if (elements.size() > 0) {
                elements.remove(elements.size() - 1);
            }
            return joinElements(elements);
        }
        return EMPTY_PREFIX;
    }

    /**
     * Return the last name component of a path, or an empty string if the path is empty or the separator.
     *
     * @param path the path
     * @return the last name component of a path
     */
    public static String getName(String path) {
        if (!path.equals(EMPTY_PREFIX) && !path.equals(separator())) {
            String[] elements = elementsOf(resolve(EMPTY_PREFIX, path));
            return elements.length > 0 ? elements[elements.length - 1] : EMPTY_PREFIX;
        }
        return EMPTY_PREFIX;
    }

    /**
     * Return whether a name component is allowed, as per the path system.<BR>
     *  A name must not be empty and must not contain a separator.
     *
     * @param name the name
     * @return whether the name is allowed
     */
    public static boolean nameAllowed(String name) {
        return ByteStrings.isNotEmpty(name)
                && !name.contains(separator())
                && !name.contains(EMPTY_PREFIX);
    }

    /**
     * Combines a path and name into a path.  If the path does not have a trailing separator, a separator will
     * be inserted.
     *
     * @param path name
     * @param name component
     * @return the resulting path
     */
    public static String combine(String path, String name) {
        return !path.endsWith(separator())
                ? path + separator() + name
                : path + name;
    }

    /**
     * Resolve a pair of paths.  The first path is resolved against the root.<BR>
     *  If the second path is empty, an empty path is returned.  If the second path starts with a separator it
     * replaces the first path; backslashes in the second path are treated as separators.  Parent and current
     * directory components of the second path are applied to the result, and a component that is not allowed makes
     * the method return <CODE>null</CODE>.
     *
     * @param base the base path.
     * @param append the appended path.
     * @return the resulting path,
     *  or <CODE>null</CODE> if there was an error in the path.
     */
    public static String resolve(String base, String append) {
        if (base.equals(EMPTY_PREFIX)
                && append.equals(EMPTY_PREFIX)) {
            return EMPTY_PREFIX;
        }
        base = resolve(EMPTY_PREFIX, base);
        if (append.length() == 0) {
            return EMPTY_PREFIX;
        }
        append = append.replace(BACKSLASH, separatorChar());
        java.util.List<String> elements = startsWithSeparator(append)
                ? new LinkedList()
                : new LinkedList(Arrays.asList(elementsOf(base)));
        elements = applyElements(elements, append);
        if (elements == null) {
            return null;
        }
        return joinElements(elements);
    }

    private static boolean startsWithSeparator(String path) {
        return path.startsWith(separator());
    }

    /**
     * Split a resolved path into elements by separator.
     *
     * @param resolved the resolved path
     * @return the array of elements
     */
    public static String[] elementsOf(String resolved) {
        return ByteStrings.split(resolved, separator(), false);
    }

    private static List<String> applyElements(List<String> base, String append) {
        for (String element : elementsOf(append)) {
            if (!nameAllowed(element)) {
                return null;
            } else if (parentDirectory().equals(element)) {
                if (base.size() > 0) {
                    base.remove(base.size() - 1);
                }
            } else if (!currentDirectory().equals(element)) {
                base.add(element);
            }
        }
        return base;
    }

    private static String joinElements(List<String> elements) {
        StringBuilder builder = new StringBuilder(EMPTY_PREFIX);
        for (int i = 0, size = elements.size(); i < size; i++) {
            builder.append(separator()).append(elements.get(i));
        }
        return builder.toString();
    }

    private PathSystem() {
    }

    /**
     * A path provider used to create and progress paths in a specific path system.
     */
    public static interface Provider {

        /**
         * Return the root path that is being implemented by this provider.
         *
         * @return the root
         */
        String getRoot();

        /**
         * Return whether a path is the root path.
         *
         * @param path the path
         * @return whether the provided path is the root path
         */
        boolean isRoot(String path);

        /**
         * Return the relative path used for the current directory.
         *
         * @return the current directory
         */
        String currentDirectory();

        /**
         * Return whether a path is the current directory path.
         *
         * @param path the path
         * @return whether the provided path is the current directory
         */
        boolean isCurrentDirectory(String path);

        /**
         * Return the relative path used to refer to the current path's parent directory.
         *
         * @return the parent directory
         */
        String parentDirectory();

        /**
         * Return whether a path is the parent directory path.
         *
         * @param path the path
         * @return whether the provided path is the parent directory
         */
        boolean isParentDirectory(String path);

        /**
         * Return the path's separator.
         *
         * @return the separator
         */
        String separator();

        /**
         * Return whether a name component of a path is allowed.  This method only tests path components which are
         * meant to be names, and may not be valid paths.
         *
         * @param name a single path name to validate
         * @return whether a name in a path is supported; note that this method is reserved for testing a single name
         *  component of a path
         */
        boolean allowsName(String name);

        /**
         * Return whether a full path is allowed.
         *
         * @param path the path
         * @return whether the path is supported
         */
        boolean allowsPath(String path);

        /**
         * Resolve a pair of paths.
         *
         * @param base a base path to apply to the relative path
         * @param append a relative path to resolve against the base path
         * @return the resolved paths into a single path component
         * @throws com.elrorio.inet.vfs.PathSystem.UnsupportedPathException if an opened path is not supported
         */
        String resolve(String base, String append) throws UnsupportedPathException;

        /**
         * Resolve a single path.
         *
         * @param path the path to resolve
         * @return the resolved path
         * @throws com.elrorio.inet.vfs.PathSystem.UnsupportedPathException if an opened path is not supported
         */
        String resolve(String path) throws UnsupportedPathException;

        /**
         * Returns the name portion of a path.
         *
         * @param path the path
         * @return the name of the path
         * @throws com.elrorio.inet.vfs.PathSystem.UnsupportedPathException if an opened path is not supported
         */
        String nameOf(String path) throws UnsupportedPathException;

        /**
         * Return the path string of the parent
         *
         * @param path the path
         * @return the parent of the path
         * @throws com.elrorio.inet.vfs.PathSystem.UnsupportedPathException if an opened path is not supported
         */
        String parentOf(String path) throws UnsupportedPathException;

        /**
         * Returns whether the first provided path is an "ancestor" of the second path; i.e. whether the second path is
         * a child of the first.<BR>
         *  While it is implied that the same path must be an ancestor of itself, this is not necessarily true to all
         * implementations of this interface.
         *
         * @param ancestor a potential ancestor path of <CODE>dependent</CODE>
         * @param dependent a potential dependent
         * @return whether <CODE>ancestor</CODE> is an ancestor of <CODE>dependent</CODE>
         * @throws com.elrorio.inet.vfs.PathSystem.UnsupportedPathException if either the ancestor or the dependant path
         *  is unacceptable
         */
        boolean isAncestor(String ancestor, String dependent) throws UnsupportedPathException;
    }

    /**
     * Indicates an unsupported path.
     */
    public static class UnsupportedPathException extends Exception {

        private static Message[] messageCache;

        static {
            if (getMessageCache() == null) {
                setMessageCache(new Message[2]);
            }
        }

        /**
         * Constructs this exception with the provided message.
         *
         * @param message the message
         */
        public UnsupportedPathException(String message) {
            super(message);
        }

        public static void setMessageCache(Message[] messageCache) {
            PathSystem.UnsupportedPathException.messageCache = messageCache;
        }

        public static Message[] getMessageCache() {
            return messageCache;
        }
    }

    /**
     * A simple UNIX path provider.
     */
    public static class UnixProvider implements PathSystem.Provider {

        private static final String ROOT = "";
        private static final String CURRENT_DIRECTORY = "";
        private static final String PARENT_DIRECTORY;
        private static final String SEPARATOR = "";
        private static final String EMPTY = "";
        private static final String[] NAMES;

        // Decodes the obfuscated name table.
        static {
            String[] decoded = new String[2];
            int count = 0;
            String encoded = "";
            int encodedLength = "".length();
            char chunkLength = '\u0002';
            int offset = -1;
            outer:
            while (true) {
                offset++;
                char[] chars = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
                int key = 78;
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        decoded[count++] = new String(chars).intern();
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            break;
                        }
                        NAMES = decoded;
                        PARENT_DIRECTORY = NAMES[1];
                        break outer;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 45;
                            break;
                        case 1:
                            mask = 103;
                            break;
                        case 2:
                            mask = 45;
                            break;
                        case 3:
                            mask = 64;
                            break;
                        case 4:
                            mask = 127;
                            break;
                        case 5:
                            mask = 3;
                            break;
                        default:
                            mask = 93;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }

        @Override
        public String getRoot() {
            return ROOT;
        }

        @Override
        public boolean isRoot(String path) {
            return "".equals(path) || getRoot().equals(path);
        }

        @Override
        public String currentDirectory() {
            return CURRENT_DIRECTORY;
        }

        @Override
        public boolean isCurrentDirectory(String path) {
            return EMPTY.equals(path);
        }

        @Override
        public String parentDirectory() {
            return NAMES[1];
        }

        @Override
        public boolean isParentDirectory(String path) {
            return PARENT_DIRECTORY.equals(path);
        }

        @Override
        public String separator() {
            return EMPTY;
        }

        @Override
        public boolean allowsName(String name) {
            return ByteStrings.isNotEmpty(name)
                    && !(name = stripSeparators(name)).contains(EMPTY);
        }

        @Override
        public boolean allowsPath(String path) {
            try {
                resolve(path);
                return true;
            } catch (UnsupportedPathException e) {
                return false;
            }
        }

        @Override
        public String resolve(String base, String append) throws UnsupportedPathException {
            base = stripSeparators(base);
            append = stripSeparators(append);
            if (isRoot(base) && isRoot(append)) {
                return EMPTY;
            }
            String path = isAbsolute(append)
                    ? append
                    : joinPath(resolve(base), append);
            List list = splitElements(path);
            return joinElements(list);
        }

        @Override
        public String resolve(String path) throws UnsupportedPathException {
            return resolve(EMPTY, path);
        }

        @Override
        public String nameOf(String path) throws UnsupportedPathException {
            List elements = splitElements(stripSeparators(path));
            return elements.size() == 0 ? EMPTY : ((String) elements.get(elements.size() - 1));
        }

        @Override
        public String parentOf(String path) throws UnsupportedPathException {
            return resolve(path, NAMES[0]);
        }

        @Override
        public boolean isAncestor(String ancestor, String path) throws UnsupportedPathException {
            path = resolve(path);
            ancestor = resolve(ancestor);
            return path.startsWith(joinPath(ancestor, EMPTY));
        }

        private boolean isAbsolute(String path) {
            return path.startsWith(EMPTY);
        }

        private String stripSeparators(String resolvable) {
            return resolvable.replace(SEPARATOR, EMPTY);
        }

        private java.util.List<String> splitElements(String resolved) throws UnsupportedPathException {
            List list = new LinkedList();
            for (String element : ByteStrings.split(resolved, EMPTY, false)) {
                if (!allowsName(element)) {
                    throw new UnsupportedPathException(resolved);
                } else if (isParentDirectory(element)) {
                    if (list.size() > 0) {
                        list.remove(list.size() - 1);
                    }
                } else if (!isCurrentDirectory(element)) {
                    list.add(element);
                }
            }
            return list;
        }

        private String joinPath(String base, String append) {
            return !base.endsWith(EMPTY)
                    ? base + EMPTY + append
                    : base + append;
        }

        private String joinElements(java.util.List<String> elements) {
            StringBuilder builder = new StringBuilder(EMPTY);
            for (String element : elements) {
                builder.append(EMPTY).append(element);
            }
            return builder.toString();
        }
    }
}
