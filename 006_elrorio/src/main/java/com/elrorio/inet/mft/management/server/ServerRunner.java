package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A time file named by a path: the heartbeat keeps the time the server last ran in it (read, write),
 * and ServerLauncher checks the launch against it (run).
 * <p>
 * The launch check is a licence check; no key can be validated here, so {@link #run(long)} refuses.
 */
public class ServerRunner {

    private final File file;

    public ServerRunner(String path) {
        // The path must be a valid string; the file itself need not exist yet.
        Assert.isValidString(path);
        this.file = new File(path);
    }

    /** The time stored in the file; the current time when there is none yet. */
    public synchronized long read() throws IOException {
        // A missing file reads as the current time, so a first start sees no gap since a last run.
        if (!file.exists())
            return System.currentTimeMillis();
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // The file holds one big-endian long, as written by write(). A shorter file makes
            // readLong throw EOFException.
            return in.readLong();
        } finally {
            IOTools.close(in);
        }
    }

    public synchronized void write(long time) throws IOException {
        // Truncates and rewrites the file on every call. Both methods are synchronized, so one
        // instance never reads while it is writing.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeLong(time);
        } finally {
            IOTools.close(out);
        }
    }

    /** Checks the launch at the given time. Refuses: there is no key to accept. */
    public void run(long time) {
        throw new IllegalStateException();
    }
}
