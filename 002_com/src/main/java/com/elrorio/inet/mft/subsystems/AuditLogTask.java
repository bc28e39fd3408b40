/*
 * Persists one log record and then announces it. execute formats the record, saves the formatted
 * text through the owner's settings under this task's subsystem name, and only after that save
 * returns fires an update event on the owner's context carrying the same record. A failure in
 * either step is logged as a warning on the owner's logger and not rethrown, so a failed save
 * means no event is fired.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.audit.logging.LogRecordFormatter;
import com.elrorio.inet.mft.common.LogRecord;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;

final class AuditLogTask extends AbstractTask {
    private final String subsystemName;
    private final LogRecord logUpdate;
    private final TaskSubsystemService owner;
    /**
     * Decoded once during class initialisation and reused as the message of every warning this
     * task logs.
     */
    private static final String warningMessage = decodeString(toCharsForDecoding(""));

    public AuditLogTask(TaskSubsystemService owner, String subsystemName,
            LogRecord logUpdate) {
        super();
        this.owner = owner;
        this.subsystemName = subsystemName;
        this.logUpdate = logUpdate;
    }

    protected void execute() throws Exception {
        try {
            TaskSubsystemService.settingsOf(this.owner).save(Subsystem.CODE_1,
                    SubsystemType.TYPE_6,
                    new LogRecordFormatter()
                            .format(logUpdate),
                    subsystemName);
            new LogUpdatedEvent(TaskSubsystemService.contextOf(owner), logUpdate)
                    .fire();

        } catch (Throwable t) {
            TaskSubsystemService.loggerOf(this.owner).log(Level.WARNING,
                    warningMessage,
                    t);
        }
    }
    private static char[] toCharsForDecoding(String encoded) {
        char[] arr = encoded.toCharArray();
        // Only a one-character input gets this extra XOR, applied before decodeString XORs every
        // character with its key.
        if (arr.length == 1)
            arr[0] ^= 114;
        return arr;
    }
    // XOR-decodes an embedded string with a five-character key
    private static String decodeString(char[] cipher) {
        char[] key = cipher;
        for (int i = 0, len = key.length; i < len; i++)
            key[i] ^= "PL&fr".charAt(i % 5);
        // The array is changed in place, and interning makes equal decoded strings share one
        // instance.
        return new String(key).intern();
    }
}
