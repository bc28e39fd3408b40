/*
 * Exception for an SshTask that keeps the task and builds its message from two table entries
 * placed around the task's end-prompt timeout. The static initializer fills the table when the
 * class loads, so it is ready before any constructor runs.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Marker;

@Marker
public class SshTaskTimeoutException extends SshException {
    /**
     * Kept so that code catching the exception can get the failing task back through getTask.
     */
    private SshTask task;

    public SshTaskTimeoutException(SshTask task) {
        // The message is table entry 0, then the timeout turned into text by String.valueOf, then
        // entry 1. A null task throws NullPointerException here, before the field is set.
        super(strings[0].concat(String.valueOf(task.getEndPromptTimeout()))+strings[1]);
        this.task = task;
    }

    public SshTask getTask() {
        return task;
    }
    private static final long serialVersionUID = 2159866950340366808L;
    private static final String[] strings;

    // decodes the message table
    static {
        String[] ss = new String[2];
        String t = "";
        int l = t.length();
        int i = 0;
        // The first segment has 25 characters. Each later segment's length is read from the
        // character just after the previous segment.
        int n = 25;
        int j = -1;
        while (true) {
            j++;
            char[] c = t.substring(j, Math.min(j + n, t.length())).toCharArray();
            for (int i1 = 0, l1 = c.length; i1 < l1; i1++) {
                // Each character is XORed with a fixed key and then with one of seven values,
                // chosen by its position mod 7 within the segment.
                c[i1] ^= 'K';
                switch (i1 % 7) {
                    case 0 : c[i1] ^= 0x34; break;
                    case 1 : c[i1] ^= '|'; break;
                    case 2 : c[i1] ^= 0x4; break;
                    case 3 : c[i1] ^= 0x74; break;
                    case 4 : c[i1] ^= 0x5; break;
                    case 5 : c[i1] ^= ';'; break;
                    default : c[i1] ^= ')';
                }
            }
            ss[i++] = (new String(c)).intern();
            if ((j += n) < l) {
                n = t.charAt(j);
                continue;
            }
            break;
        }
        strings = ss;
    }
}
