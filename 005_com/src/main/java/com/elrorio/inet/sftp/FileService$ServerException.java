package com.elrorio.inet.sftp;

public class FileService$ServerException extends FileService$OperationException {

        private static final long serialVersionUID = -1843129624652018517L;

        private static final String FORMAT;

        // Decodes the message format.
        static {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (107 ^ mask));
            }
            FORMAT = new String(chars).intern();
        }

        public final int code;
        public final String message;
        public final String languageTag;

        public FileService$ServerException(int code, String message, String languageTag) {
            super(String.format(FORMAT, message, languageTag, code));

            this.code = code;
            this.message = message;
            this.languageTag = languageTag;
        }

    }
