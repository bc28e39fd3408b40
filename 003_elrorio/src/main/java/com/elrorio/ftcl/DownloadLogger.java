/*
 * Transfer listener that prints one console line for each download event, naming the remote file
 * and the local destination given at construction. Its fixed text comes from a two-entry string
 * table built once when the class loads.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.util.ArgChecks;

public class DownloadLogger extends TransferListener {
    private String destination;

    public DownloadLogger(String destination) {
        ArgChecks.requireNonNull(destination);
        this.destination = destination;
    }

    @Override
    public void download(FileTransferDownloadEvent event) {
        // Output order is strings[1], then path and filename joined with no separator, then
        // strings[0], then destination.
        System.out.println(strings[1] + event.getPath() + event.getFilename() + strings[0] + destination);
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
            d[i] ^= (k = i % 5) == 0 ? 6 : k == 1 ? 88 : k == 2 ? 51 : k == 3 ? 49 : 15;
        s[0] = (new String(d)).intern();
        s[1] = "";
        for (i = 0, d = s[1].toCharArray(), l = d.length; i < l; i++)
            d[i] ^= (k = i % 5) == 0 ? 6 : k == 1 ? 88 : k == 2 ? 51 : k == 3 ? 49 : 15;
        s[1] = (new String(d)).intern();
        strings = s;
    }
}
