/*
 * Declares a lifecycle-managed contract for copying single files, file sets and directories
 * between a remote target and local streams or directories, with progress reported through a
 * listener and failures raised as one exception type. Callers pass a TransferListener to each read
 * or write and may call cancelTransferOperation to stop a transfer in progress.
 */
package com.elrorio.inet.scp;

import com.elrorio.util.lifecycle.Lifecycle;
import com.elrorio.util.lifecycle.LifecycleException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileService extends Lifecycle<Void> {

    boolean available();

    Long readFile(String remoteTarget, OutputStream out, boolean recursive, TransferListener listener) throws OperationException;

    void readFiles(String remoteTarget, File localTargetDir, boolean ignoreTimeAttrs, TransferListener listener) throws OperationException;

    void readDirectory(String remoteTarget, File localParentDir, boolean recursive, TransferListener listener) throws OperationException;

    void writeFile(InputStream input, String remoteParentDir, String filename, long length, String permissions, Long mtime, TransferListener listener) throws OperationException;

    void writeDirectory(File file, String remoteParentDir, String dirName, String permissions, boolean recursive, TransferListener listener) throws OperationException;

    void cancelTransferOperation();

    interface TransferListener {

        /**
         * Listener whose three callbacks do nothing, for callers that want no progress reports.
         */
        TransferListener NULL = new TransferListener() {

            @Override
            public void onTransferStarted(String sourceName, long size) {
            }

            @Override
            public void onTransferProgress(long size) {
            }

            @Override
            public void onTransferCompleted(long size) {
            }
        };


        void onTransferStarted(String sourceName, long size);

        void onTransferProgress(long size);

        void onTransferCompleted(long totalSize);
    }

    class OperationException extends LifecycleException {

        /**
         * Returns the argument unchanged when it is already an OperationException, so repeated
         * wrapping never nests one inside another. Any other throwable, including null, becomes
         * the cause of a new instance.
         */
        public static OperationException wrap(Throwable e) {
            return e instanceof OperationException ? (OperationException) e : new OperationException(e);
        }

        public OperationException() {
        }

        public OperationException(String err) {
            super(err);
        }

        public OperationException(String err, Throwable cause) {
            super(err, cause);
        }

        public OperationException(Throwable cause) {
            super(cause);
        }

        private static final long serialVersionUID = -8933434214070929148L;
    }
}
