package com.elrorio.inet.sftp;

import com.elrorio.util.service.ServiceException;

public class FileService$OperationException extends ServiceException {


        //--------------------------------------------------------------------------
        // Constants
        //--------------------------------------------------------------------------


        private static final long serialVersionUID = -1646425077983797505L;


        //--------------------------------------------------------------------------
        // Construction.
        //--------------------------------------------------------------------------


        public static FileService$OperationException wrap(Throwable thr) {
            if (Sftp.isStandardMode() && !(thr instanceof FileService$OperationException)) {
                return new FileService$OperationException(thr);
            }
            return (FileService$OperationException) thr;
        }

        public FileService$OperationException(String message, Throwable cause) {
            super(message, cause);
        }


        public FileService$OperationException(String message) {
            super(message);
        }


        public FileService$OperationException(Throwable cause) {
            super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
        }


        public FileService$OperationException() {
            super();
        }

    }
