package com.elrorio.inet.sftp;

public class FileService$UnsupportedVersionException extends FileService$OperationException {


        //--------------------------------------------------------------------------
        // Constants
        //--------------------------------------------------------------------------


        private static final long serialVersionUID = -5022009697527877234L;

        private static final String FORMAT;

        // Decodes the message format.
        static {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (121 ^ mask));
            }
            FORMAT = new String(chars).intern();
        }


        //--------------------------------------------------------------------------
        // Fields.
        //--------------------------------------------------------------------------


        public final int clientVersion;
        public final int serverVersion;


        //--------------------------------------------------------------------------
        // Construction.
        //--------------------------------------------------------------------------


        public FileService$UnsupportedVersionException(int clientVersion, int serverVersion) {
            super(String.format(FORMAT, clientVersion, serverVersion));

            this.clientVersion = clientVersion;
            this.serverVersion = serverVersion;
        }

    }
