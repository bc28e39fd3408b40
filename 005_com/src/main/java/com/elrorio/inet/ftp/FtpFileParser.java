package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Turns a server's directory listing into {@link FtpFile} entries and reads their dates.
 */
public interface FtpFileParser {

    /**
     * The entries come back as an untyped Enumeration of FtpFile objects.
     */
    Enumeration parse(BufferedReader reader) throws IOException;

    Date getDateTime(FtpFile file) throws ParseException;

    Date getFileDate(String date) throws ParseException;
}
