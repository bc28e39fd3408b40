/*
 * Offers three ways to choose the working directory of a FileTransfer as a FileTransferOperation:
 * keep the current one, set one path, or step through a list of path elements in order. Each
 * applyTo returns the same instance and does nothing to the transfer except call setDir. None of
 * them connects the transfer itself.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Marker;

import java.util.List;

@Marker
public interface RemoteDirectory extends FileTransferOperation {

    @Marker
    class CurrentDirectory implements RemoteDirectory {

        @Override
        public FileTransferOperation applyTo(FileTransfer transfer) throws FileTransferException {
            return this;
        }
    }

    @Marker
    class PathDirectory implements RemoteDirectory {

        private final String path;
        /**
         * Built at class load with the same seven-position cycling XOR as the other labels, and
         * used only by toString.
         */
        private static final String pathPrefix;

        static {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 37;
                        break;
                    case 4:
                        key = 25;
                        break;
                    case 5:
                        key = 40;
                        break;
                    default:
                        key = 45;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (100 ^ key));
            }
            pathPrefix = new String(chars).intern();
        }

        /**
         * Unlike the list in PathElementsDirectory, the path is not null-checked; a null path
         * reaches setDir unchanged and appears as "null" in toString.
         */
        public PathDirectory(String path) {
            this.path = path;
        }

        @Override
        public FileTransferOperation applyTo(FileTransfer transfer) throws FileTransferException {
            transfer.setDir(path);
            return this;
        }

        @Override
        public String toString() {
            // Adds a quote and a closing brace after the path, so a path of /data prints as
            // pathPrefix followed by /data'}.
            return pathPrefix + path + '\'' + '}';
        }
    }

    @Marker
    class PathElementsDirectory implements RemoteDirectory {

        /**
         * The caller's list is kept by reference, so changing that list later changes which
         * directories applyTo visits.
         */
        private final List<String> pathElements;
        private static final String labelPrefix;

        static {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 77;
                        break;
                    case 2:
                        key = 86;
                        break;
                    case 3:
                        key = 5;
                        break;
                    case 4:
                        key = 77;
                        break;
                    case 5:
                        key = 82;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (91 ^ key));
            }
            labelPrefix = new String(chars).intern();
        }

        public PathElementsDirectory(List<String> pathElements) {
            ArgChecks.checkNotNull(pathElements);
            this.pathElements = pathElements;
        }

        @Override
        public FileTransferOperation applyTo(FileTransfer transfer) throws FileTransferException {
            // Elements go to setDir in list order, so ["a", "b"] moves to "a" and then to "b", and
            // an empty list leaves the directory unchanged. If one setDir throws, the later
            // elements are not applied and the earlier moves stay in effect.
            for (String pathElement : pathElements) {
                transfer.setDir(pathElement);
            }
            return this;
        }

        @Override public String toString() {
            // The list prints in its standard bracketed form, for example [a, b], followed by a
            // closing brace.
            return labelPrefix + pathElements + '}';
        }
    }

}
