package com.elrorio.inet;

/**
 * FTP record-structure escape codes (RFC 959 3.4.1): after the escape byte 255 the code 1 marks the end of a
 * record (a line), 2 the end of the file and 3 both; a second 255 is the data byte 255.
 */
final class LineCodes {

    private LineCodes() {
    }

    static boolean isLineBreak(int code) {
        return code == 1 || code == 3;
    }

    static boolean isEndOfData(int code) {
        return code == 2 || code == 3;
    }

    /**
     * The char widens to int, so the same values 2 and 3 count as terminators.
     */
    static boolean isTerminator(char code) {
        return isEndOfData(code);
    }
}
