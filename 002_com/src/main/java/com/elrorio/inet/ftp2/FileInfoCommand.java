/*
 * Asks the server for information on one path and parses the reply into an FtpFile that getEntry
 * then returns. isReady reports whether a path has been set, and execute calls checkState before
 * sending anything. execute sends the prefix plus the path, or DEFAULT_COMMAND when the path is
 * empty. It then reads one reply, checks it for an error and parses the reply's second line with
 * an FtpListingParser shared by every instance.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftp.FtpException;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;

public final class FileInfoCommand extends Command {
    private static final String PREFIX =
        decodeString(decodeChars(""));
    private static final String DEFAULT_COMMAND;
    private static final FtpListingParser PARSER = new FtpListingParser();
    private String path;
    private FtpFile entry;

    public String getPath() {
        return path;
    }

    /**
     * Sets the path of the file to obtain file info
     */
    public void setPath(String path) {
        // A null path is refused before it is stored. An empty string is accepted and makes
        // execute send DEFAULT_COMMAND instead of the prefixed path.
        Assert.notNull(path);
        this.path = path;
    }

    public FtpFile getEntry() {
        return entry;
    }

    public boolean isReady() {
        return path != null;
    }

    public void execute(CommandChannel channel) throws FtpException {
        Assert.notNull(channel);
        checkState();
        channel.sendCommand(path.length() > 0? new StringBuffer().append(PREFIX).append(path).toString() : DEFAULT_COMMAND);
        String reply = channel.readReply();
        checkError(reply);
        BufferedReader reader =
            new BufferedReader(new StringReader(reply));
        try {
            // The first reply line is skipped, and only the second line is parsed into the entry.
            // Any exception while reading or parsing is wrapped in an FtpException that keeps the
            // message and the cause.
            reader.readLine();
            String line = reader.readLine();
            entry = PARSER.parseLine(line);
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
        return;
    }
    
    private static char[] decodeChars(String pattern) {
      char[] temp = pattern.toCharArray();
      if (temp.length == 1) {
        temp[0] ^= '6';
      }
      return temp;
    }
    
    private static String decodeString(char[] temp) {
      for (int i = 0, length = temp.length, decodeValue = '3'; i < length; i++) {
        switch(i % 5) {
          case 0: decodeValue = '6'; break;
          case 1: decodeValue = 'u'; break;
          case 2: decodeValue = 'V'; break;
          case 3: decodeValue = '\u0017'; break;
          default: decodeValue = '6';
        }
        temp[i] = (char)(temp[i] ^ decodeValue);
      }
      return new String(temp).intern();
    }

    static {
        DEFAULT_COMMAND = decodeString(decodeChars(""));
    }
}
