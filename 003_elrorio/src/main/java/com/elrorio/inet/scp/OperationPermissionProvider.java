/*
 * Lets callers refuse a transfer by throwing the checked OperationDeniedException, either per file
 * or when the running total size grows too large. fileTransferred is a plain notification after a
 * file completes. NullProvider is the do-nothing default that never refuses anything.
 */
package com.elrorio.inet.scp;

public interface OperationPermissionProvider {
    void assertTransferAllowed(ScpFile file) throws OperationDeniedException;
    void assertFurtherTransferAllowed(long totalSize) throws OperationDeniedException;
    void fileTransferred();

    /**
     * Each method returns without throwing, so every transfer is allowed.
     */
    class NullProvider implements OperationPermissionProvider {
        public void assertTransferAllowed(ScpFile file) throws OperationDeniedException {
        }

        public void assertFurtherTransferAllowed(long totalSize) throws OperationDeniedException {
        }

        public void fileTransferred() {
        }
    }

    class OperationDeniedException extends Exception {
        public OperationDeniedException() {
        }

        public OperationDeniedException(String message) {
            super(message);
        }

        public OperationDeniedException(String message, Throwable cause) {
            super(message, cause);
        }

        public OperationDeniedException(Throwable cause) {
            super(cause);
        }
    }
}
