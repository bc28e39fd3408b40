/*
 * Carries a text with a long time and two boolean flags, all fixed at construction and exposed as
 * public final fields.
 */
package com.elrorio.inet.transfer.protocol.message;

/** A text with a time and two flags. */
public class TimedFlagsText extends FtpMessage {

    public final String text;
    public final long time;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public TimedFlagsText(String text, long time, boolean firstFlag, boolean secondFlag) {
        this.text = text;
        this.time = time;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }
}
