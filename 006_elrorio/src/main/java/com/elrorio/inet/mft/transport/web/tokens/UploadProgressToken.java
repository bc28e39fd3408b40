/*
 * Tracks one transfer that first uploads bytes and then copies them, and keeps the token in the
 * HTTP session under the class name. getToken finds it there on later requests. State moves
 * between uploading, copying, canceled and complete. The byte counters are checked against the
 * total fixed at construction. Time, speed and remaining-time figures are computed on demand from
 * the clock and the counters of the current phase. An optional input stream is closed on cancel
 * and dropped on completion.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.InputStream;
import java.text.MessageFormat;

public class UploadProgressToken implements Token {
    private static final int UPLOADING = 1;

    private static final int COPYING = 2;

    private static final int CANCELED = 3;

    private static final int COMPLETE = 4;

    /**
     * A MessageFormat pattern that formatTime fills with hours, minutes and seconds.
     */
    private static final String TIME_PATTERN = decode(toXorChars(""));

    /**
     * A new token starts in the uploading state, without any call to a setter.
     */
    private int state = UPLOADING;
    private long startUploadingTime;

    private long startCopyingTime;

    private long bytesUploaded;

    private long bytesCopied;

    private long bytesTotal;
    private InputStream source;
    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

    public static UploadProgressToken getToken(RequestContext requestContext) {
        return (UploadProgressToken) requestContext.getHttpSessionAttribute(UploadProgressToken.class.getName());
    }

    /**
     * Storing under the class name replaces any token already in this session, so one session
     * tracks one transfer at a time.
     */
    public static UploadProgressToken newInstance(RequestContext requestContext, long bytesTotal) {
        UploadProgressToken token = new UploadProgressToken(bytesTotal);
        requestContext.setHttpSessionAttribute(UploadProgressToken.class.getName(), token);
        return token;
    }

    public static UploadProgressToken newInstance(RequestContext requestContext, InputStream source, long bytesTotal) {
        // Registers the token in the session first, then attaches the stream that setCanceled will
        // close.
        UploadProgressToken token = newInstance(requestContext, bytesTotal);
        token.setSource(source);
        return token;
    }

    protected UploadProgressToken(long bytesTotal) {
        // The start time is taken before the assertion, and setBytesUploaded(0) resets it later.
        startUploadingTime = System.currentTimeMillis();
        Assert.greaterOrEqual(bytesTotal, 0L, strings[0]);
        this.bytesTotal = bytesTotal;
    }

    public long getElapsedTime() {
        return System.currentTimeMillis() - startUploadingTime;
    }

    public long getRemainingTime() {
        long elapsedTime = getElapsedTime();
        long bytesTransferred = getBytesTransferred();
        // Scales elapsed time by total over transferred bytes: 1000 total, 250 done after 2000 ms
        // gives 1000 * 2000 / 250 - 2000 = 6000 ms left. Zero bytes done yields 0 and avoids
        // division by zero.
        return bytesTransferred != 0 ? getBytesTotal() * elapsedTime / bytesTransferred - elapsedTime : 0;
    }

    public String getElapsedTimeString() {
        return formatTime(getElapsedTime());
    }

    public String getRemainingTimeString() {
        return formatTime(getRemainingTime());
    }

    public long getSpeed() {
        long bytesTransferred = getBytesTransferred();
        // Whole seconds only. For 5000 bytes over 2500 ms, 2500 / 1000 = 2, giving 2500 bytes per
        // second. Under one second, the divisor is 0 and the raw byte count is returned.
        long bytesTransferTime = getBytesTransferTime() / 1000;
        return bytesTransferTime != 0 ? bytesTransferred / bytesTransferTime : bytesTransferred;
    }

    public double getUploadProgress() {
        // Double division, so a zero total gives NaN or infinity rather than an exception.
        return ((double) getBytesUploaded()) / getBytesTotal();
    }

    public double getCopyProgress() {
        return ((double) getBytesCopied()) / getBytesTotal();
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    public void setBytesUploaded(long bytesUploaded) {
        // Values must lie in 0..bytesTotal inclusive.
        Assert.inRangeInclusive(bytesUploaded, 0, bytesTotal, strings[1]);
        this.bytesUploaded = bytesUploaded;
        if (this.bytesUploaded == 0) {
            // Zero marks a restart, so elapsed and speed figures measure from now.
            startUploadingTime = System.currentTimeMillis();
        }
    }

    public long getBytesCopied() {
        return bytesCopied;
    }

    public void setBytesCopied(long bytesCopied) {
        // The shared AuthToken counter is read before the range check, so a rejected value leaves
        // it unchanged.
        int count = AuthToken.toggleCount;
        Assert.inRangeInclusive(bytesCopied, 0, bytesTotal, strings[3]);
        this.bytesCopied = bytesCopied;
        if (this.bytesCopied == 0) {
            // A copy count of zero switches the state to copying and starts the copy clock.
            setCopying();
        }
        // bumps the shared counter while the event flag is set
        if (Event.toggleFlag) {
            count++;
            AuthToken.toggleCount = count;
        }
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public boolean isUploading() {
        return state == UPLOADING;
    }

    public boolean isCopying() {
        return state == COPYING;
    }

    public void setCopying() {
        state = COPYING;
        startCopyingTime = System.currentTimeMillis();
    }

    public boolean isCanceled() {
        return state == CANCELED;
    }

    public void setCanceled() {
        state = CANCELED;
        // Closes the stream through IOTools before dropping the reference, so a reader blocked on
        // it can stop.
        IOTools.close(source);
        source = null;
    }

    public boolean isComplete() {
        return state == COMPLETE;
    }

    public void setComplete() {
        state = COMPLETE;
        // Unlike cancel, completion drops the stream without closing it.
        source = null;
    }

    public void setSource(InputStream source) {
        this.source = source;
    }

    private long getBytesTransferred() {
        // During copying, speed and remaining time use copied bytes; in every other state they use
        // uploaded bytes.
        return isCopying() ? getBytesCopied() : getBytesUploaded();
    }

    private long getBytesTransferTime() {
        // Measures from the start of the current phase.
        return System.currentTimeMillis() - (isCopying() ? startCopyingTime : startUploadingTime);
    }

    private String formatTime(long t) {
        // Hours wrap at 24. For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds.
        int hours = (int) (t / (60 * 60 * 1000) % 24);
        int minutes = (int) (t / (60 * 1000) % 60);
        int seconds = (int) (t / 1000 % 60);
        return MessageFormat.format(TIME_PATTERN, new Integer(hours), new Integer(minutes), new Integer(seconds));
    }

    // first pass of the string literal decoding
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // A one-char array is XORed with 43 here, in addition to decode's pass.
        switch (chars.length == 1 ? (short) 0 : (short) 1) {
        case 0:
            chars[0] ^= 43;
            break;
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char[] chars) {
        int i = 0;
        for (int length = chars.length; length > i; i++) {
            // The key by i % 5 runs 81, 10, 69, 41, 43 for remainders 0 to 4.
            chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 43 : 41 : 69 : 10 : 81;
        }
        return new String(chars).intern();
    }
}
