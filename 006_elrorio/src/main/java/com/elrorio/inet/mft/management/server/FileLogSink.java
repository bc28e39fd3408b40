/*
 * Connects a FileLogServiceDescriptor to the logging framework's sink and strategy-provider roles.
 * createStrategy reads the descriptor's strategy name and directory and builds one of four
 * strategy objects. applyStrategy goes the other way: it writes a strategy's directory, its name
 * and, for size rotation, its size limit back into the descriptor. The descriptor is the state
 * both directions share. The configuration only supplies the verbose flag, and the parser is held
 * for callers.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.DailyRotation;
import com.elrorio.inet.mft.audit.logging.ExpiredLogFilter;
import com.elrorio.inet.mft.audit.logging.LogFileParser;
import com.elrorio.inet.mft.audit.logging.LogSink;
import com.elrorio.inet.mft.audit.logging.LogStrategy;
import com.elrorio.inet.mft.audit.logging.LogStrategyProvider;
import com.elrorio.inet.mft.audit.logging.MonthlyRotation;
import com.elrorio.inet.mft.audit.logging.SizeRotation;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;

import java.io.File;

final class FileLogSink implements LogSink, LogStrategyProvider {

     public static FileLogSink create(LogConfiguration logconfiguration, LogFileParser logfileparser, FileLogServiceDescriptor filelogservicedescriptor) {
        return new FileLogSink(logconfiguration, logfileparser, filelogservicedescriptor);
    }

     /**
      * Gives a sink with a fresh descriptor and no configuration or parser.
      */
     public static FileLogSink createEmpty() {
        return new FileLogSink(null, null, new FileLogServiceDescriptor());
    }

    private FileLogSink(LogConfiguration logconfiguration, LogFileParser logfileparser, FileLogServiceDescriptor filelogservicedescriptor) {
        configuration = logconfiguration;
        descriptor = filelogservicedescriptor;
        parser = logfileparser;
    }

    public FileLogServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public LogFileParser getParser() {
        return parser;
    }

    public void setParser(LogFileParser logfileparser) {
    }

    /**
     * The directory is made absolute against the process working directory. The name is tested
     * against four entries in a fixed order, and a name matching none of them throws a
     * RuntimeException.
     */
    public LogStrategy createStrategy() {
        String strategyName = descriptor.getStrategyName();
        String absolutePath = (new File(descriptor.getDirectory())).getAbsolutePath();
        if (strategyName.equals(decodedStrings[4])) {
            return new MonthlyRotation(absolutePath);
        }
        if (strategyName.equals(decodedStrings[0])) {
            return new ExpiredLogFilter(absolutePath);
        }
        if (strategyName.equals(decodedStrings[2])) {
            return new DailyRotation(absolutePath);
        }
        if (strategyName.equals(decodedStrings[1])) {
            // Size rotation is the only strategy that also takes the descriptor's file-size limit.
            return new SizeRotation(absolutePath, descriptor.getFileSize());
        } else {
            throw new RuntimeException(decodedStrings[3]);
        }
    }

    public void applyStrategy(LogStrategy logstrategy) {
        // The flag is read once, on entry, from AbstractServiceHandler's static field.
        boolean flag = AbstractServiceHandler.singleEntryFlag;
        // The directory is stored before the type is examined, so a strategy of an unrecognized
        // type still changes the descriptor's directory before the final throw.
        descriptor.setDirectory(logstrategy.getDirectory());
        if (logstrategy instanceof MonthlyRotation) {
            // Uses the same table entry that createStrategy matches for MonthlyRotation, so the
            // names round-trip. MonthlyRotation maps to entry 4, and entry 4 maps back to
            // MonthlyRotation.
            descriptor.setStrategyName(decodedStrings[4]);
            if (!flag) {
                return;
            }

        }
        if (logstrategy instanceof ExpiredLogFilter) {
            descriptor.setStrategyName(decodedStrings[0]);
            if (!flag) {
                return;
            }

        }
        if (logstrategy instanceof DailyRotation) {
            descriptor.setStrategyName(decodedStrings[2]);
            if (!flag) {
                return;
            }

        }
        if (logstrategy instanceof SizeRotation) {
            descriptor.setStrategyName(decodedStrings[1]);
            // The cast follows the instanceof test, so it cannot fail. The stored size is what
            // createStrategy later passes back to SizeRotation.
            descriptor.setFileSize(((SizeRotation) logstrategy).getMaxSize());
            if (!flag) {
                return;
            }

        }
        throw new RuntimeException(decodedStrings[3]);
    }

    public boolean isVerbose() {
        // Delegates to the configuration supplied through create.
        return configuration.getVerbose();
    }

    public void setVerbose(boolean flag) {
    }

    // First step of decoding an obfuscated string literal.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    // Second step: XORs each char with a key cycling over five values.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final LogConfiguration configuration;
    private final LogFileParser parser;
    /**
     * Mutable through applyStrategy and exposed by getDescriptor, so changes made here are visible
     * to whoever holds the descriptor.
     */
    private final FileLogServiceDescriptor descriptor;
    /**
     * Entries 0, 1, 2 and 4 are the strategy names shared by createStrategy and applyStrategy.
     * Entry 3 is the error text used by both.
     */
    private static final String decodedStrings[] = {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

}
