/*
 * Transfer listener that prints one console line for each upload event, naming the local source
 * given at construction and the remote file. Its fixed text comes from a two-entry string table
 * built once when the class loads.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.util.ArgChecks;

public class UploadLogger extends TransferListener {
    private String source;

    public UploadLogger(String source) {
        ArgChecks.requireNonNull(source);
        this.source = source;
    }

    @Override
    public void upload(FileTransferUploadEvent event) {
        // Output order is strings[1], then source, then strings[0], then path and filename joined
        // with no separator.
        System.out.println(strings[1] + source + strings[0] + event.getPath() + event.getFilename());
    }

    private static final String[] strings;

    static {
        String[] s = new String[2];
        s[0] = "";
        char[] d;
        int k, i, l;
        // Each character is XORed with a key that cycles through five values by index modulo 5,
        // and the same loop is repeated for the second entry.
        for (i = 0, d = s[0].toCharArray(), l = d.length; i < l; i++)
            d[i] ^= (k = i % 5) == 0 ? 48 : k == 1 ? 117 : k == 2 ? 54 : k == 3 ? 113 : 126;
        s[0] = (new String(d)).intern();
        s[1] = "";
        for (i = 0, d = s[1].toCharArray(), l = d.length; i < l; i++)
            d[i] ^= (k = i % 5) == 0 ? 48 : k == 1 ? 117 : k == 2 ? 54 : k == 3 ? 113 : 126;
        s[1] = (new String(d)).intern();
        strings = s;
    }
}
