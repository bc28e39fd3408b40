/*
 * Connects a log configuration, a log listener and a file-log service descriptor, and converts
 * between the descriptor's stored archive-strategy name and ArchiveWorkflow objects in both
 * directions. buildStrategy reads the name and directory from the descriptor to build a daily,
 * weekly, monthly or size-based workflow; applyStrategy writes a workflow's type and directory
 * back. Both directions use the same table entries for the same workflow type, so a workflow saved
 * with applyStrategy is rebuilt as the same type by buildStrategy. Instances come only from the
 * two factory methods.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.ArchiveWorkflow;
import com.elrorio.inet.mft.audit.logging.DailyArchiveWorkflow;
import com.elrorio.inet.mft.audit.logging.FileLogSettings;
import com.elrorio.inet.mft.audit.logging.LogListener;
import com.elrorio.inet.mft.audit.logging.LogListenerSettings;
import com.elrorio.inet.mft.audit.logging.MonthlyArchiveWorkflow;
import com.elrorio.inet.mft.audit.logging.SizeArchiveWorkflow;
import com.elrorio.inet.mft.audit.logging.WeeklyArchiveWorkflow;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;

import java.io.File;

final class FileLogTarget {
    private final LogConfiguration configuration;
    private final LogListener listener;
    private final FileLogServiceDescriptor descriptor;
    /**
     * Table of the four strategy names and one error message; index 1 is daily, 0 weekly, 2
     * monthly and 3 size-based in both conversion methods.
     */
    private static final String[] encodedStrings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };
    
    
    public static FileLogTarget create(LogConfiguration configuration, LogListener  listener, FileLogServiceDescriptor fileLogServiceDescriptor){
        return new FileLogTarget(configuration, listener, fileLogServiceDescriptor);
    }
    
    /**
     * Builds a target with no configuration or listener and a new descriptor.
     */
    public static FileLogTarget createDefault(){
        return new FileLogTarget(null, null, new FileLogServiceDescriptor());
    }
    
    private FileLogTarget(LogConfiguration configuration, LogListener listener, FileLogServiceDescriptor descriptor){
        this.configuration = configuration;
        this.descriptor = descriptor;
        this.listener = listener;
    }

    public FileLogServiceDescriptor getDescriptor(){
        return descriptor;
    }
    
    @Override
    public LogListener getListener(){
        return listener;
    }
    
    @Override
    public void setListener(LogListener listener) {
    }
    
    @Override
    public ArchiveWorkflow buildStrategy() {
        String archiveStrategyName = descriptor.getStrategyName();
        // The descriptor's directory is turned into an absolute path, so a relative setting is
        // resolved against the process's working directory.
        String directory = new File(descriptor.getDirectory()).getAbsolutePath();
        
        // Names are matched exactly with equals; a name that matches none of the four throws a
        // RuntimeException instead of picking a default.
        if (archiveStrategyName.equals(encodedStrings[1])) {
            return new DailyArchiveWorkflow(directory);
        } else  if (archiveStrategyName.equals(encodedStrings[0])) {
            return new WeeklyArchiveWorkflow(directory);
        } else if (archiveStrategyName.equals(encodedStrings[2])) {
            return new MonthlyArchiveWorkflow(directory);
        } else if (archiveStrategyName.equals(encodedStrings[3])) {
            // Only the size-based workflow takes the descriptor's file size; the time-based ones
            // need only the directory.
            return new SizeArchiveWorkflow(directory, descriptor.getFileSize());
        } else {
            throw new RuntimeException(encodedStrings[4]);
        }
    }
    
    @Override
    public void applyStrategy(ArchiveWorkflow archiveStrategy) {
        // The directory is copied for every workflow type, and the file size only for the
        // size-based one.
        descriptor.setDirectory(archiveStrategy.getDirectory());
        if (archiveStrategy instanceof DailyArchiveWorkflow) {
            descriptor.setStrategyName(encodedStrings[1]);
        } else if (archiveStrategy instanceof WeeklyArchiveWorkflow) {
            descriptor.setStrategyName(encodedStrings[0]);
        } else if (archiveStrategy instanceof MonthlyArchiveWorkflow) {
            descriptor.setStrategyName(encodedStrings[2]);
        } else if (archiveStrategy instanceof SizeArchiveWorkflow) {
            descriptor.setStrategyName(encodedStrings[3]);
            descriptor.setFileSize(((SizeArchiveWorkflow) archiveStrategy).getFileSize());
        } else {
            throw new RuntimeException(encodedStrings[4]);
        }
    }
    
    @Override
    public boolean isVerbose() {
        // Delegates to the wrapped configuration.
        return configuration.getVerbose();
    }
    
    @Override
    public void setVerbose(boolean verbose) {
    }
    
    // Prepares an encoded string literal for decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // One-character inputs alone get this extra XOR before the position key is applied.
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }
    
    // Decodes an encoded string literal with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        // Index modulo 5 picks the key; for example index 6 gives 6 % 5 = 1 and key 21.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
