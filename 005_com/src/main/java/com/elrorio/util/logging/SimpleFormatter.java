/*
 * Formats log records with a pattern decoded once from an encoded block holding two
 * length-prefixed strings. format fills the second string with the current Calendar, the localized
 * level name, the message and stack-trace text. It may also flip AppLogger's shared silenced flag.
 */
package com.elrorio.util.logging;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ThrowableUtils;
import com.elrorio.util.Marker;

import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

@Marker
public class SimpleFormatter extends Formatter {

    private static final String TEMPLATE;

    private static final String[] STRINGS;

    // Decodes the format strings, each entry prefixed by its length
    static {
        // Exactly two entries are expected; a third would overflow this array during class
        // initialization.
        String[] strings = new String[2];
        int stringLen = 0;
        String na = "";
        int naLen = "".length();
        // The first entry is 54 characters ('6' as a char). The character after it, at index 54,
        // gives the next length, and the second entry's text starts at 55.
        char padLen = '6';
        int stringIndex = -1;
        while (true) {
            stringIndex++;
            char[] chars = na.substring(stringIndex, Math.min(stringIndex + padLen, na.length())).toCharArray();
            int len = chars.length;
            for (int i = 0; i < len; i++) {
                switch (i % 7) {
                    case 0:
                        chars[i] ^= (char) (0x2C ^ 0x4E);
                        break;
                    case 1:
                        chars[i] ^= (char) (0x2C ^ 0x60);
                        break;
                    case 2:
                        chars[i] ^= (char) (0x2C ^ 0x40);
                        break;
                    case 3:
                        chars[i] ^= (char) (0x2C ^ 0x64);
                        break;
                    case 4:
                        chars[i] ^= (char) (0x2C ^ 0x7A);
                        break;
                    case 5:
                        chars[i] ^= (char) (0x2C ^ 0x3D);
                        break;
                    default:
                        chars[i] ^= (char) (0x2C ^ 0x64);
                        break;
                }
            }
            strings[stringLen++] = new String(chars).intern();
            stringIndex += padLen;
            if (stringIndex >= naLen) {
                break;
            }
            padLen = na.charAt(stringIndex);
        }
        STRINGS = strings;
        TEMPLATE = STRINGS[0];
    }

    @Override
    public String format(LogRecord record) {
        boolean enabled = AppLogger.isEnabled();
        // Arguments in order: the current Calendar, the localized level name, the formatted
        // message and the stack-trace text. While logging is not enabled, a record with no
        // throwable contributes an empty string.
        String result = String.format(STRINGS[1], Calendar.getInstance(), record.getLevel().getLocalizedName(), formatMessage(record),
                !enabled ? record.getThrown() == null ? "" : ThrowableUtils.stackTraceToString(record.getThrown()) : ThrowableUtils.stackTraceToString(record.getThrown()));
        // When Message.getState() returns null, silenced is set to the opposite of the enabled
        // state read on entry. This toggles the flag and changes how later records are filtered
        // and formatted.
        if (Message.getState() == null) {
            AppLogger.setSilenced(!enabled);
        }
        return result;
    }

}
